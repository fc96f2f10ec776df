/*
 * Hosts the collage editor: it reads photo paths and layout identifiers from the launching intent,
 * decodes the photos with Glide and fills a PuzzleView whose pieces repeat photos when the layout
 * has more pieces than photos. A bottom edit list opens the layout, background and border panels.
 * Each panel previews changes live into temp or pending fields, and the close or save icon then
 * restores or commits them, picking the branch by the panel title text. Message 119, sent to a
 * weakly held handler, rebuilds the layout thumbnails after each fill or photo replacement. Save
 * and edit snapshot the view into a bitmap, run a Bolts background task and continue on the UI
 * thread to pass the result to the ReportHolder callback. Saving also shows an interstitial whose
 * close listener opens the share or publish page.
 */
package defPackage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bolts.Continuation
import bolts.Task
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.okdownload.DownloadInfo
import com.belsaren.quanodor.free.square.bean.Mission
import com.belsaren.quanodor.free.store.database.MaterialRecord
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.GlideImageLoader
import com.fennomex.camera.lite.ad.AdPreloader
import com.fennomex.camera.lite.puzzle.PuzzleLayoutFactory
import com.fennomex.camera.lite.puzzle.PuzzleUtils
import com.fennomex.camera.lite.puzzle.R
import com.fennomex.camera.lite.puzzle.ReportHolder
import com.fennomex.camera.lite.puzzle.view.PuzzleView
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import com.fennomex.camera.lite.square.SquareManager
import com.fennomex.camera.lite.business.ContentHolder
import com.fennomex.camera.lite.business.SquareBundle
import java.lang.ref.WeakReference
import quanodor.ABTestManagerProp
import quanodor.BackgroundColorAdapter
import quanodor.BackgroundPicAdapter
import quanodor.BottomEditAdapter
import quanodor.DownloadCallback
import quanodor.InterstitialAdManager
import quanodor.LayoutAdapter
import quanodor.MaterialInfo
import quanodor.MissionHelper
import quanodor.PuzzleBgJson
import quanodor.ShareContent2
import quanodor.StoreDownloader

class PuzzleEditActivity : BaseActivity(), View.OnClickListener {
    /**
     * Pixel width of the display; every Glide decode here is capped to a square of this size.
     */
    private var screenWidth = 0
    /**
     * Which control the main seek bar drives: 1 is piece padding and 2 is corner radius; 3 is the
     * resting mode, in which the bar is ignored.
     */
    private var editMode = 0
    /**
     * Main seek bar progress captured when mode 3 is left, written back by cancelEdit.
     */
    private var savedProgress = 0
    private var formSource: String? = null
    private var themeType = 0
    private var themeId = 0
    private var version: String = ""
    /**
     * Committed background colour and its adapter position, where an index of -1 means no colour
     * is selected; the pending fields below hold the unconfirmed choice.
     */
    private var bgColor = -1
    private var bgColorIndex = -1
    /**
     * Committed background picture; refreshPuzzleView reapplies it after every layout change.
     */
    private var backgroundBitmap: Bitmap? = null
    private var bgPicIndex = -1
    private var pieceSize = 0
    /**
     * Identifiers from the last pick in the layout panel, copied into themeId and themeType by
     * commitLayoutValues.
     */
    private var tempThemeId = 0
    private var tempType = 0
    /**
     * Unconfirmed background choice set by the colour and picture listeners;
     * commitBackgroundValues copies it into the committed fields, and restoreBackgroundValues
     * overwrites it with them.
     */
    private var pendingBgColor = -1
    private var pendingColorIndex = -1
    private var pendingBitmap: Bitmap? = null
    private var pendingPicIndex = -1
    /**
     * Adapter position of the committed layout, reselected by restoreLayout when the layout panel
     * is cancelled.
     */
    private var layoutIndex = 1
    private var tempLayoutIndex = 1
    /**
     * Border values come in temp and saved pairs: the seek bars write the temp values,
     * commitBorderValues copies them, and restoreBorderValues reapplies the saved ones.
     */
    private var tempOuterScale = 0f
    private var savedOuterScale = 0f
    private var tempInnerPadding = 0f
    /**
     * Nullable because it is seeded from the view's piecePadding in onCreate; restoreBorderValues
     * treats null as 0.
     */
    private var savedPiecePadding: Float? = 0.0f
    private var tempCornerRadian = 0f
    private var savedCornerRadian = 0f
    private var puzzleLayout: PuzzleLayout? = null
    private var squareBundle: SquareBundle? = null
    private var shareContent: ShareContent2? = null
    private var missionHelper: MissionHelper? = null
    private var adjustBackgroundTab: TextView? = null
    private var backgroundPicTab: TextView? = null
    private var bottomEditBar: LinearLayout? = null
    /**
     * Set when a layout was previewed, so that a cancel rebuilds the committed layout; cleared by
     * restoreLayout.
     */
    private var needsLayoutRefresh = false
    private var layoutAdapter: LayoutAdapter? = null
    private var backgroundColorAdapter: BackgroundColorAdapter? = null
    private var backgroundPicAdapter: BackgroundPicAdapter? = null
    /**
     * Runs when the interstitial shown during saving closes; it opens the share or publish page
     * once save content exists.
     */
    private val adCloseListenerImpl = InterstitialAdManager.OnInterstitialCloseListener { shareSavedImage() }
    /**
     * Registered on the first save and unregistered in onDestroy.
     */
    private var homeKeyReceiver: InterstitialAdManager.HomeKeyReceiver? = null
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Photo paths from the intent; replacing a photo edits this list in place.
     */
    private var photoPaths: ArrayList<String>? = null
    /**
     * Copy of bitmaps handed to the layout adapter for its thumbnails.
     */
    private var photoBitmaps: ArrayList<Bitmap?> = ArrayList()
    private var bottomEditRecycler: RecyclerView? = null
    private var bottomEditAdapter: BottomEditAdapter? = null
    private var puzzleView: PuzzleView? = null
    private var mainSeekBar: SeekBar? = null
    private var titleText: TextView? = null
    private var adjustPanel: View? = null
    private var adjustLayout: View? = null
    private var adjustBackground: View? = null
    private var bottomLayout: View? = null
    private var adjustBorderCorner: View? = null
    private var outerBorderSeekBar: SeekBar? = null
    private var innerBorderSeekBar: SeekBar? = null
    private var cornerSeekBar: SeekBar? = null
    private var adjustRootLayout: View? = null
    private var layoutRecycler: RecyclerView? = null
    private var bgColorRecycler: RecyclerView? = null
    private var bgPicRecycler: RecyclerView? = null
    private var handler: ActivityHandler? = null
    /**
     * Decoded photos indexed like photoPaths, sized at first load to the smaller of photo count
     * and piece count; null until every decode has finished.
     */
    private var bitmaps: Array<Bitmap?>? = null

    public override fun getLayoutId(): Int = R.layout.activity_puzzle_edit

    /**
     * Intent extras are read before bindViews because bindViews uses puzzleLayout and photoPaths,
     * and the adapters are set up after it because they attach to the recyclers it finds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        squareBundle = ContentHolder.getCurrentBundle()
        screenWidth = this.resources.displayMetrics.widthPixels
        formSource = intent.getStringExtra("form_source")
        themeType = intent.getIntExtra("type", 0)
        pieceSize = intent.getIntExtra("piece_size", 0)
        themeId = intent.getIntExtra("theme_id", 0)
        // The version extra is required; if it is missing, the !! operator throws.
        version = intent.getStringExtra("version")!!
        photoPaths = intent.getStringArrayListExtra("photo_path")
        // Builds the starting layout from type, piece count and theme id; the layout listener and
        // restoreLayout rebuild it through the same factory.
        puzzleLayout = PuzzleLayoutFactory.createPuzzleLayout(themeType, pieceSize, themeId)
        handler = ActivityHandler(this)
        bindViews()
        initLayoutAdapter()
        initBackgroundAdapter()
        initPicAdapter()
        // In v2 the edit bar starts hidden, and the layout panel opens once the photos have
        // loaded.
        if ("v2" == version) {
            bottomEditBar?.visibility = View.GONE
        }
        // When no background pictures are available, the picture tab and its list are removed.
        if (PuzzleBgJson.getInstance().bgCount == 0) {
            backgroundPicTab?.visibility = View.GONE
            bgPicRecycler?.visibility = View.GONE
        }
        // Posting defers decoding until the current UI-thread work, including the rest of
        // onCreate, has finished.
        puzzleView?.post(object : Runnable {
            override fun run() {
                this@PuzzleEditActivity.loadPuzzleBitmaps()
            }
        })
        initMissionHelper()
        // Captured after bindViews set a padding of 5, so cancelling the first border edit reverts
        // to that value.
        savedPiecePadding = puzzleView?.piecePadding
        AdPreloader.preloadHomeAds(applicationContext)
    }

    private fun loadPuzzleBitmaps() {
        // The number of photos to decode is the smaller of photo count and piece count: 5 photos
        // in a 4-piece layout decode 4, and 2 photos in a 4-piece layout decode 2. A zero on
        // either side, including a null list, returns early.
        val target = if ((photoPaths?.size ?: 0) > (puzzleLayout?.pieceCount ?: 0)) puzzleLayout?.pieceCount ?: 0 else photoPaths?.size ?: 0
        if (target == 0) return
        val loadedBitmaps = arrayOfNulls<Bitmap>(target)
        var loadedBitmapCount = 0
        // Each decode stores its result at its own index, so callbacks may arrive in any order; if
        // one decode fails, the count never reaches target and the puzzle stays empty.
        for (index in 0 until target) {
            // Requests a screen-width square decode in RGB_565, which takes two bytes per pixel
            // instead of the four of ARGB_8888.
            Glide.with(this).asBitmap().load(photoPaths?.get(index)).override(screenWidth, screenWidth).format(DecodeFormat.PREFER_RGB_565)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        loadedBitmaps[index] = resource
                        loadedBitmapCount++
                        // Fill the puzzle only once every photo has been decoded
                        if (loadedBitmapCount == target) {
                            puzzleView?.let { view ->
                                val pieceCount = puzzleLayout?.pieceCount ?: 0
                                // With fewer photos than pieces, the pieces cycle through the
                                // photos; for example, 2 photos in 4 pieces give photos 0, 1, 0,
                                // 1.
                                if ((photoPaths?.size ?: 0) < pieceCount) {
                                    for (i in 0 until pieceCount) {
                                        view.addPiece(loadedBitmaps[i % target])
                                    }
                                    view.setBackgroundResource(R.color.puzzle_view_bg)
                                } else {
                                    view.addPieces(loadedBitmaps.toList())
                                    view.setBackgroundResource(R.color.puzzle_view_bg)
                                }
                                view.setSelected(0)
                            }
                            // Stored before message 119 is sent, because refreshLayoutThumbnails
                            // reads this array.
                            this@PuzzleEditActivity.bitmaps = loadedBitmaps
                            if ("v2" == version) {
                                // Defers showLayoutPanel to a later pass of the UI queue rather
                                // than running it inside this Glide callback.
                                layoutRecycler?.postDelayed(object : Runnable {
                                    override fun run() {
                                        this@PuzzleEditActivity.showLayoutPanel()
                                    }
                                }
                                    , 0L)
                            }
                            handler?.sendEmptyMessage(119)
                        }
                    }
                }
                )
        }
    }

    /**
     * A mission helper is created only when the square feature is ready and the page is not
     * publishing; otherwise missionHelper stays null, and the getMission calls below yield null.
     */
    private fun initMissionHelper() {
        if (!SquareManager.isReady()) return
        if (this.isPublishMode) return
        missionHelper = MissionHelper()
        missionHelper?.load(null)
    }

    /**
     * Publishing is signalled by the current SquareBundle having order 1; with no bundle the page
     * saves.
     */
    private val isPublishMode: Boolean
        get() = squareBundle?.order == 1

    /**
     * Finds the views, wires the click listeners and configures the PuzzleView with the starting
     * layout; later layout changes reapply the same settings in refreshPuzzleView.
     */
    private fun bindViews() {
        puzzleView = findViewById<View>(R.id.puzzle_view) as PuzzleView
        mainSeekBar = findViewById<View>(R.id.seek_bar) as SeekBar
        adjustRootLayout = findViewById(R.id.rl_bottom_adjust)
        adjustPanel = findViewById(R.id.ll_bottom_adjust)
        adjustLayout = findViewById(R.id.ll_bottom_adjust_layout)
        adjustBackground = findViewById(R.id.ll_bottom_adjust_background)
        adjustBorderCorner = findViewById(R.id.ll_bottom_adjust_border_corner)
        outerBorderSeekBar = findViewById<View>(R.id.seek_bar_outer_border) as SeekBar
        innerBorderSeekBar = findViewById<View>(R.id.seek_bar_inner_border) as SeekBar
        cornerSeekBar = findViewById<View>(R.id.seek_bar_corner) as SeekBar
        bottomLayout = findViewById(R.id.bottom_layout)
        titleText = findViewById<View>(R.id.tv_txt) as TextView
        layoutRecycler = findViewById<View>(R.id.rcv_layout) as RecyclerView
        bgColorRecycler = findViewById<View>(R.id.rcv_background_color) as RecyclerView
        bgPicRecycler = findViewById<View>(R.id.rcv_background_pic) as RecyclerView
        adjustBackgroundTab = findViewById<View>(R.id.tv_background_color) as TextView
        backgroundPicTab = findViewById<View>(R.id.tv_background_pic) as TextView
        bottomEditBar = findViewById<View>(R.id.ll_bottom_edit) as LinearLayout
        adjustBackgroundTab?.setOnClickListener(this)
        backgroundPicTab?.setOnClickListener(this)
        findViewById<View>(R.id.img_close).setOnClickListener(this)
        findViewById<View>(R.id.img_save).setOnClickListener(this)
        findViewById<View>(R.id.edit_button).setOnClickListener(this)
        setupBottomEditList()
        puzzleView?.apply {
            setPiecePadding(5.0f)
            setPuzzleLayout(this@PuzzleEditActivity.puzzleLayout)
            setTouchEnable(true)
            setNeedDrawLine(false)
            setNeedDrawOuterLine(false)
            setAnimateDuration(300)
            // Bottom edit items are enabled only while a piece is selected.
            setOnPieceSelectedListener(object : PuzzleView.OnPieceSelectedListener {
                override fun onPieceSelected(piece: Piece, position: Int) {
                    setBottomEditEnabled(true)
                }

                override fun onNothingSelected() {
                    setBottomEditEnabled(false)
                }
            }
            )
        }
        val saveButton = findViewById<View>(R.id.save_button) as TextView
        // In publish mode the save button reads as publish, but a click still goes through
        // startSaveFlow.
        if (isPublishMode) {
            saveButton.setText(R.string.square_moment_publish)
        }
        saveButton.setOnClickListener(this)
        // Mode 3 shows the bottom edit list instead of an adjust panel
        editMode = 3
        mainSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                when (editMode) {
                    1 -> puzzleView?.setPiecePadding(progress.toFloat())
                    2 -> puzzleView?.setPieceRadian(progress.toFloat())
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        )
        // The page ends up in mode 3, with edit items disabled until a piece is picked.
        setupSeekBarListeners()
        updateModeVisibility()
        setBottomEditEnabled(false)
    }

    /**
     * Builds the horizontal list of edit actions and gives the adapter the photo count. Clicks are
     * dispatched by comparing the item title with the localized strings, so a title that matches
     * none of them does nothing.
     */
    private fun setupBottomEditList() {
        bottomEditRecycler = findViewById<View>(R.id.rcv_bottom_edit) as RecyclerView
        bottomEditRecycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        bottomEditAdapter = BottomEditAdapter(this, photoPaths?.size ?: 0)
        bottomEditRecycler?.adapter = bottomEditAdapter
        bottomEditAdapter?.setOnItemClickListener(object : BottomEditAdapter.OnItemClickListener {
            override fun onItemClick(title: String) {
                val resources = this@PuzzleEditActivity.resources
                when {
                    title == resources.getString(R.string.layout) -> this@PuzzleEditActivity.openTemplateMenu()
                    title == resources.getString(R.string.background) -> this@PuzzleEditActivity.openBackgroundMenu()
                    title == resources.getString(R.string.warp_twirl) -> this@PuzzleEditActivity.rotatePuzzle()
                    title == resources.getString(R.string.mirror) -> this@PuzzleEditActivity.mirrorPuzzle()
                    title == resources.getString(R.string.flip) -> this@PuzzleEditActivity.flipPuzzle()
                    title == resources.getString(R.string.border) -> this@PuzzleEditActivity.openBorderMenu()
                    title == resources.getString(R.string.replace) -> this@PuzzleEditActivity.replacePhoto()
                }
            }
        }
        )
    }

    /**
     * The border seek bars preview live: each change stores the temp value and pushes it straight
     * into the PuzzleView, leaving the saved values to confirm or cancel.
     */
    private fun setupSeekBarListeners() {
        outerBorderSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tempOuterScale = progress.toFloat()
                puzzleView?.setCanvasScale(tempOuterScale)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        )
        innerBorderSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tempInnerPadding = progress.toFloat()
                puzzleView?.setPiecePadding(tempInnerPadding)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        )
        cornerSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tempCornerRadian = progress.toFloat()
                puzzleView?.setPieceRadian(tempCornerRadian)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        )
    }

    /**
     * Logs a menu event with the given category through the watcher, and does nothing when no
     * watcher is set.
     */
    private fun trackEvent(action: String, category: String) {
        ReportHolder.getWatcher()?.logCategorySix(action, null, null, null, null, category)
    }

    /**
     * Back first leaves any adjust mode by returning to mode 3; only from mode 3 does it log and
     * close the page.
     */
    override fun onBackPressed() {
        if (editMode != 3) {
            editMode = 3
            updateModeVisibility()
            return
        }
        ReportHolder.getWatcher()?.logPair("back_btn", "collage_edit_page")
        super.onBackPressed()
    }

    /**
     * Logs every page start with the source, the photo count as text, the A/B group and the layout
     * name, using empty text or "0" for missing values.
     */
    override fun onStart() {
        super.onStart()
        ReportHolder.getWatcher()?.let { watcher ->
            val source = formSource ?: ""
            val photoCount = photoPaths?.size?.toString() ?: "0"
            val testGroup = ABTestManagerProp.getInstance(applicationContext).getGroupTag()
            watcher.logWithPosition("collage_edit_page", source, photoCount, "", 0, testGroup, puzzleLayout?.getName() ?: "")
        }
    }

    /**
     * Public so that the layout listener can flag that the committed layout must be rebuilt on
     * cancel.
     */
    fun setNeedsLayoutRefresh(needsRefresh: Boolean) {
        needsLayoutRefresh = needsRefresh
    }

    /**
     * Every handled click ends by syncing the panels to editMode, except a rejected fast click on
     * save, which returns before that.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_close -> cancelEdit()
            R.id.img_save -> confirmEdit()
            R.id.tv_background_color -> showBackgroundColorTab()
            R.id.tv_background_pic -> showBackgroundPicTab()
            R.id.save_button -> {
                if (!ClickUtils.isNotFastClick()) return
                startSaveFlow()
            }
            R.id.edit_button -> startEditFlow()
        }
        updateModeVisibility()
    }

    /**
     * Cancel chooses what to undo from the title text that each show-panel method sets; before
     * that, the seek bar gets back the progress captured when mode 3 was left.
     */
    private fun cancelEdit() {
        mainSeekBar?.progress = savedProgress
        editMode = 3
        hideAdjustPanels()
        val title = titleText?.text
        when {
            title == resources.getString(R.string.background) -> restoreBackgroundValues()
            title == resources.getString(R.string.border) -> restoreBorderValues()
            title == resources.getString(R.string.layout) -> restoreLayout()
        }
        trackEditAction(false)
    }

    /**
     * Rebuilds the layout from the committed themeType and themeId only when a layout was
     * previewed, then reselects the committed adapter item.
     */
    private fun restoreLayout() {
        if (needsLayoutRefresh) {
            puzzleLayout = PuzzleLayoutFactory.createPuzzleLayout(themeType, pieceSize, themeId)
            refreshPuzzleView()
        }
        layoutAdapter?.setSelectedPosition(this.layoutIndex)
        needsLayoutRefresh = false
    }

    private fun restoreBorderValues() {
        puzzleView?.setCanvasScale(savedOuterScale)
        puzzleView?.setPiecePadding(savedPiecePadding ?: 0.0f)
        puzzleView?.setPieceRadian(savedCornerRadian)
    }

    /**
     * Copies the committed values back into the pending ones, so a later confirm without a new
     * pick commits the same background. It then reapplies both colour and picture to the view and
     * to the adapters.
     */
    private fun restoreBackgroundValues() {
        pendingBgColor = bgColor
        pendingColorIndex = bgColorIndex
        pendingBitmap = backgroundBitmap
        pendingPicIndex = bgPicIndex
        puzzleView?.setBackgroundNewColor(bgColor)
        puzzleView?.setBackgroundNewBitmap(backgroundBitmap)
        backgroundColorAdapter?.setSelectedPosition(bgColorIndex)
        backgroundPicAdapter?.setSelectedPosition(bgPicIndex)
    }

    /**
     * Hides the adjust root first, commits the values for the panel named by the title, then hides
     * the remaining panels and logs ok.
     */
    private fun confirmEdit() {
        editMode = 3
        adjustRootLayout?.visibility = View.GONE
        val title = titleText?.text
        when {
            title == resources.getString(R.string.background) -> commitBackgroundValues()
            title == resources.getString(R.string.border) -> commitBorderValues()
            title == resources.getString(R.string.layout) -> commitLayoutValues()
        }
        hideAdjustPanels()
        trackEditAction(true)
    }

    /**
     * Makes the previewed layout the committed one, so a later cancel rebuilds from these values.
     */
    private fun commitLayoutValues() {
        themeId = tempThemeId
        themeType = tempType
        layoutIndex = tempLayoutIndex
    }

    private fun commitBorderValues() {
        savedOuterScale = tempOuterScale
        savedPiecePadding = tempInnerPadding
        savedCornerRadian = tempCornerRadian
    }

    /**
     * The adapters' selections decide which background wins. With colour item 2 selected, the
     * picture is cleared and its index set to -1. With colour at -1 and picture 3 selected, the
     * colour is cleared. With both at -1, the pending values are committed as they stand.
     */
    private fun commitBackgroundValues() {
        bgColorIndex = pendingColorIndex
        bgPicIndex = pendingPicIndex
        // A colour and a picture background exclude each other
        if (backgroundColorAdapter?.getSelectedPosition() == -1) {
            if (backgroundPicAdapter?.getSelectedPosition() != -1) {
                pendingBgColor = -1
                bgColorIndex = -1
                backgroundColorAdapter?.setSelectedPosition(bgColorIndex)
            }
        } else {
            pendingBitmap = null
            bgPicIndex = -1
            backgroundPicAdapter?.setSelectedPosition(bgPicIndex)
        }
        bgColor = pendingBgColor
        backgroundBitmap = pendingBitmap
    }

    /**
     * Logs ok or cancel for the panel named by the title; any other title logs nothing.
     */
    private fun trackEditAction(confirm: Boolean) {
        val title = titleText?.text
        val action = if (confirm) "ok_btn" else "cancel_btn"
        when {
            title == this.getString(R.string.background) -> ReportHolder.getWatcher()?.logCategorySix(action, "collage_edit_menu", null, null, null, "background")
            title == this.getString(R.string.border) -> ReportHolder.getWatcher()?.logCategorySix(action, "collage_edit_menu", null, null, null, "border")
            title == this.getString(R.string.layout) -> ReportHolder.getWatcher()?.logCategorySix(action, "collage_edit_menu", null, null, null, "layout")
        }
    }

    /**
     * Each open-menu method shows its panel, hides the bottom edit bar and logs the menu;
     * hideAdjustPanels brings the bar back.
     */
    private fun openBorderMenu() {
        showBorderPanel()
        bottomEditBar?.visibility = View.GONE
        this.trackEvent("border_new", "collage_edit_menu")
    }

    private fun openBackgroundMenu() {
        showBackgroundPanel()
        bottomEditBar?.visibility = View.GONE
        this.trackEvent("background", "collage_edit_menu")
    }

    private fun openTemplateMenu() {
        showLayoutPanel()
        bottomEditBar?.visibility = View.GONE
        this.trackEvent("template", "collage_edit_menu")
    }

    /**
     * Flip, mirror and rotate act on the PuzzleView directly, with no confirm step; rotate passes
     * 90 degrees per tap.
     */
    private fun flipPuzzle() {
        puzzleView?.flipPiece()
        editMode = 3
        this.trackEvent("flip", "collage_edit_menu")
    }

    private fun mirrorPuzzle() {
        puzzleView?.mirrorPiece()
        editMode = 3
        this.trackEvent("mirror", "collage_edit_menu")
    }

    private fun rotatePuzzle() {
        puzzleView?.rotatePiece(90.0f)
        editMode = 3
        this.trackEvent("rotate", "collage_edit_menu")
    }

    /**
     * The picker opens only when there is more than one photo; with a single photo the tap is only
     * logged.
     */
    private fun replacePhoto() {
        if ((photoPaths?.size ?: 0) > 1) {
            startPickImage()
        }
        editMode = 3
        this.trackEvent("replace", "collage_edit_menu")
    }

    /**
     * Hides whichever adjust panel is open and brings back the bottom edit bar.
     */
    private fun hideAdjustPanels() {
        if (adjustLayout?.visibility == View.VISIBLE) {
            adjustLayout?.visibility = View.GONE
        }
        if (adjustBackground?.visibility == View.VISIBLE) {
            adjustBackground?.visibility = View.GONE
        }
        if (adjustBorderCorner?.visibility == View.VISIBLE) {
            adjustBorderCorner?.visibility = View.GONE
        }
        adjustRootLayout?.visibility = View.GONE
        bottomEditBar?.visibility = View.VISIBLE
    }

    /**
     * The title text is set first because cancelEdit, confirmEdit and trackEditAction branch on
     * it.
     */
    private fun showLayoutPanel() {
        titleText?.setText(R.string.layout)
        findViewCached(R.id.rl_bottom_adjust)?.visibility = View.VISIBLE
        adjustLayout?.visibility = View.VISIBLE
        adjustPanel?.visibility = View.GONE
    }

    private fun showBackgroundPanel() {
        titleText?.setText(R.string.background)
        findViewCached(R.id.rl_bottom_adjust)?.visibility = View.VISIBLE
        adjustBackground?.visibility = View.VISIBLE
        adjustPanel?.visibility = View.GONE
    }

    /**
     * Seeds the seek bars from the view's current scale and padding, truncated to whole numbers
     * (5.7 becomes 5), then applies the maxima from resources.
     */
    private fun showBorderPanel() {
        titleText?.setText(R.string.border)
        findViewCached(R.id.rl_bottom_adjust)?.visibility = View.VISIBLE
        adjustBorderCorner?.visibility = View.VISIBLE
        adjustPanel?.visibility = View.GONE
        outerBorderSeekBar?.progress = puzzleView?.canvasScale?.toInt() ?: 0
        outerBorderSeekBar?.max = resources.getInteger(R.integer.max_outer_border)
        innerBorderSeekBar?.progress = puzzleView?.piecePadding?.toInt() ?: 0
        innerBorderSeekBar?.max = resources.getInteger(R.integer.max_inner_border)
    }

    /**
     * A colour pick previews at once, becomes the pending choice and clears the picture selection;
     * it is committed only in confirmEdit.
     */
    private fun initBackgroundAdapter() {
        backgroundColorAdapter = BackgroundColorAdapter(this)
        bgColorRecycler?.adapter = backgroundColorAdapter
        bgColorRecycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        bgColorRecycler?.setHasFixedSize(true)
        backgroundColorAdapter?.setOnColorSelectedListener(object : BackgroundColorAdapter.OnColorSelectedListener {
            override fun onColorSelected(color: Int, position: Int) {
                puzzleView?.setBackgroundNewColor(color)
                pendingBgColor = color
                pendingColorIndex = position
                backgroundPicAdapter?.setSelectedPosition(-1)
            }
        }
        )
    }

    /**
     * Uses the local file when the material record has one on disk; otherwise it builds a
     * MaterialInfo from the id and URL and downloads it first.
     */
    private fun initPicAdapter() {
        backgroundPicAdapter = BackgroundPicAdapter(this)
        bgPicRecycler?.adapter = backgroundPicAdapter
        bgPicRecycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        bgPicRecycler?.setHasFixedSize(true)
        backgroundPicAdapter?.setOnPicSelectedListener(object : BackgroundPicAdapter.OnPicSelectedListener {
            override fun onPicSelected(id: String, url: String, position: Int, holder: BackgroundPicAdapter.ViewHolder, record: MaterialRecord?) {
                if (record != null && PuzzleUtils.fileExists(record.getFilePath())) {
                    loadBackgroundPic(record.getFilePath(), position)
                } else {
                    val material = MaterialInfo(id, 100000, "", "", "", "", "", url, 0, "", 0, 0, 0, "")
                    downloadMaterial(material, position, holder)
                }
            }
        }
        )
    }

    /**
     * Skipped once the activity is finishing or destroyed, since Glide rejects loads for a
     * destroyed activity. On success the picture becomes the pending choice and the colour
     * selection is cleared; a failed load changes nothing.
     */
    private fun loadBackgroundPic(path: String, position: Int) {
        if (!isFinishing && !isDestroyed) {
            Glide.with(this).asBitmap().load(GlideImageLoader.toWebpUrl(path)).override(screenWidth, screenWidth).format(DecodeFormat.PREFER_RGB_565)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        backgroundPicAdapter?.setSelectedPosition(position)
                        puzzleView?.setBackgroundNewBitmap(resource)
                        pendingBitmap = resource
                        pendingPicIndex = position
                        backgroundColorAdapter?.setSelectedPosition(-1)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onLoadFailed(errorDrawable: Drawable?) {}
                }
                )
        }
    }

    /**
     * Selecting and reselecting do the same thing: store the temp identifiers and position, flag
     * the refresh, then rebuild the layout for the current piece count and preview it. The
     * listener's own layout argument is not used.
     */
    private fun initLayoutAdapter() {
        layoutAdapter = LayoutAdapter()
        layoutRecycler?.adapter = layoutAdapter
        layoutRecycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        layoutRecycler?.setHasFixedSize(true)
        layoutAdapter?.setOnLayoutSelectedListener(object : LayoutAdapter.OnLayoutSelectedListener {
            override fun onLayoutSelected(puzzleLayout: PuzzleLayout, themeId: Int, type: Int, position: Int) {
                tempThemeId = themeId
                tempType = type
                this@PuzzleEditActivity.setNeedsLayoutRefresh(true)
                this@PuzzleEditActivity.puzzleLayout = PuzzleLayoutFactory.createPuzzleLayout(type, pieceSize, themeId)
                refreshPuzzleView()
                tempLayoutIndex = position
            }

            override fun onLayoutReselected(puzzleLayout: PuzzleLayout, themeId: Int, type: Int, position: Int) {
                tempThemeId = themeId
                tempType = type
                this@PuzzleEditActivity.setNeedsLayoutRefresh(true)
                this@PuzzleEditActivity.puzzleLayout = PuzzleLayoutFactory.createPuzzleLayout(type, pieceSize, themeId)
                refreshPuzzleView()
                tempLayoutIndex = position
            }
        }
        )
    }

    /**
     * Reapplies the view's settings around the new layout, keeping its current padding and colour
     * but taking the picture from the committed backgroundBitmap. The bitmaps are added on a later
     * post, so the layout is set first.
     */
    private fun refreshPuzzleView() {
        puzzleView?.apply {
            setPiecePadding(piecePadding)
            setPuzzleLayout(this@PuzzleEditActivity.puzzleLayout)
            setBackgroundNewColor(puzzleView?.backgroundNewColor ?: 0)
            setBackgroundNewBitmap(this@PuzzleEditActivity.backgroundBitmap)
            setTouchEnable(true)
            setNeedDrawLine(false)
            setNeedDrawOuterLine(false)
            setAnimateDuration(300)
            setOnPieceSelectedListener(object : PuzzleView.OnPieceSelectedListener {
                override fun onPieceSelected(piece: Piece, position: Int) {
                    setBottomEditEnabled(true)
                }

                override fun onNothingSelected() {
                    setBottomEditEnabled(false)
                }
            }
            )
        }
        puzzleView?.post(object : Runnable {
            override fun run() {
                applyBitmapsToPuzzle()
            }
        })
    }

    /**
     * Reached through message 119; it copies the decoded bitmaps and posts new thumbnail data,
     * with the layouts chosen for the current bitmap count.
     */
    fun refreshLayoutThumbnails() {
        photoBitmaps = bitmaps?.toMutableList() as ArrayList<Bitmap?>
        layoutRecycler?.post(object : Runnable {
            override fun run() {
                layoutAdapter?.setData(PuzzleLayoutFactory.getPuzzleLayouts(photoBitmaps.size), photoBitmaps as List<Bitmap>)
            }
        }
        )
    }

    /**
     * Lets the interstitial manager finish a pending load on every resume.
     */
    override fun onResume() {
        super.onResume()
        InterstitialAdManager.getInstance().tryFinishLoading(true)
    }

    private fun setBottomEditEnabled(enabled: Boolean) {
        bottomEditAdapter?.setEditEnabled(enabled)
    }

    /**
     * Snapshots the PuzzleView on the UI thread, resolves its share path in the background, then
     * continues on the UI thread. A fault or null path shows an error toast; otherwise the photo
     * editor opens with the path.
     */
    private fun startEditFlow() {
        // With shareContent cleared, shareSavedImage does nothing until a new save completes.
        shareContent = null
        ReportHolder.getWatcher()?.logAlternateSix("edit_btn", "collage_edit_page", "", "", pieceSize.toString(), puzzleLayout?.getName() ?: "")
        val bitmap = PuzzleUtils.viewToBitmap(puzzleView)
        Task.callInBackground(BitmapPathTask(bitmap)).continueWith(object : Continuation<String?, Unit> {
            override fun then(task: Task<String?>): Unit {
                this.onTaskDone(task)
                return Unit
            }
            private fun onTaskDone(task: Task<String?>?) {
                val result = task?.result
                if (task!!.isFaulted || result == null) {
                    ToastUtils2.show(this@PuzzleEditActivity, R.string.save_error_try_again)
                } else {
                    ReportHolder.getCallback()?.openPhotoEditor(this@PuzzleEditActivity, this@PuzzleEditActivity.puzzleLayout?.getName() ?: "", this@PuzzleEditActivity.pieceSize, result, this@PuzzleEditActivity.missionHelper?.getMission(1), "collage_edit_page")
                }
            }
        }
            , Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Starts the loading screen and interstitial, then saves a second snapshot in the background.
     * The ad's close listener calls shareSavedImage, which acts only once the save has stored its
     * content here.
     */
    private fun startSaveFlow() {
        shareContent = null
        val savingText = this.resources.getString(R.string.saving_photo)
        // The home key receiver is registered only once per activity and released in onDestroy.
        if (homeKeyReceiver == null) {
            homeKeyReceiver = InterstitialAdManager.getInstance().createHomeKeyReceiver()
            InterstitialAdManager.getInstance().registerHomeKeyReceiver(this, homeKeyReceiver)
        }
        InterstitialAdManager.getInstance().showLoadingAndAd(this, savingText, PuzzleUtils.viewToBitmap(puzzleView), 52, adCloseListenerImpl)
        if (this.isPublishMode) {
            ReportHolder.getWatcher()?.logAlternateSix("publish", "collage_edit_page", "", "", pieceSize.toString(), puzzleLayout?.getName() ?: "")
        } else {
            ReportHolder.getWatcher()?.logAlternateSix("save_btn", "collage_edit_page", "", "", pieceSize.toString(), puzzleLayout?.getName() ?: "")
        }
        val bitmap = PuzzleUtils.viewToBitmap(puzzleView)
        Task.callInBackground(SaveBitmapTask(bitmap)).continueWith(object : Continuation<ShareContent2?, Unit> {
            override fun then(task: Task<ShareContent2?>): Unit {
                this.onTaskDone(task)
                return Unit
            }
            private fun onTaskDone(task: Task<ShareContent2?>?) {
                val result = task?.result
                // A fault or a missing result shows an error toast and leaves shareContent null,
                // so closing the ad opens nothing.
                if (task!!.isFaulted || result == null) {
                    ToastUtils2.show(this@PuzzleEditActivity, R.string.save_error_try_again)
                } else {
                    this@PuzzleEditActivity.shareContent = result
                    InterstitialAdManager.getInstance().onSaveFinished(true)
                }
            }
        }
            , Task.UI_THREAD_EXECUTOR)
    }

    /**
     * In publish mode with a non-empty share URL, this opens the moment upload page with request
     * code 10001, whose result comes back through onActivityResult. Otherwise the complete page
     * opens with the saved path, or empty text if the path is missing.
     */
    private fun shareSavedImage() {
        if (shareContent == null) return
        if (this.isPublishMode && shareContent?.shareUrl?.isNotEmpty() == true) {
            ReportHolder.getCallback()?.openMomentUpload(this, 10001, shareContent?.shareUrl ?: "", squareBundle?.timestamp ?: 0L, "collage_edit_page")
            return
        }
        ReportHolder.getCallback()?.openCompletePage(this, puzzleLayout?.getName() ?: "", pieceSize, shareContent?.path ?: "", shareContent?.shareUrl, missionHelper?.getMission(1), "collage_edit_page")
    }

    /**
     * Mode 3 shows the edit list and the title. Other modes swap in the adjust panel, keep the
     * title's space by making it INVISIBLE, and record the seek bar progress for cancelEdit.
     */
    private fun updateModeVisibility() {
        if (editMode == 3) {
            bottomEditRecycler?.visibility = View.VISIBLE
            adjustPanel?.visibility = View.GONE
            (findViewCached(R.id.title_group) as LinearLayout).visibility = View.VISIBLE
            return
        }
        bottomEditRecycler?.visibility = View.GONE
        adjustPanel?.visibility = View.VISIBLE
        (findViewCached(R.id.title_group) as LinearLayout).visibility = View.INVISIBLE
        savedProgress = mainSeekBar?.progress ?: 0
    }

    /**
     * Opens the picker class supplied by the callback with request code 1000, which
     * onActivityResult handles.
     */
    private fun startPickImage() {
        val pickerClass = ReportHolder.getCallback()?.getPhotoPickerClass()
        val intent = Intent(this, pickerClass)
        intent.action = "android.intent.action.PICK"
        intent.putExtra("form_source", "collage_edit_page")
        startActivityForResult(intent, 1000)
    }

    /**
     * Request 1000 replaces the touched piece with the picked image; request 10001 carries the
     * moment upload result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val imageUri = data?.data
            Glide.with(this).asBitmap().load(imageUri).override(screenWidth, screenWidth).format(DecodeFormat.PREFER_RGB_565)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        puzzleView?.replacePiece(resource, "")
                        val position = puzzleView?.handlingPiecePosition
                        val path = PuzzleUtils.getPathFromUri(this@PuzzleEditActivity, imageUri)
                        // Pieces repeat photos by index modulo the photo count, so the piece
                        // position maps back the same way: with 2 photos, piece 3 maps to photo 1.
                        // The floor of 1 prevents a division by zero on an empty list.
                        val photoIndex = (position ?: 0) % (photoPaths?.size ?: 0).coerceAtLeast(1)
                        // With a single photo only the piece changes; the path list, bitmaps and
                        // thumbnails stay as they were.
                        if ((photoPaths?.size ?: 0) > 1) {
                            photoPaths?.removeAt(photoIndex)
                            photoPaths?.add(photoIndex, path)
                            bitmaps?.let {
                                it[photoIndex] = resource
                            }
                            handler?.sendEmptyMessage(119)
                        }
                    }
                }
                )
        } else if (requestCode == 10001) {
            this.onShareResult(resultCode)
        }
    }

    /**
     * Forwards the upload result together with the saved path and URL, but only if a save produced
     * content.
     */
    private fun onShareResult(resultCode: Int) {
        if (shareContent != null) {
            ReportHolder.getCallback()?.onMomentUploadResult(this, resultCode, shareContent?.path, shareContent?.shareUrl)
        }
    }

    /**
     * Fills the view for a new layout from the already decoded bitmaps instead of decoding again,
     * using the same smaller-of-both count. For example, 3 photos in a 6-piece layout give photos
     * 0, 1, 2, 0, 1, 2, while the other branch passes the whole bitmaps array.
     */
    private fun applyBitmapsToPuzzle() {
        val target = if ((photoPaths?.size ?: 0) > (puzzleLayout?.pieceCount ?: 0)) puzzleLayout?.pieceCount ?: 0 else photoPaths?.size ?: 0
        if (target == 0) return
        puzzleView?.let { view ->
            val pieceCount = puzzleLayout?.pieceCount ?: 0
            if ((photoPaths?.size ?: 0) < pieceCount) {
                for (i in 0 until pieceCount) {
                    view.addPiece(bitmaps?.get(i % target))
                }
                view.setBackgroundResource(R.color.puzzle_view_bg)
            } else {
                view.addPieces(bitmaps?.toMutableList())
                view.setBackgroundResource(R.color.puzzle_view_bg)
            }
            view.setSelected(0)
            // Sends 119 so the thumbnails are rebuilt after every refill.
            handler?.sendEmptyMessage(119)
        }
    }

    /**
     * Unregisters the home key receiver, which is still null if no save was started.
     */
    override fun onDestroy() {
        super.onDestroy()
        photoPaths?.clear()
        photoBitmaps.clear()
        InterstitialAdManager.getInstance().unregisterHomeKeyReceiver(this, homeKeyReceiver)
        homeKeyReceiver = null
    }

    /**
     * Shows the colour list and marks its tab as active; showBackgroundPicTab does the reverse.
     */
    private fun showBackgroundColorTab() {
        bgColorRecycler?.visibility = View.VISIBLE
        bgPicRecycler?.visibility = View.GONE
        adjustBackgroundTab?.setTextColor(resources.getColor(R.color.common_normal_text_color))
        backgroundPicTab?.setTextColor(resources.getColor(R.color.common_normal_text_color_unselected))
    }

    private fun showBackgroundPicTab() {
        bgColorRecycler?.visibility = View.GONE
        bgPicRecycler?.visibility = View.VISIBLE
        adjustBackgroundTab?.setTextColor(resources.getColor(R.color.common_normal_text_color_unselected))
        backgroundPicTab?.setTextColor(resources.getColor(R.color.common_normal_text_color))
    }

    /**
     * Download progress is drawn on the tapped item's holder. On success the file is recorded as
     * local and loaded as the background for that position; on failure a toast appears and the
     * list is redrawn.
     */
    private fun downloadMaterial(material: MaterialInfo, position: Int, holder: BackgroundPicAdapter.ViewHolder) {
        StoreDownloader().startStoreDownload(this, material, "collage_edit_page", object : DownloadCallback {
            override fun onStart() {
                backgroundPicAdapter?.updateProgress(holder, 0)
            }

            override fun onProgress(progress: Int) {
                backgroundPicAdapter?.updateProgress(holder, progress)
            }

            override fun onSuccess(filePath: String) {
                material.isLocal = true
                material.localPath = filePath
                this@PuzzleEditActivity.loadBackgroundPic(filePath, position)
            }

            override fun onFail(downloadInfo: DownloadInfo) {
                Toast.makeText(this@PuzzleEditActivity, R.string.store_download_fail, Toast.LENGTH_SHORT).show()
                backgroundPicAdapter?.notifyDataSetChanged()
            }
        }
        )
    }

    /**
     * Caches views by id in a lazily created map; an id that is not found is stored as null, reads
     * back as a miss, and is looked up again on the next call.
     */
    fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(viewId)
        if (view == null) {
            view = findViewById(viewId)
            viewCache?.put(viewId, view)
        }
        return view
    }

    /**
     * Holds the activity weakly, so queued messages do not keep it alive; it is created in
     * onCreate and so runs on that thread's looper.
     */
    private class ActivityHandler(activity: PuzzleEditActivity) : Handler() {
        private val activityRef: WeakReference<PuzzleEditActivity>

        init {
            activityRef = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 119 refreshes the layout thumbnails with the current bitmaps
            if (msg.what == 119) {
                // Ignored once the activity has been garbage-collected.
                activityRef.get()?.refreshLayoutThumbnails()
            }
        }
    }
}
