/*
 * Inflates item_feed_card into itself. On bind, it wraps that inflated child in a
 * MaterialCardViewHolder, which fills the child from a MaterialBean. The setters store the source,
 * container, operation and feed position that bind passes on, so they must be called before bind.
 */
package quanodor

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.ptu.photoeditor.R

/**
 * A material card of the home feed (item_feed_card, bound as MaterialCardViewHolder binds it): taps
 * go to the page's MaterialOperation set with setPresent.
 */
class FeedCardView(context: Context) : FrameLayout(context) {
    private var fromSource = ""
    private var container = ""
    private var operation: MaterialOperation? = null
    private var position = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.item_feed_card, this, true)
    }

    fun setFromSource(fromSource: String) { this.fromSource = fromSource }

    fun setContainer(container: String) { this.container = container }

    fun setPresent(operation: MaterialOperation?) { this.operation = operation }

    fun setPosition(position: Int) { this.position = position }

    fun bind(bean: MaterialBean) {
        // Without an operation set through setPresent, bind does nothing and the card keeps
        // whatever its views already showed.
        val operation = operation ?: return
        MaterialCardViewHolder(getChildAt(0), operation).apply {
            setReportScene(fromSource, container)
            feedIndex = position
        }.bindData(bean)
    }
}
