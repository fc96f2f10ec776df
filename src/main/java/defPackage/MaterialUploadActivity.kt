/*
 * Lets the user pick up to 10 pictures, a category and an optional topic, then uploads them as one
 * material through the shared MaterialUploader. The confirm button turns on once the preview holds
 * a picture; a tap asks for login first when needed, holding the upload in pendingAction until the
 * login result arrives. startUpload resets the per-attempt counters and opens a progress dialog,
 * and the uploader reports back through onProgress, onFileError, onError and onFinished. The
 * dialog's listener methods drive retry and cancel, while topic, picture and login results come
 * back through onActivityResult.
 */
package defPackage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belsaren.quanodor.materialugc.MaterialPicPreview
import com.belsaren.quanodor.materialugc.bean.TopicBean
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.materialugc.R
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import quanodor.ActivityRouter
import quanodor.ConnectivityWatcher
import quanodor.DialogUtils
import quanodor.FileUploader
import quanodor.MaterialUploader
import quanodor.ScreenUtils
import quanodor.UploadAnalytics
import quanodor.UploadProgressDialog2
import quanodor.UploadTipsDialog

/**
 * desc   : 素材上传
 */
class MaterialUploadActivity : BaseActivity(), View.OnClickListener, MaterialPicPreview.ChangedListener,
    ConnectivityWatcher.ConnectivityListener, UploadProgressDialog2.UploadProgressListener, FileUploader.UploadCallback {

    private lateinit var previewView: MaterialPicPreview
    private lateinit var categoryChooseView: CategoryChooseView
    private lateinit var topicNameView: TextView
    /**
     * Mirrors whether the preview holds at least one picture; only updateConfirmButton changes it,
     * and onClick refuses to upload while it is false.
     */
    private var confirmEnabled = false
    private lateinit var confirmView: TextView
    /**
     * Upload deferred while the login screen (request 8001) is open; onActivityResult runs it only
     * if login succeeded and then clears it.
     */
    private var pendingAction: Runnable? = null
    private var uploadDialog: UploadProgressDialog2? = null
    /**
     * These feed the "uploaded/total" progress text, e.g. 2 of 5 files done shows "2/5";
     * startUpload resets both.
     */
    private var picCount = 0
    private var uploadedCount = 0
    private var topicNameText: String? = null
    private var selectedTopic: TopicBean? = null
    private var fromSource: String? = null
    private var uploadHelper: ConnectivityWatcher? = null
    private val handler = Handler(Looper.getMainLooper())

    // 分类
    private var classifyOneId = -1L
    /**
     * Like classifyOneId, -1 means unset; these come from the launching intent and are the
     * fallbacks the getters use when no topic was picked.
     */
    private var classifyTwoId = -1L
    private var topicId = -1L

    /**
     * Ids reported by onFileError during the current attempt; an id reported twice sets
     * hasDuplicatePic, which makes onError give up on the upload instead of showing the failed
     * state.
     */
    private val uploadedPicIds = arrayListOf<Int>()
    private var hasDuplicatePic = false
    private var tipsDialog :  UploadTipsDialog? = null
    /**
     * False until the tips dialog's onNext, so the first add-picture tap shows tips and later taps
     * open the picture chooser.
     */
    private var useAlbumPicker = false

    override fun getLayoutId(): Int = R.layout.activity_material_upload

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        previewView = findViewById(R.id.material_pic_view)
        previewView.setChangedListener(this)

        categoryChooseView = findViewById(R.id.category_choose_view)
        findViewById<View>(R.id.topic_container).setOnClickListener(this)
        topicNameView = findViewById(R.id.topic_name)
        confirmView = findViewById(R.id.upload_confirm)
        confirmView.setOnClickListener(this)

        findViewById<ImageView>(R.id.title_bar_back).setOnClickListener {
            finish()
        }
        updateConfirmButton(false)
        // initArgs sets fromSource, so it has to run before that value is handed to the preview
        // and category views below.
        initArgs()
        previewView.setFromSource(fromSource)
        categoryChooseView.fromSource = fromSource
        uploadHelper = ConnectivityWatcher(applicationContext)
        uploadHelper?.setListener(this)

        UploadAnalytics.Logger.reportFromSource("material_upload_page", fromSource)
    }

    private fun initArgs() {
        val intent = intent ?: return
        fromSource = intent.getStringExtra("form_source")

        // A missing or negative first-level category stops here, so the second-level id, topic id
        // and topic name are read only when one was given.
        classifyOneId = intent.getLongExtra("classify_one", -1)
        if (classifyOneId < 0) {
            return
        }
        categoryChooseView.selectType(classifyOneId, false)

        classifyTwoId = intent.getLongExtra("classify_two", -1)
        topicId = intent.getLongExtra("topic_id", -1)
        topicNameText = intent.getStringExtra("topic_name")

        // The topic name is shown only for a real topic id with non-blank text; otherwise the
        // layout's text stays.
        if (topicId >= 0L && !topicNameText.isNullOrBlank()) {
            topicNameView.text = topicNameText
        }
    }

    private fun updateConfirmButton(enable: Boolean) {
        if (enable) {
            confirmView.background = resources.getDrawable(R.drawable.common_capsule_shape_gradient)
        } else {
            confirmView.background = resources.getDrawable(R.drawable.shape_bg_round_rect_dark)
        }
        confirmEnabled = enable
    }

    override fun onClick(v: View?) {
        when {
            R.id.upload_confirm == v?.id -> {
                // Logged before the enabled check, so rejected taps are counted too.
                UploadAnalytics.Logger.reportMaterialPage(fromSource, "submit",
                    previewView.finalPicList.size,
                    getClassifyOne(),
                    getTopicId())
                if (!confirmEnabled) {
                    ToastUtils2.show(this, resources.getString(R.string.mugc_upload_confirm_not_satisfy_content))
                    return
                }

                if (AccountManager2.isLoggedIn()) {
                    startUpload()
                } else {
                    pendingAction = Runnable { startUpload() }
                    LoginDialogActivity.start(this, 8001, "material_upload")
                }
            }

            R.id.topic_container == v?.id -> {
                UploadAnalytics.Logger.reportMaterialPage(fromSource, "topic")
                val intent = Intent(this, TopicChooseActivity::class.java)
                startActivityForResult(intent, 8003)
            }
        }
    }

    private fun startUpload() {
        // Per-attempt state is reset and any earlier dialog dismissed before a fresh one is shown,
        // so counts from a previous attempt do not carry over.
        hasDuplicatePic = false
        uploadedPicIds.clear()
        DialogUtils.dismiss(uploadDialog)
        showUploadDialog()
        val selectedFiles = previewView.finalPicList
        picCount = selectedFiles.size
        uploadedCount = 0
        if (picCount > 0) {
            uploadDialog?.setProgressText("$uploadedCount/$picCount")
        }

        val classifyOne = getClassifyOne()
        val classifyTwo = getTopicClassifyTwo()
        val topicId = getTopicId()
        val topicName = getTopicName()
        val run = MaterialUploader.getInstance().upload(classifyOne, classifyTwo,
            topicId, topicName, selectedFiles, this)
        // A false return from upload() is treated as a failure to start: toast and dismiss the
        // dialog here.
        if (!run) {
            ToastUtils2.show(applicationContext, R.string.square_moment_upload_failed)
            DialogUtils.dismiss(uploadDialog)
        }
    }

    /**
     * Picked topic first, then the name from the launching intent; a picked topic with a null name
     * also falls back.
     */
    private fun getTopicName(): String? {
        return selectedTopic?.topicName?.let {
            return it
        } ?: run {
            return topicNameText
        }
    }

    private fun getTopicId(): Long {
        return selectedTopic?.let {
            return it.topicId
        } ?: run {
            return topicId
        }
    }

    private fun getTopicClassifyTwo(): Long {
        return selectedTopic?.let {
            return it.classifyTwoId
        } ?: run {
            return classifyTwoId
        }
    }

    /**
     * The picked topic's first-level id wins unless it is null or -1, in which case the category
     * view's current choice is used; e.g. a topic with classifyOneId 5 gives 5, one with -1 gives
     * chooseType.
     */
    private fun getClassifyOne(): Long {
        return ( selectedTopic?.classifyOneId?.let {
            return if (it == -1L ) {
                categoryChooseView.chooseType
            } else {
                it
            }
        } ) ?: run {
            return categoryChooseView.chooseType
        }
    }

    private fun showUploadDialog() {
        val dialog = UploadProgressDialog2.create(this)
        DialogUtils.show(dialog)
        dialog.listener = this
        dialog.showUploading()
        uploadDialog = dialog
        UploadAnalytics.Logger.reportFromSource("upload_dialog", "material_upload_page")
    }

    override fun onPicCountChanged(count: Int) {
        updateConfirmButton(count > 0)
    }

    override fun onAddPicClicked() {
        if (!useAlbumPicker) {
            tipsDialog = UploadTipsDialog.create(this).apply {
                this.listener = tipDialogListener
                DialogUtils.show(this)

                val windowManager = window
                var attributes = windowManager?.attributes
                // The dialog is widened to 90% of the screen after it is shown; a 1080 px wide
                // screen gives 972 px.
                attributes?.width = (ScreenUtils.getScreenWidth(this@MaterialUploadActivity) * 0.9).toInt()
                windowManager?.attributes = attributes
            }
        } else {
            val registry = ActivityRouter.Registry2.get()
            // Passes the current picture list and a cap of 10; the result comes back as request
            // 8002.
            registry?.openChooser(this, 8002, "material_upload_page", previewView.finalPicList, 10)
        }
    }

    override fun onFinished() {
        if (isFinishing || isDestroyed) {
            return
        }
        uploadDialog?.showSuccess()
        // The success state stays visible for 800 ms before the dialog closes, the event is posted
        // and the screen finishes.
        handler.postDelayed({
            DialogUtils.dismiss(uploadDialog)
            ToastUtils2.show(applicationContext, R.string.square_moment_upload_success)
            EventBusUtils.post(EventBusUtils.EventMessage<Any?>(10))
            finish()
        }, 800)
    }

    override fun onError(id: Int, message: String?) {
        if (isFinishing || isDestroyed) {
            return
        }
        // While the uploader still counts as uploading and no id repeated, the dialog switches to
        // its failed state and onRetry can resume; otherwise the whole upload is dropped.
        if (MaterialUploader.getInstance().isUploading() && !hasDuplicatePic) {
            uploadDialog?.showUploadFailed()
        } else {
            ToastUtils2.show(applicationContext, R.string.square_moment_upload_failed)
            DialogUtils.dismiss(uploadDialog)
            MaterialUploader.getInstance().cancel()
        }
    }

    override fun onProgress(id: Int) {
        if (isFinishing || isDestroyed) {
            return
        }
        uploadedCount += 1
        if (picCount > 0) {
            uploadDialog?.setProgressText("$uploadedCount/$picCount")
        }
    }

    override fun onFileError(id: Int, index: Int, message: String?) {
        if (isFinishing || isDestroyed) {
            return
        }
        // The id is checked before it is added, so only a second report of the same id marks a
        // duplicate.
        if (uploadedPicIds.contains(id)) {
            hasDuplicatePic = true
        }
        uploadedPicIds.add(id)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            8001 -> {
                if (AccountManager2.isLoggedIn()) {
                    pendingAction?.run()
                } else {
                    ToastUtils2.show(applicationContext, R.string.square_login_dialog_title)
                }
                // Cleared on both branches so a later login cannot replay an old upload.
                pendingAction = null
            }
            8002 -> {
                if (data == null) {
                    return
                }
                var selectPicList = data.getStringArrayListExtra("chooser_result_picture_list")
                // The chooser result is capped at 10 pictures, e.g. 12 returned keeps the first
                // 10.
                if (selectPicList != null && selectPicList.size > 10) {
                    selectPicList = ArrayList(selectPicList.subList(0, 10))
                }
                previewView.setPicList(selectPicList)
            }
            8003 -> {
                // Only an OK result changes the topic. A picked topic with an empty name clears it
                // and the intent fallbacks, so the getters return -1 or null for the topic while
                // the category falls back to the category view.
                if (Activity.RESULT_OK == resultCode) {
                    selectedTopic = data?.getParcelableExtra("extra_selected_topic")
                    selectedTopic?.let { topic ->
                        if (TextUtils.isEmpty(topic.topicName)) {
                            topicNameView.text = getString(R.string.mugc_upload_page_topic_hint_title)
                            selectedTopic = null
                            classifyOneId = -1L
                            classifyTwoId = -1L
                            topicId = -1L
                            topicNameText = null
                        } else {
                            topicNameView.text = topic.topicName
                        }
                    }
                }
            }
        }
    }

    override fun onRetry() {
        uploadDialog?.showUploading()
        // Puts the dialog back into its uploading state and asks the shared uploader to retry.
        MaterialUploader.getInstance().incrementRetry()
    }

    override fun onCancel() {
        UploadAnalytics.Logger.reportUploadDialog(fromSource, "cancel", uploadedCount, picCount)
        DialogUtils.dismiss(uploadDialog)
        MaterialUploader.getInstance().cancel()
    }

    override fun onBackPressed2() {
        UploadAnalytics.Logger.reportUploadDialog(fromSource, "back", uploadedCount, picCount)
    }

    override fun onDestroy() {
        super.onDestroy()
        MaterialUploader.getInstance().cancel()
    }

    override fun onHomeKeyPressed() {
        uploadDialog?.run {
            if (isShowing) {
                UploadAnalytics.Logger.reportUploadDialog(fromSource, "home", uploadedCount, picCount)
            }
        }
    }

    override fun onRecentKeyPressed() {
        uploadDialog?.run {
            if (isShowing) {
                UploadAnalytics.Logger.reportUploadDialog(fromSource, "home", uploadedCount, picCount)
            }
        }
    }

    /**
     * onNext flips useAlbumPicker and calls onAddPicClicked again, which now opens the chooser;
     * cancel and close leave the flag false, so the next tap shows the tips again.
     */
    private val tipDialogListener = object : UploadTipsDialog.UploadTipsListener{
        override fun onNext() {
            useAlbumPicker = true
            onAddPicClicked()
        }

        override fun onCancel() {}

        override fun onClose() {}
    }

}
