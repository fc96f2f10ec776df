package defPackage

import android.view.View

/**
 * GuideBannerAdapter passes adapterPosition, which may be NO_POSITION; check before use.
 */
interface OnItemClickListener {
    /**
     * Callback invoked when a view is clicked.
     * @param view the view that is clicked.
     * @param position the position of that view in the adapter.
     */
    fun onItemClick(view: View, position: Int)
}
