/*
 * Handles taps on ad offers: sets each offer's click type, tries its deep link, and otherwise
 * opens an installed app, shows a web page, or downloads and installs an APK. onClick drives the
 * flow, using resolveDeepLink and openPackageDeepLink for links and clickOffer for app offers,
 * sometimes after InnerRequesGDTUrltTask fetches the real link. performRealDownload enqueues a
 * DownloadManager request and registers an observer whose scheduler polls progress every two
 * seconds into the main-thread handler. InnerDownloadCallback copies the finished file and opens
 * the installer. Download state lives in single shared fields that each new download overwrites
 * and release tears down.
 */
package org.lorvaria.ssplib

import android.app.Activity
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.lorvaria.ssplib.util.ImageLoaderHelper
import org.lorvaria.ssplib.util.Util
import org.lib.alexcommonproxy.CommonProxy
import quanodor.AppContext
import quanodor.AppUtils

object SspAdClickHelper {

    /**
     * One runnable instance is shared by every observer; each run polls the current downloadId and
     * posts the numbers to downLoadHandler.
     */
    private val mRunnable = ProgressRunnable()

    /**
     * Id of the most recently enqueued download; progress polling always reads this field, so
     * starting a second download moves the progress notification to the new one.
     */
    private var downloadId = 0L

    /**
     * Created in init on the main looper, so progress posted from the polling thread reaches
     * NotificationHelper on the main thread; release clears its queued messages.
     */
    var downLoadHandler: Handler?
    private var mDownloadChangeObserver: DownloadChangeObserver? = null
    /**
     * Message what-code used by updateProgress and checked in handleMessage; arg1 carries bytes so
     * far, arg2 total bytes, obj the status.
     */
    val HANDLE_DOWNLOAD = 1
    /**
     * Content URI watched for changes to this app's downloads; any change reaches
     * DownloadChangeObserver.onChange.
     */
    private const val DOWNLOAD_URI = "content://downloads/my_downloads"
    /**
     * Replaced by a new single-thread scheduler each time a DownloadChangeObserver is constructed,
     * and shut down by release.
     */
    private var executorService: ScheduledExecutorService? = null

    init {
        downLoadHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (HANDLE_DOWNLOAD == msg.what) {
                    val downloadedSize = msg.arg1
                    // getBytesAndStatus reports -1 for both sizes when no row is found, and the
                    // total can still be unknown early on, so both checks skip updates that would
                    // divide by zero. Example: arg1 512 and arg2 2048 give 25 percent plus both
                    // sizes formatted by Util.getDownloadProgressT.
                    if (downloadedSize >= 0) {
                        val totalSize = msg.arg2
                        if (totalSize > 0) {
                            NotificationHelper.updateRemoteViewProgress(
                                (downloadedSize.toFloat() / totalSize * 100).toInt(),
                                String.format(
                                    Locale.CHINA, "%s / %s",
                                    Util.getDownloadProgressT(msg.arg1), Util.getDownloadProgressT(msg.arg2)
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the actual download and wires up its progress and completion handling; clickOffer
     * reaches it either directly or from the confirm dialog.
     */
    private fun performRealDownload(context: Context, adOffer: SspAdOffer, downloadUrl: String, downloadTitle: String, filePath: File, mimeTypeFromUrl: String?) {
        Toast.makeText(context, "应用开始下载...", Toast.LENGTH_SHORT).show()
        // A fresh observer is made per download, and its init replaces executorService, so it must
        // exist before it is registered and starts polling.
        mDownloadChangeObserver = DownloadChangeObserver(downLoadHandler)
        registerContentObserver(context)
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The system notification is hidden; progress is shown through NotificationHelper instead,
        // fed by the polling loop.
        val request = DownloadManager.Request(Uri.parse(downloadUrl))
            .setTitle(downloadTitle)
            .setDescription(adOffer.getAdDescription())
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
            .setAllowedOverRoaming(false)
        // The returned id is used by polling, by SspFileDownloadReceiver, and later by
        // InnerDownloadCallback to open and remove the file.
        downloadId = downloadManager.enqueue(request)
        try {
            val clickTime = System.currentTimeMillis()
            // Two callbacks are registered for this id: the listener marks the notification done
            // and stops polling, InnerDownloadCallback copies and opens the file; onRestart
            // reopens the installer for the same target path.
            SspFileDownloadReceiver.addDownloadCallback(context, downloadId, object : OnDownloadCompleteListener {
                override fun onDownloadComplete() {
                    NotificationHelper.updateRemoteViewProgress(NotificationHelper.DOWNLOAD_APK_SUCCESS, "")
                    unRegisterContentObserver(context)
                    release()
                }

                override fun onRestart() {
                    openApkFile(context, filePath, mimeTypeFromUrl, adOffer)
                }
            }, InnerDownloadCallback(context, filePath, mimeTypeFromUrl, downloadId, adOffer, clickTime))
            // If addDownloadCallback throws, this line and the icon task are skipped even though
            // the request is already enqueued.
            adOffer.onDownloadStart()
            // Loads the notification icon off the main thread; the notification itself starts in
            // onPostExecute.
            InnerAsyncTask(adOffer, downloadId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } catch (tr: Exception) {
            if (DEBUG) {
                Log.w("SspLibAA", "addDownloadCallback -> unknown error (" + tr.javaClass.simpleName + ", " + tr.message + ')')
            }
        }
    }

    /**
     * Turns the first change notification for the downloads URI into a repeating progress poll;
     * later notifications are ignored.
     */
    private class DownloadChangeObserver(handler: Handler?) : ContentObserver(handler) {
        init {
            executorService = Executors.newSingleThreadScheduledExecutor()
        }

        private var scheduled = false

        override fun onChange(selfChange: Boolean) {
            // Without this flag each change would schedule another fixed-rate task on the same
            // executor; polling starts at once and repeats every two seconds until release shuts
            // the executor down.
            if (!scheduled) {
                scheduled = true
                executorService?.scheduleAtFixedRate(mRunnable, 0, 2, TimeUnit.SECONDS)
            }
        }
    }

    /**
     * Completion handler passed as a (Boolean) -> Unit to SspFileDownloadReceiver, where the flag
     * says whether the download succeeded; the context is held weakly so a pending download does
     * not keep an Activity alive.
     */
    private class InnerDownloadCallback(context: Context, mFilePath: File, mMimeTypeFromUrl: String?, val id: Long, adOffer: SspAdOffer, private val clickTime: Long) : (Boolean) -> Unit {
        private var mContextReference: WeakReference<Context> = WeakReference(context)
        private var mFilePath: File = mFilePath
        private var mMimeTypeFromUrl: String? = mMimeTypeFromUrl
        private var mAdOffer = adOffer

        override fun invoke(succeeded: Boolean) {
            // Falls back to the SDK context when the reference was cleared or the Activity is
            // finishing, so system services and toasts still work.
            val context = mContextReference.get().takeIf { !(it is Activity && it.isFinishing) } ?: SspSdk.getContext()

            // Elapsed whole seconds since the download started; for example 45900 ms gives 45.
            val downloadTime = (System.currentTimeMillis() - clickTime) / 1000L
            mAdOffer.onDownloadFinished(succeeded, downloadTime)

            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            if (succeeded) {
                if (DEBUG) {
                    Log.d("SspLibAA", "SspAdClickHelper.InnerDownloadCallback -> download succeeded")
                }
                var mimeTypeFromUrl: String? = mMimeTypeFromUrl
                // A MIME type guessed from the URL extension wins; otherwise the type
                // DownloadManager recorded is used, and openApkFile copes with a null or generic
                // result.
                if (mimeTypeFromUrl.isNullOrBlank()) {
                    mimeTypeFromUrl = downloadManager.getMimeTypeForDownloadedFile(id)
                }
                try {
                    if (downloadManager.openDownloadedFile(id).canDetectErrors()) {
                        downloadManager.remove(id)
                        return
                    }
                    // The bytes are copied into the path from generateFilePath before remove,
                    // since remove also deletes DownloadManager's own copy of the file.
                    FileOutputStream(mFilePath).use {
                        val descriptor = downloadManager.openDownloadedFile(id)
                        FileInputStream(descriptor.fileDescriptor).use { input -> input.copyTo(it) }
                    }
                    downloadManager.remove(id)

                    // Reads the package name from the APK when the offer has none, so openApkFile
                    // can register an install callback for it.
                    if (mAdOffer.adApplicationId.isBlank()) {
                        mAdOffer.adApplicationId = Util.getPackageNameFromFilePath(context, mFilePath.absolutePath)
                    }
                    openApkFile(context, mFilePath, mimeTypeFromUrl, mAdOffer)
                } catch (e: Exception) {
                    // 复制或打开安装包失败时不做处理
                }
            } else {
                if (DEBUG) {
                    Log.w("SspLibAA", "SspAdClickHelper.InnerDownloadCallback ->: download " + mAdOffer.adTitle + " failed")
                }
                // The failed entry is removed from DownloadManager and a long toast names the ad
                // title.
                downloadManager.remove(id)
                Toast.makeText(context.applicationContext,
                    context.getString(R.string.ssp_ad_download_failed_arg1, mAdOffer.adTitle), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Requests the gdt.qq download URL, fills the click-id macro from the JSON reply and continues
     * with the returned link; the request runs on the thread pool and the result is handled on the
     * main thread.
     */
    private class InnerRequesGDTUrltTask(private val url: String, val context: Context, val adOffer: SspAdOffer,
                                         val hasApplicationId: Boolean, val applicationId: String) : AsyncTask<Void, Any, GDTClickUrlResponse?>() {

        override fun doInBackground(vararg params: Void?): GDTClickUrlResponse? {
            val responseText: String
            try {
                // HTTP errors go through publishProgress only so they can be logged on the main
                // thread; the task then yields null and no download starts.
                responseText = SspHttpRequest.doGet(url)
            } catch (e: SspHttpRequestError) {
                publishProgress(e.errorCode, e.errorMessage)
                return null
            }

            if (TextUtils.isEmpty(responseText)) {
                if (DEBUG) {
                    Log.d("SspLibAA", "SspAdClickHelper.doInBackground -> onError responseText is null")
                }
                return null
            }

            // Empty text, unparseable JSON and an unsuccessful response all return null, which
            // onPostExecute ignores.
            val response = GDTClickUrlResponse.fromJsonString(responseText) ?: run {
                if (DEBUG) {
                    Log.d("SspLibAA", "SspAdClickHelper.doInBackground -> onError response is null")
                }
                return null
            }

            if (!response.succeeded) {
                if (DEBUG) {
                    Log.d("SspLibAA", "SspAdClickHelper.doInBackground -> onError fail")
                }
                return null
            }

            return response
        }


        override fun onProgressUpdate(vararg errorValues: Any?) {
            super.onProgressUpdate(*errorValues)
            // The two values come only from the publishProgress call above: error code first as
            // Int, message second as String.
            val errorCode = errorValues[0] as Int
            val errorMessage = errorValues[1] as String
            if (DEBUG) {
                Log.d("SspLibAA", "SspAdClickHelper.InnerRequestTask -> onError: $errorCode, \"$errorMessage\"")
            }
        }

        override fun onPostExecute(response: GDTClickUrlResponse?) {
            super.onPostExecute(response)

            response?.let {
                if (DEBUG) {
                    Log.d("SspLibAA", "SspAdClickHelper.InnerRequestTask -> onPostExecute: \"$it\"")
                }
                // The click id is stored before clickOffer so later macro replacement on this
                // offer can substitute it.
                if (!TextUtils.isEmpty(it.clickid)) {
                    adOffer.setUrlMacroMap("__APUS_CLICK_ID__", it.clickid)
                }

                if (!TextUtils.isEmpty(it.dstlink)) {
                    // An empty link ends the click here; the empty title makes clickOffer fall
                    // back to the ad title.
                    clickOffer(context, adOffer, hasApplicationId, it.dstlink, applicationId, "")
                }
            }
        }
    }

    /**
     * 页面预加载准备，目前仅限于网页点击类型的广告素材
     * 注意：需要在主线程中执行，因为改方法内部代码使用了WebView
     *
     * @param context android上下文对象
     * @param adOffer 广告Json数据解析后的映射对象
     * @return 表示是否执行准备工作
     */
    fun prepare(context: Context, adOffer: SspAdOffer): Boolean {
        if (DEBUG) {
            Log.d("SspLibAA", "SspAdClickHelper -> prepare")
        }

        // Only web-page offers without a deep link are preloaded, and the wrapper is kept on the
        // offer as webViewPreloadWrapper.
        if (canPrepare(adOffer)) {
            SspWebViewWrapper(context, null, null).apply {
                prepare(adOffer.adClickUrl)
                adOffer.webViewPreloadWrapper = this
            }
        } else {
            if (DEBUG) {
                Log.v("SspLibAA", "SspAdClickHelper -> prepare: do not need to prepare")
            }
            return false
        }
        return true
    }

    fun canPrepare(adOffer: SspAdOffer): Boolean {
        // Depends on determineClickType having set clickType beforehand.
        return adOffer.clickType == "web_page_without_deep_link"
    }

    /**
     * Priority is download URL, then a web click URL, then the deep link alone. Example: a blank
     * download URL, a click URL accepted by isWebUrl and a non-blank deep link give
     * web_page_with_deep_link; all three blank give unknown.
     */
    fun determineClickType(adOffer: SspAdOffer) {
        val adDownloadUrl = adOffer.adDownloadUrl
        val adClickUrl = adOffer.adClickUrl
        val adDeepLink = adOffer.adDeepLink

        if (!adDownloadUrl.isBlank()) {
            adOffer.clickType = if (adDeepLink.isBlank()) {
                "app_download_without_deep_link"
            } else {
                "app_download_with_deep_link"
            }
        } else if (!adClickUrl.isBlank() && SspWebViewWrapper.isWebUrl(adClickUrl)) {
            adOffer.clickType = if (adDeepLink.isBlank()) {
                "web_page_without_deep_link"
            } else {
                "web_page_with_deep_link"
            }
        } else {
            adOffer.clickType = if (adDeepLink.isBlank()) {
                "unknown"
            } else {
                "deep_link_only"
            }
        }
    }

    /**
     * True for both download types; onClick uses it to pick the download path when no deep link
     * was attempted.
     */
    fun isAppClickType(adOffer: SspAdOffer): Boolean {
        return adOffer.clickType == "app_download_with_deep_link" ||
            adOffer.clickType == "app_download_without_deep_link"
    }

    fun isWebClickType(adOffer: SspAdOffer): Boolean {
        return adOffer.clickType == "web_page_with_deep_link" ||
            adOffer.clickType == "web_page_without_deep_link"
    }

    /**
     * Reports the tap, tries the deep link first, then falls back by click type, and reports none
     * if nothing was attempted; goToDeepLink marks that some action was attempted, not only a deep
     * link.
     */
    fun onClick(context: Context, adOffer: SspAdOffer) {
        SspNewClickProp.onAdClicked(adOffer.adPlacementId)

        val applicationId = adOffer.adApplicationId
        // Macros are replaced on the raw links, so the links used below carry any click id stored
        // earlier on the offer.
        val downloadUrl = adOffer.replaceUrlMacro(adOffer.adDownloadUrl)
        val clickUrl = adOffer.replaceUrlMacro(adOffer.adClickUrl)
        val deepLink = adOffer.replaceUrlMacro(adOffer.adDeepLink)
        var goToDeepLink = false


        var matchSchemeName = ""
        var isInstallDeepLinkApp = ""

        if (!deepLink.isBlank()) {
            adOffer.onGotoDeepLink()
            // Web deep links go to an app only when applicationId names a package that can handle
            // them (packageOnly true); otherwise they open in the in-app web view, which still
            // counts as an attempt.
            if (SspWebViewWrapper.isWebUrl(deepLink)) {
                var intent: Intent? = null
                if (!applicationId.isBlank()) {
                    intent = resolveDeepLink(context, deepLink, applicationId, true)
                }
                if (intent != null) {
                    goToDeepLink = true
                    if (openPackageDeepLink(context, intent)) {
                        adOffer.onGotoDeepLinkSucceeded(false)
                        adOffer.onClickOperation("deep_link_app_http", true)
                    } else {
                        adOffer.onGotoDeepLinkFailed(false)
                        adOffer.onClickOperation("deep_link_app_http", false)
                    }
                } else {
                    goToDeepLink = true
                    SspWebViewActivity.start(context, deepLink, adOffer)
                    adOffer.onClickOperation("deep_link_web", false)
                }
            } else {
                // For a custom-scheme deep link, the comma-separated rule list from SspProp feeds
                // both the scheme label and the install status reported with the click.
                val taggedMatchingRule = SspProp.getDeepLinkSchemeAppNameMatch
                val taggedMatchingRuleArr = taggedMatchingRule.split(",")
                matchSchemeName = matchDeepLinkWithAppName(deepLink, taggedMatchingRuleArr)
                isInstallDeepLinkApp = getAppInstallStatus(context, applicationId, taggedMatchingRuleArr)
                // Without package restriction any handling app may be chosen; a null result leaves
                // goToDeepLink false so the click falls through to the click-type handling below.
                val intent = resolveDeepLink(context, deepLink, applicationId, false)
                if (intent == null) {
                    adOffer.onGotoDeepLinkFailed(false)
                } else {
                    // resolveDeepLink already set an explicit component, so this returns that
                    // component; getStartAppList uses it to describe what was launched.
                    val componentName = intent.resolveActivity(context.packageManager)
                    goToDeepLink = true
                    if (openPackageDeepLink(context, intent)) {
                        adOffer.onGotoDeepLinkSucceeded(false)
                        adOffer.onClickOperation("deep_link_app_package", matchSchemeName, isInstallDeepLinkApp, getStartAppList(context, intent, componentName, taggedMatchingRuleArr), true)
                    } else {
                        adOffer.onGotoDeepLinkFailed(false)
                        adOffer.onClickOperation("deep_link_app_package", matchSchemeName, isInstallDeepLinkApp, getStartAppList(context, intent, componentName, taggedMatchingRuleArr), false)
                    }
                }
            }
        }

        // Reached when there was no deep link, or a custom-scheme deep link found no handler.
        if (!goToDeepLink) {
            if (isAppClickType(adOffer)) {
                val hasApplicationId = !applicationId.isBlank()
                // An installed target app is opened directly instead of downloading again; URLs
                // containing gdt.qq first go through InnerRequesGDTUrltTask, which calls
                // clickOffer later with the returned link.
                if (hasApplicationId && AppUtils.isInstalled(context, applicationId)) {
                    adOffer.onClickOperation("open_app", matchSchemeName, isInstallDeepLinkApp, "", openApp(context, applicationId))
                } else if (downloadUrl.contains("gdt.qq")) {
                    InnerRequesGDTUrltTask(downloadUrl, context, adOffer, hasApplicationId, applicationId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else {
                    clickOffer(context, adOffer, hasApplicationId, downloadUrl, applicationId, "")
                }
                goToDeepLink = true
            } else if (isWebClickType(adOffer)) {
                if (DEBUG) {
                    Log.d("SspLibAA", "SspAdClickHelper -> onClick, CLICK_TYPE_WEB: $clickUrl")
                }
                goToDeepLink = true
                SspWebViewActivity.start(context, clickUrl, adOffer)
                adOffer.onClickOperation("web", matchSchemeName, isInstallDeepLinkApp, "", true)
            }
        }

        // True only when no deep link was attempted and the type is neither app nor web, e.g.
        // unknown, or deep_link_only whose custom-scheme link had no handler.
        if (!goToDeepLink) {
            if (DEBUG) {
                Log.w("SspLibAA", "SspAdClickHelper -> onClick: nothing to do")
                Toast.makeText(context, "Nothing to do", Toast.LENGTH_LONG).show()
            }
            adOffer.onClickOperation("none", matchSchemeName, isInstallDeepLinkApp, "", false)
        }
    }


    /**
     * Stops the two-second poll by shutting down the executor and drops pending progress messages;
     * the next observer supplies a new executor.
     */
    private fun release() {
        executorService?.shutdownNow()
        downLoadHandler?.let {
            it.removeCallbacksAndMessages(null)
        }
    }

    private fun registerContentObserver(context: Context) {
        try {
            val resolver = context.contentResolver
            // mDownloadChangeObserver must be set first, as performRealDownload does; any failure,
            // including from the !! check, is only logged.
            resolver.registerContentObserver(Uri.parse(DOWNLOAD_URI), false, mDownloadChangeObserver!!)
        } catch (e: Exception) {
            if (DEBUG) {
                Log.d("SspLibAA", ": registerContentObserver Exception", e)
            }
        }
    }

    private fun unRegisterContentObserver(context: Context) {
        try {
            val resolver = context.contentResolver
            // Called from the completion listener; an exception here, for example for an observer
            // that was never registered, is only logged.
            resolver.unregisterContentObserver(mDownloadChangeObserver!!)
        } catch (e: Exception) {
            if (DEBUG) {
                Log.d("SspLibAA", ": registerContentObserver Exception", e)
            }
        }
    }

    /**
     * Runs on the executor thread; it only queries and hands the numbers to the main-thread
     * handler, which does the UI work.
     */
    private fun updateProgress() {
        val progress = getBytesAndStatus(downloadId)
        downLoadHandler?.sendMessage(
            downLoadHandler!!.obtainMessage(
                HANDLE_DOWNLOAD,
                progress[0],
                progress[1],
                progress[2]
            )
        )
    }

    // 定时查询并刷新下载进度
    private class ProgressRunnable() : Runnable {
        override fun run() {
            updateProgress()
        }
    }

    /**
     * 通过query查询下载的相关信息
     */
    private fun getBytesAndStatus(downloadId: Long): IntArray {
        // The default -1 sizes mean no row was found, which handleMessage skips; the status then
        // stays 0.
        val bytesAndStatus = intArrayOf(-1, -1, 0)
        var cursor: Cursor? = null
        try {
            // Uses the app-level context because this runs on the polling thread with no caller
            // context.
            cursor = (AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query().setFilterById(downloadId))
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            }
        } finally {
            cursor?.close()
        }

        return bytesAndStatus
    }

    /**
     * Builds the notification icon: the ad's main image scaled to a 35dp square, or the bundled
     * download icon when the offer has no main image URL.
     */
    private class InnerAsyncTask(val adOffer: SspAdOffer, val downloadId: Long) : AsyncTask<Void, Unit, Bitmap?>() {
        override fun doInBackground(vararg voids: Void?): Bitmap {
            val context = AppContext.getContext()
            val bitmap: Bitmap
            if (adOffer.getAdMainImageUrl().isBlank()) {
                bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ssp_download_icon)
            } else {
                val width = Util.dip2px(context, 35f)
                bitmap = ImageLoaderHelper.getImageBitmap(context, adOffer, width, width)
            }
            return bitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            // The notification is started only once a bitmap is available.
            if (bitmap != null) {
                NotificationHelper.startDownload(adOffer.adTitle, bitmap)
            }
        }
    }

    /**
     * 打开web特殊的DeepLink
     */
    internal fun openWebDeepLink(context: Context, deepLink: String, adOffer: SspAdOffer?): Boolean {
        // Used for deep links met inside the web view; unlike the web-link branch of onClick it
        // allows a fallback to any handling app, and it passes true to the offer callbacks where
        // onClick passes false.
        val intent = resolveDeepLink(context, deepLink, adOffer?.adApplicationId, false)
        if (intent != null && openPackageDeepLink(context, intent)) {
            adOffer?.onGotoDeepLinkSucceeded(true)
            return true
        } else {
            adOffer?.onGotoDeepLinkFailed(true)
        }
        return false
    }

    /**
     * Builds an ACTION_VIEW intent and makes it explicit, preferring the named package; if that
     * cannot handle the link, packageOnly true gives null, while false falls back to the activity
     * the system would pick, or null if there is none.
     */
    private fun resolveDeepLink(context: Context, deepLink: String, applicationId: String?, packageOnly: Boolean): Intent? {
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(deepLink)
        }

        // A copy is made so the generic intent stays free of a package for the fallback.
        val appIntent = if (!applicationId.isNullOrBlank()) Intent(intent).setPackage(applicationId) else null
        val packageManager = context.packageManager

        val componentName = appIntent?.resolveActivity(packageManager)

        return if (componentName != null) {
            appIntent!!.setComponent(componentName)
        } else if (!packageOnly) {
            intent.resolveActivity(packageManager)?.let { intent.setComponent(it) }
        } else {
            null
        }
    }

    /**
     * 打开App的DeepLink
     */
    private fun openPackageDeepLink(context: Context, intent: Intent): Boolean {
        // NEW_TASK is needed because context may be an application context; any start failure is
        // reported as false.
        intent.run { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }

        try {
            context.startActivity(intent)
            return true
        } catch (tr: Exception) {
            if (DEBUG) {
                Log.w("SspLibAA", "SspAdClickHelper -> openDeepLink: unknown error (" + tr.javaClass.simpleName + ", " + tr.message + ')')
            }
        }
        return false
    }


    /**
     * DeepLink 拉起的目的逻辑判断
     */
    private fun matchDeepLinkWithAppName(deepLink: String, taggedMatchingRuleArr: List<String>): String {
        // Labels the deep link by its scheme: empty_scheme when there is none, otherwise the third
        // field of the first rule entry that contains the scheme as a substring and splits on ':'
        // into exactly three parts. Example: scheme foo and entry foo:bar:Baz give Baz; no match
        // or a parse error gives unknown.
        try {
            val scheme = Uri.parse(deepLink).scheme
            if (scheme.isNullOrBlank()) {
                return "empty_scheme"
            }
            for (i in taggedMatchingRuleArr) {
                if (i.contains(scheme)) {
                    val split = i.split(":")
                    if (split.size == 3) {
                        return split[2]
                    }
                }
            }
        } catch (e: Exception) {
            if (DEBUG) {
                Log.d("SspLibAA", "Exception: $e")
            }
        }
        return "unknown"
    }

    /**
     * 点击时startActivity可能拉起的应用列表
     */
    private fun getStartAppList(context: Context, intent: Intent, componentName: ComponentName, taggedMatchingRuleArr: List<String>): String {

        //优先判断拉起的Activity包名是否命中匹配规则
        taggedMatchingRuleArr.forEach {
            // Any rule entry containing the launched package name, even as a substring,
            // short-circuits to OK.
            if (it.contains(componentName.packageName)) {
                return "OK"
            }
        }

        val packageManager = context.packageManager
        // Otherwise lists every package with a default activity for the intent; if the launched
        // package is among them its name is returned, else the whole list in toString form such as
        // [a, b], or [] when empty.
        val activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        var openApp = ArrayList<String>()
        activities?.forEach {
            if (!it.activityInfo.packageName.isNullOrBlank()) {
                openApp.add(it.activityInfo.packageName)
            }
        }

        if (openApp.contains(componentName.packageName)) {
            return componentName.packageName
        }
        return openApp.toString()
    }

    /**
     * 应用已安装的判断
     */
    private fun getAppInstallStatus(context: Context, applicationId: String, taggedMatchingRuleArr: List<String>): String {
        // Returns yes when the app is installed and its id equals a whole rule entry, others when
        // it is installed but not listed, and no when it is not installed or the check throws.
        try {
            if (AppUtils.isInstalled(context, applicationId)) {
                if (taggedMatchingRuleArr.contains(applicationId)) {
                    return "yes"
                }
                return "others"
            }
        } catch (e: Exception) {
            if (DEBUG) {
                Log.d("SspLibAA", "Exception: $e")
            }
        }
        return "no"
    }

    /**
     * 点击后的逻辑
     */
    fun clickOffer(context: Context, adOffer: SspAdOffer, hasApplicationId: Boolean, downloadUrl: String, applicationId: String, downloadTitle: String) {
        // Reports a download click, then either opens a cached APK or starts a download,
        // optionally after a confirmation dialog.
        var downloadTitle: String = downloadTitle

        adOffer.onClickOperation("download", true)

        // The extension comes from the URL only; a URL without one gives an empty extension and a
        // null MIME type, which openApkFile replaces with the APK type.
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        val filePath = generateFilePath(context, applicationId, fileExtension)

        downloadTitle = if (downloadTitle.isBlank()) adOffer.adTitle else downloadTitle

        // A cached file is only reused when it is named after the application id; without one,
        // generateFilePath picks a random name that cannot match an earlier file.
        if (hasApplicationId && filePath.exists()) {
            openApkFile(context, filePath, mimeType, adOffer)
        } else {
            if (DEBUG) {
                Log.i("SspLibAA", "SspAdClickHelper ->onClick: downloading...")
            }
            if (!adOffer.isDownloading()) {
                // The dialog needs a live Activity from ActivityLifeCycleManager; if none is
                // tracked, the download starts without confirmation, and the return stops the
                // download from starting before the user confirms.
                if (isDoubleCheckPopupEnable(adOffer.mPositionId)) {
                    val activity = ActivityLifeCycleManager.getInstance().weakReferenceActivity.get()
                    if (activity != null) {
                        val dialog = DownloadDoubleCheckDialog(activity, R.style.interstitial_dialog, adOffer.adTitle)
                        dialog.setIDownLoadPopListener(object : DownloadDoubleCheckDialog.IDownLoadPopListener {
                            override fun onAdClick() {
                                dialog.dismiss()
                                performRealDownload(context, adOffer, downloadUrl, downloadTitle, filePath, mimeType)
                            }

                            override fun onAdClose() {
                                dialog.dismiss()
                            }
                        })
                        dialog.show()
                        CommonProxy.logEvent("HaiChuan", "download_confirm")
                        return
                    }
                }

                performRealDownload(context, adOffer, downloadUrl, downloadTitle, filePath, mimeType)
            } else {
                Toast.makeText(context, "应用正在下载...", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The global switch enables the dialog for every position; otherwise the per-position setting
     * decides.
     */
    private fun isDoubleCheckPopupEnable(positionId: String): Boolean {
        if (SspProp.getDownLoadDoubleCheckPopEnable) {
            return true
        }
        return SspProp.getDownLoadPositionPopEnable(positionId)
    }

    /**
     * Builds the target path under the external cache in ssp/pkgs, named after the application id
     * or a random UUID; for example id com.example.app with extension apk gives
     * ssp/pkgs/com.example.app.apk.
     */
    private fun generateFilePath(context: Context, baseName: String?, fileExtension: String): File {
        // For this one device brand the first external cache dir from ContextCompat is used
        // instead of externalCacheDir.
        val rootPath = if (Build.BRAND.lowercase(Locale.getDefault()) == "huawei") {
            File(ContextCompat.getExternalCacheDirs(context)[0], "ssp")
        } else {
            File(context.externalCacheDir, "ssp")
        }
        // A plain file named ssp would block mkdirs below, so it is deleted first.
        if (rootPath.exists() && !rootPath.isDirectory) {
            rootPath.delete()
        }
        val filePathDir = File(rootPath, "pkgs")
        if (!filePathDir.exists()) filePathDir.mkdirs()
        val fileName = if (baseName.isNullOrBlank()) UUID.randomUUID().toString() else baseName
        val fullName = if (fileExtension.isBlank()) "$fileName" else "$fileName.$fileExtension"
        val file = File(filePathDir, fullName)
        // The name must not leave pkgs: an id such as a/b, or one containing .., resolves to
        // another parent and is replaced by a random UUID name, so no cached file will match it.
        if (isInsideDir(filePathDir, file)) {
            return file
        }
        val randomName = UUID.randomUUID().toString()
        return File(filePathDir, if (fileExtension.isBlank()) randomName else "$randomName.$fileExtension")
    }

    /**
     * Compares canonical paths, so symlinks and .. segments are resolved first; any I/O error
     * counts as outside.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        return try {
            file.canonicalFile.parentFile == dir.canonicalFile
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 打开apk执行安装
     */
    private fun openApkFile(context: Context, filePath: File, mimeType: String?, adOffer: SspAdOffer) {
        // Launches the system installer for the file and starts timing the install; any start
        // failure is only logged and skips the install callbacks.
        if (DEBUG) {
            Log.d("SspLibAA", "SspAdClickHelper -> openApkFile: $filePath")
        }

        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, SspSdk.getFileProviderAuthority(), filePath)
        } else {
            Uri.fromFile(filePath)
        }

        try {
            context.startActivity(Intent().run {
                action = Intent.ACTION_VIEW
                // A missing or generic binary type is replaced by the type MimeTypeMap gives for
                // apk so the installer matches the intent.
                setDataAndType(uri, if (mimeType.isNullOrBlank() || mimeType == "application/octet-stream") {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk")
                } else mimeType)
                // Lets the installer read the content URI through this grant.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                this
            })

            adOffer.onInstallStart()
            val clickTime = System.currentTimeMillis()
            // Install time is only tracked when the package name is known, which
            // InnerDownloadCallback tries to fill from the APK.
            if (!adOffer.adApplicationId.isBlank()) {
                SspAppInstallReceiver.addInstallCallback(adOffer.adApplicationId) {
                    val installTime = (System.currentTimeMillis() - clickTime) / 1000
                    adOffer.onInstallFinished(installTime)
                }
            }
        } catch (tr: Exception) {
            if (DEBUG) {
                Log.w("SspLibAA", "SspAdClickHelper -> openApkFile: unknown error (" + tr.javaClass.simpleName + ", " + tr.message + ')')
            }
        }
    }

    /**
     * Starts the package's launcher activity; false when the id is blank, the app has no launch
     * intent, or starting throws.
     */
    private fun openApp(context: Context, applicationId: String): Boolean {
        if (applicationId.isBlank()) {
            return false
        }

        context.getPackageManager().getLaunchIntentForPackage(applicationId)?.let {
            it.run { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            try {
                context.startActivity(it)
                return true
            } catch (tr: Exception) {
                if (DEBUG) {
                    Log.w("SspLibAA", "SspAdClickHelper -> openApp: unknown error (" + tr.javaClass.simpleName + ", " + tr.message + ')')
                }
            }
        }
        return false
    }
}
