/*
 * Bundles the launch options that GalleryPresenter reads to decide what tapping a picture does.
 */
package quanodor

data class GalleryIntentInfo(
    val fromSource: String,
    val sourceMode: Int,
    val doLaunchEditing: Boolean,
    val mIsFromHome: Boolean,
    val mEnableCameraIcon: Boolean,
    val chooseImageMode: Boolean,
    val mIsFromOuter: Boolean, // 是否是外部组件提出的请求，如果是，完成后要返回图片URI
    val toWhere: Int
)
