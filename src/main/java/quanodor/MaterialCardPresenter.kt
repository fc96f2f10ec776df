/*
 * Handles the actions on a material card: applying, reporting, sharing, liking and deleting it,
 * for the activity and page name given at construction. A like needs a login: without one the
 * choice is parked in pendingLike and the login dialog opened, and resumePendingLike must be
 * called afterwards to settle it. Each sent like is kept in mLikedState by id until its
 * LikeCallback answers. Results reach the screen through view2, when it is an ItemStateListener,
 * and through event-bus messages.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.util.Log
import android.util.LongSparseArray
import bolts.Task
import com.belsaren.quanodor.free.store.database.SolidStoreRepository
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.free.CameraApp as GlobalApp
import com.fennomex.camera.lite.square.R
import com.fennomex.camera.lite.square.SquareManager
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.ItemStateListener
import defPackage.LoginDialogActivity
import defPackage.MaterialReportActivity
import defPackage.SnsShareActivity

class MaterialCardPresenter(mActivity: Activity?, mPageName: String) : BasePresenter2(), MaterialOperation {
    private var activity: Activity? = null
    private var pageName = ""
    private val tag = "MaterialCardPresent"
    private var debug = false

    // The first is the id, and the second is the like state.
    private val mLikedState: LongSparseArray<Boolean> = LongSparseArray()
    /**
     * Holds one like made while logged out, with state 1, until resumePendingLike clears it; a
     * newer attempt overwrites it.
     */
    private var pendingLike: LikeState<Long, Boolean>? = null

    init {
        this.activity = mActivity
        this.pageName = mPageName
    }

    override fun openTopic(context: Context, topicId: String?, topicName: String?) {
        SquareManager.getNavigator().openTopic(context as Activity, topicId, topicName)
    }

    override fun useMaterial(context: Context, materialBean: MaterialBean) {
        // On the main thread the repository lookup in prepareMaterial moves to a Bolts background
        // task; on any other thread it runs in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task.callInBackground {
                prepareMaterial(context, materialBean.toMaterialInfo(), pageName)
            }
        } else {
            prepareMaterial(context, materialBean.toMaterialInfo(), pageName)
        }
    }

    override fun reportMaterial(context: Context, materialBean: MaterialBean) {
        MaterialReportActivity.launch(context, materialBean.getTimestamp(), pageName)
    }

    override fun shareMaterial(context: Context, materialBean: MaterialBean) {
        // The share carries the material timestamp as an extra argument, the banner as its image,
        // a fixed target package, and the app description and share link joined by a space.
        SnsShareActivity.Builder.create(pageName)
                .setExtraArg2(materialBean.getTimestamp().toString())
                .setImagePath(materialBean.bannerUrl)
                .setTargetPackage("com.whatsapp")
                .setTextConformPackage(SquareConfig.getAppDescription(context) + " " + SquareConfig.getShareLink())
                .startActivity(context)
    }

    private fun prepareMaterial(context: Context, materialInfo: MaterialInfo, pageName: String) {
        val material = SolidStoreRepository.findMaterial(GlobalApp.getGlobalContext(), materialInfo.id)
        // A stored copy counts only if its local path is non-empty; then the applier is given that
        // path with the info marked local.
        if (material?.localPath != null && material.localPath?.isNotEmpty() == true) {
            materialInfo.isLocal = true
            materialInfo.localPath = material.localPath
        }
        MaterialApplier.applyMaterial(context, materialInfo, pageName)
    }

    override fun isLoggedIn(context: Context?): Boolean {
        return AccountUtils.isLoggedIn(context!!.getApplicationContext())
    }

    override fun cancel() {}

    override fun likeMaterial(materialBean: MaterialBean, isLike: Boolean) {
        // A like made while logged out sends no request; it is parked and the login dialog opens
        // with request code 20001.
        if (!AccountUtils.isLoggedIn(activity!!.applicationContext)) {
            pendingLike = LikeState(1, materialBean.materialId, isLike)
            requireLogin("like")
            if (debug) Log.d(tag, "likeMaterial:loginAccount")
            return
        }
        // An id already present has a request in flight, so a repeated tap is dropped until
        // LikeCallback removes it.
        if (mLikedState.indexOfKey(materialBean.materialId.toLong()) >= 0) {
            if (debug) Log.d(tag, "likeMaterial:mLikedState.indexOfKey(materialBean.id) >= 0")
            return
        }
        mLikedState.put(materialBean.materialId.toLong(), isLike)
        MaterialRepository.getInstance().queryLikeCount(materialBean, isLike, LikeCallback(
            materialBean.materialId.toLong()
        ))
    }

    private fun requireLogin(actionNeedLogin: String) {
        LoginDialogActivity.start(activity, 20001, actionNeedLogin)
    }

    fun resumePendingLike(isIgnoreLoginResult: Boolean) {
        val like = pendingLike
        // Only a parked like with state 1, after a login result that is not ignored, reaches the
        // view, which is told the opposite choice (a parked true is shown as false); the parked
        // like is always dropped.
        if (like != null && like.state == 1 && !isIgnoreLoginResult) {
            val id = like.id
            val isPendingLike = like.like
            val listener: ItemStateListener? = view2 as? ItemStateListener
            listener?.updateLikeState(id, !isPendingLike, false)
        }
        pendingLike = null
    }


    override fun deleteMaterial(materialBean: MaterialBean) {
        val listener: ItemStateListener? = view2 as? ItemStateListener
        listener?.showDeleteLoading()
        MaterialRepository.getInstance().deleteMaterial(materialBean, object : ApiCallback.Callback2<Boolean> {
            override fun onSuccess(data: Boolean?) {
                handleDeleteSuccess(data!!)
            }

            override fun onError(errCode: Int, errMsg: String?) {
                ToastUtils2.show(activity!!.applicationContext, R.string.square_user_delete_ret_tip_failed)
                // When the activity is finishing or destroyed, the callback returns before hiding
                // the loading state.
                if (activity!!.isFinishing || activity!!.isDestroyed) return
                val listener: ItemStateListener? = view2 as? ItemStateListener
                listener?.hideDeleteLoading()
            }

            private fun handleDeleteSuccess(data: Boolean) {
                // Event code 9 with the deleted id is posted before the activity check, so it goes
                // out even when the screen is gone.
                EventBusUtils.post(EventBusUtils.EventMessage<Any?>(9, materialBean.materialId))
                ToastUtils2.show(GlobalApp.getGlobalContext(), R.string.square_user_delete_ret_tip_succeed)
                if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) return
                StoreTopicRepository2.clearStoreCache(activity!!, materialBean.classifyOne.toInt(),
                        materialBean.classifyTwo.toInt(), materialBean.topicId.toString())
                val listener: ItemStateListener? = view2 as? ItemStateListener
                listener?.hideDeleteLoading()
            }
        })
    }

    /**
     * Answers one like request and in either outcome removes its id from mLikedState, so that
     * material can be liked again.
     */
    inner class LikeCallback(private val mMaterialId: Long) : ApiCallback.Callback2<Boolean> {

        override fun onSuccess(data: Boolean?) {
            onLikeSuccess(data as Boolean)
        }

        override fun onError(errCode: Int, errMsg: String?) {
            onLikeFail(errCode, errMsg)
        }

        private fun onLikeFail(errCode: Int, errMsg: String?) {
            if (debug) Log.d(tag, "likeMaterial:onFail errMsg = $errCode -- errMsg = $errMsg")
            val likeState = mLikedState.get(mMaterialId)
            mLikedState.remove(mMaterialId)
            val listener: ItemStateListener? = view2 as? ItemStateListener
            // The view is told the reverse of the requested state; a failed like of true shows the
            // material as not liked.
            listener?.updateLikeState(mMaterialId, !likeState!!, false)
        }

        private fun onLikeSuccess(data: Boolean) {
            if (debug) Log.d(tag, "likeMaterial:onSuccess isLike = $data")
            // Event code 8 carries the id and the returned state as 1 for true or 0 for false.
            EventBusUtils.post(EventBusUtils.EventMessage<Any?>(8, arrayOf(mMaterialId, (if (data) 1 else 0).toLong())));
            mLikedState.remove(mMaterialId)
        }
    }
}
