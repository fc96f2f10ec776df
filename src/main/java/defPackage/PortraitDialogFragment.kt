/*
 * Shows a centred dialog from the dialog_portrait layout, which closes when its next button is
 * tapped. Once the activity exists, the window is sized to the screen width minus a margin, and
 * the height is derived from the artwork ratio.
 */
package defPackage

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.ptu.photoeditor.R
import quanodor.ScreenUtils

class PortraitDialogFragment : DialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnNext = view.findViewById<Button>(com.fennomex.camera.lite.R.id.btn_next)
        btnNext.setOnClickListener { dismiss() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_portrait, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val window = dialog?.window
        // Without a window there is nothing to size, so the dialog is dismissed, allowing state
        // loss in case the state has already been saved.
        if (window == null) {
            dismissAllowingStateLoss()
            return
        }

        window.attributes?.apply {
            val margin = 54f
            // Screen width minus 54dp on each side. At 1080 px wide and 3 px per dp that is 1080 -
            // 324 = 756 px, which gives a height of 683 × 756 / 524 ≈ 985 px.
            val dialogWidth = ScreenUtils.getScreenWidth(activity as Context) - ScreenUtils.dp2px(requireContext(), margin) * 2f
            width = dialogWidth.toInt()
            // Keep the 524:683 aspect ratio of the dialog artwork
            height = (683 * dialogWidth / 524).toInt()

            gravity = Gravity.CENTER

            // The edited attributes are assigned back to the window so the new size and gravity
            // take effect; the transparent background leaves only the inflated layout visible.
            window.attributes = this
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
