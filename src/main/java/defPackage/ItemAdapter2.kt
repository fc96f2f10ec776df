package defPackage

import android.view.View
import android.view.ViewGroup

/** What a SliderFigureView asks of its host: each page's view, and the taps and page changes. */
interface ItemAdapter2 {
    fun createView(item: Any, container: ViewGroup): View
    fun onItemClick(position: Int, item: Any)
    fun onItemSelected(position: Int, item: Any)
}
