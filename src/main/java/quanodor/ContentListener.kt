package quanodor

import android.view.View

/**
 * The album screen (SelectPhotoActivity) as its pages see it: how it was opened (source, edit
 * mode, pick mode, limit), and the pages it opens (an album's grid, all recent photos). Pages name
 * the same state in several ways; each name is given here.
 */
interface ContentListener {
    fun getFormSource(): String?
    fun getStatSource(): String?
    fun getEditMode(): Int
    fun getSourceType(): Int
    fun getHostMode(): Int
    fun getLimit(): Int
    fun isShowAddButton(): Boolean
    fun isCameraMode(): Boolean
    fun isShowFormCamera(): Boolean
    fun isShowFormae(): Boolean
    fun isFromEdit(): Boolean
    fun isSingleSelect(): Boolean
    fun isPickMode(): Boolean
    fun isPickFile(): Boolean
    fun isPickAlbum(): Boolean

    /** Sets the state the next opened page starts from. */
    fun update(showFormCamera: Boolean, showFormae: Boolean, editMode: Int, formSource: String?)

    fun openAlbum(name: String?, bucketId: Long, showFormCamera: Boolean, showFormae: Boolean, editMode: Int, view: View?)
    fun openAllPhotos(showFormCamera: Boolean, showFormae: Boolean, editMode: Int, formSource: String?)
    fun onAdStateChanged(changed: Boolean)
}
