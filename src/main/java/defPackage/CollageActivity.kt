package defPackage

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fennomex.camera.base.BaseActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bolts.Task
import com.belsaren.quanodor.gallery.utils.MediaUtils
import com.fennomex.camera.lite.permission.PermissionChecker
import com.fennomex.camera.lite.puzzle.Photo
import com.fennomex.camera.lite.puzzle.PhotoAdapter
import com.fennomex.camera.lite.puzzle.PuzzleAdapter
import com.fennomex.camera.lite.puzzle.PuzzleLayoutFactory
import com.fennomex.camera.lite.puzzle.StatisticsHelper
import com.fennomex.camera.lite.puzzle.Tab
import com.fennomex.camera.lite.utils.ToastUtils2
import com.ptu.photoeditor.R
import quanodor.CollageGridBase
import quanodor.CollageGridWithCount

/**
 * Collage entry (ContextLauncher, deep link "collage"): the device's pictures in pages, all of
 * them and one page per album (EditDisplayView with PhotoAdapter), of which the user picks up to
 * nine; above them the layouts for that many photos, drawn with them (PuzzleAdapter). A layout
 * pressed opens the collage editor (PuzzleEditActivity) with it and the picked photos.
 */
class CollageActivity : BaseActivity() {

    private var formSource: String? = null
    private val permissionChecker = PermissionChecker()
    private val photoAdapter = PhotoAdapter()
    private val layoutAdapter = PuzzleAdapter()
    private val picked = ArrayList<Photo>()
    private lateinit var pages: EditDisplayView
    private lateinit var layoutList: RecyclerView
    private lateinit var hint: TextView
    private var pagesBuilt = false
    /** Counts preview loads, so that only the newest one shows. */
    private var previewRound = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collage)
        formSource = intent.getStringExtra("form_source")
        findViewById<View>(R.id.collage_back).setOnClickListener { finish() }
        hint = findViewById(R.id.collage_hint)
        layoutList = findViewById(R.id.collage_layout_list)
        layoutList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        layoutList.adapter = layoutAdapter
        layoutAdapter.setOnItemClickListener { layout, _ -> openEditor(layout) }
        pages = findViewById(R.id.collage_photo_pages)
        pages.setFragmentManager(supportFragmentManager)
        photoAdapter.setMaxSelect(MAX_PHOTOS)
        photoAdapter.setEditDisplayListener(object : PhotoAdapter.EditDisplayListener {
            override fun onItemSelected(photo: Photo, position: Int) {
                picked.add(photo)
                showLayouts()
            }

            override fun onItemDeselected(photo: Photo, position: Int) {
                picked.remove(photo)
                showLayouts()
            }

            override fun onLimitReached() {
                ToastUtils2.show(this@CollageActivity, getString(R.string.max_select_counts, MAX_PHOTOS))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The pages wait for the photo permission; the screen resumes again once it is answered.
        if (!pagesBuilt && !permissionChecker.checkAndRequest(this, "gallery", true)) {
            pagesBuilt = true
            buildPages()
        }
        pages.resumeCurrentTab()
    }

    override fun onPause() {
        super.onPause()
        pages.pauseAllTabs()
    }

    /** One page for all the pictures, then one per album, as the gallery lists them. */
    private fun buildPages() {
        Task.callInBackground { MediaUtils.getAlbums(applicationContext) }.continueWith({
            val tabs = arrayListOf(Tab(getString(R.string.collage_all_photos), StatisticsHelper.ALL_PHOTOS))
            it.result?.forEach { album -> tabs.add(Tab(album.name, album.bucketId)) }
            photoAdapter.setTabs(tabs)
            pages.setEditDisplayAdapter(photoAdapter)
        }, Task.UI_THREAD_EXECUTOR)
    }

    /** The layouts for the number of picked photos, each drawn with small copies of them. */
    private fun showLayouts() {
        val round = ++previewRound
        val paths = picked.map { it.path }
        hint.visibility = if (paths.isEmpty()) View.VISIBLE else View.GONE
        layoutList.visibility = if (paths.isEmpty()) View.GONE else View.VISIBLE
        if (paths.isEmpty()) {
            return
        }
        Task.callInBackground { paths.mapNotNull { decodeSmall(it) } }.continueWith({
            if (round == previewRound && !isFinishing) {
                layoutAdapter.setData(PuzzleLayoutFactory.getPuzzleLayouts(paths.size), it.result)
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    private fun decodeSmall(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = 1
        while (options.outWidth / (options.inSampleSize * 2) >= PREVIEW_SIZE && options.outHeight / (options.inSampleSize * 2) >= PREVIEW_SIZE) {
            options.inSampleSize *= 2
        }
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    /** The editor's extras (PuzzleEditActivity.onCreate): type 0 the slanted grids, 1 the straight; theme_id the variant. */
    private fun openEditor(layout: PuzzleLayout) {
        val edit = Intent(this, PuzzleEditActivity::class.java)
        edit.putExtra("form_source", formSource)
        edit.putExtra("type", if (layout is CollageGridWithCount) 0 else 1)
        edit.putExtra("piece_size", picked.size)
        edit.putExtra("theme_id", (layout as? CollageGridBase)?.theme ?: 0)
        edit.putExtra("version", "v2")
        edit.putStringArrayListExtra("photo_path", ArrayList(picked.map { it.path }))
        startActivity(edit)
    }

    companion object {
        private const val MAX_PHOTOS = 9
        private const val PREVIEW_SIZE = 160
    }
}
