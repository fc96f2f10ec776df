/*
 * Reads the boolean switch for whether the camera guide was already shown, with false as the
 * default.
 */
@file:JvmName("CameraGuideState")

package defPackage

import quanodor.FeatureSwitch

fun isCameraGuideShown(): Boolean {
    return FeatureSwitch.getBoolean("already_show_camera_guide", false)
}
