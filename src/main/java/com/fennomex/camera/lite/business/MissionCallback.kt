/*
 * Lets the host app report whether missions are enabled and whether they are cancelled.
 */
package com.fennomex.camera.lite.business

interface MissionCallback {
  fun isEnabled(): Boolean
  fun isCancelled(): Boolean
}
