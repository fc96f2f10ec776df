/*
 * Row holder that exposes the portrait ImageView; it is nullable, so it stays null in a layout
 * without that id.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter

class UserPortraitViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {

    val portraitView: ImageView? = itemView.findViewById(R.id.civ_user_portrait)
}
