/*
 * Store-package BaseContext subtype with no members of its own.
 */
package com.fennomex.camera.lite.store;

import com.fennomex.camera.base.BaseContext;

public class StoreBase extends BaseContext {
}
