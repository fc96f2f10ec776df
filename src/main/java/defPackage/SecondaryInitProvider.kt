/*
 * Subclasses DelegatingContentProvider and hands it a new SecondaryContentProvider instance.
 */
package defPackage

import quanodor.SecondaryContentProvider

class SecondaryInitProvider : DelegatingContentProvider(SecondaryContentProvider())
