/*
 * Shows a popup menu for one material, opened from a detail page. The owner gets Delete and Report
 * and anyone else gets only Report. Delete goes through a confirmation dialog, then a loading
 * dialog while the repository deletes the material. On success it posts event code 9 with the id
 * and finishes the activity. The menu position is mapped back to an action by the same owner flag
 * that built the list.
 */
package quanodor

import android.util.Log
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.store.StoreManager
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import com.fennomex.camera.lite.views.MenuPopupWindowView
import defPackage.ConfirmDialog
import defPackage.MaterialReportActivity

class MaterialMoreMenu(
        val activity: FragmentActivity,
        val materialId: Long,
        private val owner: Boolean
) : MenuPopupWindowView.OnMenuClickListener {

    companion object {
        private val DEBUG = false
        private var TAG = "SolidStoreUgcOperation"
    }

    private var menuWindow: PopupWindow? = null
    private var deleteDialog: ConfirmDialog? = null
    private var loadingDialog: LoadingDialog? = null
    private var deleteRequestId: Long = -1

    fun showMenu(anchor: View) {
        val resId: IntArray
        val iconResId:IntArray
        // Labels and icons are matched by index, so both arrays must keep the same order and
        // length.
        if (owner) {
             resId = intArrayOf(R.string.edit_delete, R.string.ugc_resource_report_entry)
            iconResId = intArrayOf(R.drawable.square_moment_delete_icon, R.drawable.square_moment_report_icon)
        } else {
            resId = intArrayOf(R.string.ugc_resource_report_entry)
            iconResId = intArrayOf(R.drawable.square_moment_report_icon)
        }
        menuWindow = MenuPopupWindowView.builderFor(anchor).itemIcons(iconResId).items(resId).direction(6).listener(this).show()
        if (DEBUG) {
            Log.i(TAG, "onMoreClick: show menu window")
        }
    }

    override fun onMenuItemClick(position: Int) {
        if (DEBUG) {
            Log.i(TAG, "onClickMenu() called with: position = [$position]")
        }
        menuWindow?.dismiss()
        // For the owner, position 0 is Delete; every other case, including the owner's position 1
        // and position 0 for others, opens the report screen.
        if (owner && position == 0) {
            deleteDialog = ConfirmDialog.create(activity,
                    activity.resources.getString(R.string.edit_delete),
                    activity.resources.getString(R.string.store_material_delete_warning_dialog_title),
                    8,
                    activity.resources.getString(R.string.cancel),
                    activity.resources.getString(R.string.confirm),
                    true,
                    true
            )

            // Confirming starts the delete before the dialog is dismissed; cancelling only
            // dismisses it.
            deleteDialog!!.listener = object : ConfirmDialog.Listener {
                override fun onConfirm(itemCheckStates: Int) {
                    deleteMaterial(materialId)
                    deleteDialog?.dismiss()
                }

                override fun onCancel(resId: Int) {
                    deleteDialog?.dismiss()
                }
            }
            deleteDialog!!.isCancelable = true
            deleteDialog!!.show(activity.supportFragmentManager, null)
        } else {
            StoreManager.getStatistics().logFive("report_btn", "store_asset_detail_page", "", "", materialId.toString())
            MaterialReportActivity.launch(activity, materialId, "store_asset_detail_page")
        }
    }

    fun deleteMaterial(id: Long) {
        if (DEBUG) {
            Log.i(TAG, "dealDeleteMoment() called with: artifactId = [$id]")
        }
        val message = activity.resources.getString(R.string.deleting)
        showLoading(message)

        // A bean made from the id alone is enough for the repository delete call.
        val bean = MaterialBean(id)
        deleteRequestId = MaterialRepository.getInstance().deleteMaterial(bean, object : ApiCallback.Callback2<Boolean> {
            override fun onSuccess(data: Boolean?) {
                onDeleteSuccess(data as Boolean)
            }

            override fun onError(errCode: Int, errMsg: String?) {
                // The failure toast uses the application context and shows even when the activity
                // is finishing; the loading dialog is then left as it is.
                ToastUtils2.show(activity.applicationContext, R.string.square_user_delete_ret_tip_failed)
                if (activity.isFinishing || activity.isDestroyed) return
                if (DEBUG) {
                    Log.i(TAG, "onFail() called with: errCode = [$errCode], errMsg = [$errMsg], id = [$id}")
                }
                hideLoading()
            }

            private fun onDeleteSuccess(data: Boolean) {
                ToastUtils2.show(activity.applicationContext, R.string.square_user_delete_ret_tip_succeed)
                if (activity.isFinishing || activity.isDestroyed) return
                if (DEBUG) {
                    Log.i(TAG, "onFinish: delete: $data ,id: $id")
                }
                hideLoading()
                // The event is posted only while the activity is alive, and the page then closes
                // itself.
                EventBusUtils.post(EventBusUtils.EventMessage<Any?>(9, id))
                activity.finish()
            }
        })
    }

    private fun showLoading(message: String) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity)
        }
        // A dialog that is already showing keeps its current message, so repeated calls do not
        // stack dialogs.
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.setMessage(message)
            DialogUtils.show(
                    loadingDialog
            )
        }
    }

    private fun hideLoading() {
        if (loadingDialog?.isShowing == true) {
            DialogUtils.dismiss(loadingDialog)
            // The instance is dropped after dismissal, so the next showLoading builds a new
            // dialog.
            loadingDialog = null
        }
    }
}
