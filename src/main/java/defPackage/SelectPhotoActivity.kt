/*
 * Hosts the photo-picking screen. onCreate reads how the screen was started, from intent extras
 * and the action, into fields and hands them to a TabPagerAdapter of four tabs; the
 * ContentListener getters answer the pages from those fields. Albums and recent photos open in a
 * detail container on the back stack. In chooser mode, selections collect in the shared
 * SelectedPictures instance, the done button returns their paths, and the selection is cleared on
 * destroy. addNewAlbum starts this activity in that mode and copies the returned files into a new
 * DCIM folder.
 */
package defPackage

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.fennomex.camera.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.ptu.photoeditor.R
import quanodor.ContentListener
import quanodor.GalleryFileManager
import quanodor.GalleryIntentInfo
import quanodor.SelectedPictures
import quanodor.TabPagerAdapter
import quanodor.TabType
import java.io.File

/**
 * The album screen: the photo timeline, portrait, sticker and album tabs (TabPagerAdapter), and an
 * album's grid or the recent photos opened over them. How it was opened (extras of ChooseImageInit,
 * the chooser, the new-photo notification, deep links) decides what a picked photo does. In the
 * chooser (Intent.ACTION_CHOOSER) the picked paths go back under "chooser_result_picture_list"
 * (MaterialUploadActivity reads them there).
 */
class SelectPhotoActivity : BaseActivity(), ContentListener {

    private lateinit var pagerAdapter: TabPagerAdapter
    private var formSource: String? = null
    private var editMode = 0
    private var fromHomeEdit = false
    private var singleSelect = true
    private var chooseImage = false
    private var fromOuter = false
    private var pickMode = false
    private var limit = 0
    private var newAlbumFolder: String? = null

    override fun getLayoutId(): Int = R.layout.activity_select_photo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        formSource = intent.getStringExtra("form_source")
        editMode = intent.getIntExtra("EDIT_MODE", 0)
        fromHomeEdit = intent.getBooleanExtra("isFromHomeEdit", false)
        chooseImage = intent.getBooleanExtra("CHOOSEIMAGE", false)
        // GET_CONTENT and PICK mean another app asked for a picture. ACTION_CHOOSER marks the
        // multi-select mode that returns paths to its caller.
        fromOuter = intent.action == Intent.ACTION_GET_CONTENT || intent.action == Intent.ACTION_PICK
        pickMode = intent.action == Intent.ACTION_CHOOSER
        singleSelect = !pickMode
        limit = intent.getIntExtra("limit_selected_picture_size", 0)
        // Only chooser mode touches SelectedPictures. The limit and any preselected paths are set
        // before the pages read them.
        if (pickMode) {
            SelectedPictures.getInstance().apply {
                setLimit(limit)
                intent.getStringArrayListExtra("pre_selected_picture_list")?.let { addPaths(it) }
            }
        }
        // A missing form_source becomes an empty string here and for the adapter.
        val intentInfo = GalleryIntentInfo(
            formSource ?: "", editMode, fromHomeEdit, intent.getBooleanExtra("isFromHome", false),
            intent.getBooleanExtra("EnableCameraIcon", true), chooseImage, fromOuter, intent.getIntExtra("to_where", 0)
        )
        pagerAdapter = TabPagerAdapter(this, supportFragmentManager, intentInfo, this, formSource ?: "")
        pagerAdapter.setMultiSelect(!pickMode)
        pagerAdapter.setTabTypes(listOf(TabType.PHOTOS, TabType.PORTRAIT, TabType.STICKER, TabType.ALBUM))
        val pager = findViewById<ViewPager>(R.id.select_photo_pager)!!
        pager.adapter = pagerAdapter
        findViewById<TabLayout>(R.id.select_photo_tabs)!!.setupWithViewPager(pager)
        findViewById<View>(R.id.select_photo_back)!!.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.select_photo_done)!!.apply {
            visibility = if (pickMode) View.VISIBLE else View.GONE
            setOnClickListener { finishWithSelection() }
        }
    }

    private fun finishWithSelection() {
        // Wrapping the paths in an ArrayList gives the extra the type that putStringArrayListExtra
        // takes.
        setResult(RESULT_OK, Intent().putStringArrayListExtra("chooser_result_picture_list", ArrayList(SelectedPictures.getInstance().selectedPaths)))
        finish()
    }

    override fun onBackPressed() {
        // Open album or recent-photo overlays are handled first. Each was added with
        // addToBackStack, so back closes the top one.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            return
        }
        // the timeline page may keep the screen (its cutout guide closes first)
        val page = pagerAdapter.getFragment(findViewById<ViewPager>(R.id.select_photo_pager)!!.currentItem)
        // If the timeline page returns false, the screen stays open. Any other page, or a true
        // result, lets the activity close.
        if (page is GalleryTimelineFragment && !page.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing only in chooser mode matches onCreate, which fills SelectedPictures only in
        // that mode.
        if (pickMode) {
            SelectedPictures.getInstance().clear()
        }
    }

    private fun showOver(fragment: Fragment) {
        // The detail container is shown before the fragment is added. commitAllowingStateLoss lets
        // the add go through even after state is saved, though the change is then not kept in
        // saved state.
        findViewById<View>(R.id.select_photo_detail)!!.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().add(R.id.select_photo_detail, fragment).addToBackStack(null).commitAllowingStateLoss()
    }

    override fun openAlbum(name: String?, bucketId: Long, showFormCamera: Boolean, showFormae: Boolean, editMode: Int, view: View?) {
        // The tapped view's window position and size are passed to the album grid; all four are
        // zero when view is null.
        val location = IntArray(2)
        view?.getLocationInWindow(location)
        showOver(AlbumGridFragment().apply {
            arguments = bundleOf(
                "bucket" to name, "bucketID" to bucketId, "form_source" to formSource,
                "isFromHomeEdit" to showFormCamera, "EnableLongPress" to intent.getBooleanExtra("EnableLongPress", false),
                "EDIT_MODE" to editMode, "isFromOuterIntent" to fromOuter, "isChooseImage" to chooseImage,
                "viewX" to location[0], "viewY" to location[1], "viewWidth" to (view?.width ?: 0), "viewHeight" to (view?.height ?: 0)
            )
        })
    }

    override fun openAllPhotos(showFormCamera: Boolean, showFormae: Boolean, editMode: Int, formSource: String?) {
        // The fields are updated before the fragment is added, so the getters already answer with
        // the new values.
        update(showFormCamera, showFormae, editMode, formSource)
        showOver(RecentPhotoFragment())
    }

    override fun update(showFormCamera: Boolean, showFormae: Boolean, editMode: Int, formSource: String?) {
        fromHomeEdit = showFormCamera
        // singleSelect takes showFormae, and isShowFormae and isSingleSelect both return it.
        singleSelect = showFormae
        this.editMode = editMode
        this.formSource = formSource
    }

    /**
     * A new album is a folder under DCIM: the user picks the photos to copy into it.
     */
    fun addNewAlbum(name: String) {
        // newAlbumFolder holds the target path until the chooser's result arrives; while it is
        // null, onActivityResult copies nothing.
        newAlbumFolder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name).absolutePath
        // Starts this same activity as a chooser, limited to NEW_ALBUM_LIMIT (99) pictures, with
        // form_source new_album.
        val chooser = Intent(this, SelectPhotoActivity::class.java)
            .setAction(Intent.ACTION_CHOOSER)
            .putExtra("form_source", "new_album")
            .putExtra("limit_selected_picture_size", NEW_ALBUM_LIMIT)
        startActivityForResult(chooser, REQUEST_NEW_ALBUM)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val folder = newAlbumFolder
        if (requestCode == REQUEST_NEW_ALBUM && resultCode == RESULT_OK && folder != null) {
            // A result without the path list returns here, before any folder is created.
            val paths = data?.getStringArrayListExtra("chooser_result_picture_list") ?: return
            // mkdirs makes the folder and any missing parents before the files are copied in.
            File(folder).mkdirs()
            GalleryFileManager(this).copyFiles(paths, folder)
        }
    }

    override fun getFormSource(): String? = formSource
    override fun getStatSource(): String? = formSource
    override fun getEditMode(): Int = editMode
    /**
     * Three getters share editMode as their answer.
     */
    override fun getSourceType(): Int = editMode
    override fun getHostMode(): Int = editMode
    override fun getLimit(): Int = limit
    override fun isShowAddButton(): Boolean = !pickMode
    override fun isCameraMode(): Boolean = intent.getBooleanExtra("camera_to_gallery", false)
    override fun isShowFormCamera(): Boolean = fromHomeEdit
    override fun isShowFormae(): Boolean = singleSelect
    override fun isFromEdit(): Boolean = fromHomeEdit
    override fun isSingleSelect(): Boolean = singleSelect
    override fun isPickMode(): Boolean = pickMode
    override fun isPickFile(): Boolean = fromOuter
    override fun isPickAlbum(): Boolean = chooseImage
    override fun onAdStateChanged(changed: Boolean) {}

    companion object {
        private const val REQUEST_NEW_ALBUM = 2080
        private const val NEW_ALBUM_LIMIT = 99
    }
}
