/*
 * Subclasses DelegatingContentProvider and hands it a new org.AppContentProvider instance.
 */
package defPackage

class AppInitProvider  : DelegatingContentProvider(org.AppContentProvider())
