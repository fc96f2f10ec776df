/*
 * Shows a bottom-anchored, full-width dialog offering three wallpaper targets: lock screen,
 * wallpaper, or both. Each option dismisses the dialog and then invokes the matching callback that
 * the host assigned. The overridden show adds the fragment only when it is not already attached,
 * and logs a page event after committing.
 */
package quanodor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.ptu.photoeditor.R
import com.fennomex.camera.lite.statistics.StatisticsEvents

class SetWallpaperDialog : DialogFragment() {

    var wallpaperCallback: (() -> Unit)? = null
    var lockScreenCallback: (() -> Unit)? = null
    var bothCallback: (() -> Unit)? = null

    /**
     * Window attributes are adjusted here, after the dialog exists, so that the width, height and
     * bottom gravity apply to its window.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            val attr = it.attributes
            if (attr != null) {
                attr.width = WindowManager.LayoutParams.MATCH_PARENT
                attr.height = WindowManager.LayoutParams.WRAP_CONTENT
                attr.gravity = Gravity.BOTTOM
                // Reassigning the attributes object is what pushes the changed values to the
                // window.
                it.attributes = attr
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_set_wallpaper, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(com.fennomex.camera.lite.R.id.tv_set_lock_screen).setOnClickListener {
            dismissAllowingStateLoss()
            lockScreenCallback?.invoke()
        }
        view.findViewById<TextView>(com.fennomex.camera.lite.R.id.tv_set_as_wallpaper).setOnClickListener {
            dismissAllowingStateLoss()
            wallpaperCallback?.invoke()
        }
        view.findViewById<TextView>(com.fennomex.camera.lite.R.id.tv_set_both).setOnClickListener {
            dismissAllowingStateLoss()
            bothCallback?.invoke()
        }
    }

    /**
     * If the fragment is already attached, a repeated call returns early, so the dialog is never
     * added twice.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (isAdded) {
            return
        }
        manager.beginTransaction().run {
            add(this@SetWallpaperDialog, tag)
            // Allowing state loss lets the add succeed even after the host's state has been saved,
            // instead of throwing.
            commitAllowingStateLoss()
        }

        // The event is recorded only after a transaction is committed, not on the early return.
        StatisticsEvents.trackSimpleEvent("pg_setbg")
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
