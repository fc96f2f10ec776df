/*
 * Lists the background and character entries of an editing screen and turns taps into numbered
 * actions for an OnItemClickListener. Each OperationBean carries its own isSelected flag, and
 * selectedPosition remembers which index holds it. deselectItem therefore clears the old flag
 * before a new one is set, whether the change comes from a tap in bindItem or from a selectLayer
 * call. OperationViewHolder.bind draws each row by bean.type and receives the first item's element
 * to decide the replace label. The listener gets 0, 1 or 2 as the action.
 */
package quanodor

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import common.ui.widget.RoundCardLayout
import com.ptu.photoeditor.R
import com.fennomex.camera.lite.sticker.layer.ILayer

class OperationSimplifyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the bean last marked selected, or -1 when none; it is not reset by setItems, and
     * deselectItem's range check covers a shorter new list.
     */
    private var selectedPosition = -1
    private var items: List<OperationBean>? = null
    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(group, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder only returns OperationViewHolder.
        bindItem(holder as OperationViewHolder, position)
    }

    fun setItems(items: List<OperationBean>?) {
        this.items = items
        // A whole-list refresh is used because the new list may differ in size and order.
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    private fun deselectItem(position: Int) {
        val itemCount = itemCount
        // Out-of-range positions, including -1, are ignored, so this can be called before anything
        // was selected.
        if (position >= 0 && itemCount > position) {
            items?.let {
                it[position].isSelected = false
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Moves the selection to the entry for the given target. An element selects index 0, the same
     * item whose element bindItem reads. A layer selects the first bean whose layer equals it.
     */
    fun selectLayer(layer: ILayer?, element: BackgroundLayerElement?) {
        deselectItem(selectedPosition)
        // With both arguments null, the old flag is cleared and nothing new is flagged.
        if ((layer == null && element == null)) {
            return
        }
        if (element != null) {
            selectedPosition = 0
        } else if (layer != null) {
            // 角色
            items?.let {
                // Linear search by equality: for a layer held at index 2, selectedPosition becomes
                // 2 and that bean is flagged below.
                for (index in 0 until itemCount) {
                    if (it[index].layer == layer) {
                        selectedPosition = index
                        break
                    }
                }
            }
        }
        // getOrNull keeps a -1 index from throwing.
        items?.getOrNull(selectedPosition)?.let {
            it.isSelected = true
            notifyItemChanged(selectedPosition)
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): OperationViewHolder {
        return OperationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_operation_simplify_view, parent, false))
    }

    /**
     * The click handlers capture bean and position at bind time.
     */
    fun bindItem(holder: OperationViewHolder, position: Int) {
        val bean = items!![position]
        holder.bind(bean, items?.get(0)?.element)
        holder.containerView.setOnClickListener {
            // 背景项没有图片时按选中处理
            if (!bean.isAdded && bean.type != 3 && !(bean.type == 1 && bean.element?.bitmap == null)) {
                listener?.onClickItem(1, bean)
                deselectItem(selectedPosition)
                // The bean is flagged only after deselectItem has cleared the old index;
                // selectedPosition is updated last, so that call still pointed at the previous
                // row.
                bean.isSelected = true
                notifyItemChanged(position)
                selectedPosition = position
                return@setOnClickListener
            }
            // This path never flags the tapped bean; it only clears the old flag for beans not yet
            // added and then records selectedPosition.
            if (!bean.isAdded) {
                deselectItem(selectedPosition)
            }
            listener?.onClickItem(0, bean)
            selectedPosition = position
        }

        holder.deleteView.setOnClickListener {
            // Only background items are cleared here; every delete then reports action 2 to the
            // listener.
            if (bean.type == 1) {
                bean.element = null
                bean.isSelected = false
                notifyItemChanged(position)
            }
            listener?.onClickItem(2, bean)
        }
    }

    interface OnItemClickListener {
        fun onClickItem(action: Int, bean: OperationBean?)
    }

    companion object

    class OperationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pictureView: ImageView = view.findViewById(R.id.iv_pic)
        val replaceTextView: TextView = view.findViewById(R.id.tv_replace)
        val titleTextView: TextView = view.findViewById(com.camera.menu.R.id.tv_title)
        val deleteView: ImageView = view.findViewById(com.ellevan.edit.R.id.iv_delete)
        val containerView: RoundCardLayout = view.findViewById(com.ellevan.edit.R.id.rl_container)

        /**
         * element is the first list item's element; it blanks the replace label when both its type
         * and this bean's layer target type are 1.
         */
        fun bind(bean: OperationBean?, element: BackgroundLayerElement?) {
            if (bean != null) {
                if (bean.isAdded) {
                    deleteView.visibility = View.VISIBLE
                    replaceTextView.visibility = View.VISIBLE
                    replaceTextView.setText(R.string.click_to_replace)
                    val layer = bean.layer
                    if (element != null && layer != null && element.type == 1) {
                        if (layer.target.type == 1) {
                            replaceTextView.text = ""
                        }
                    }
                } else {
                    deleteView.visibility = View.INVISIBLE
                    replaceTextView.visibility = View.INVISIBLE
                }
            } else {
                deleteView.visibility = View.INVISIBLE
                replaceTextView.visibility = View.INVISIBLE
            }
            // The background is reset on each bind because type 2 rows with a mask replace it and
            // holders are recycled.
            pictureView.setBackground(ContextCompat.getDrawable(pictureView.context, R.color.color_f5f5f5))
            when (bean?.type) {
                1 -> {
                    bean.element?.let {
                        if (it.bitmap != null) {
                            pictureView.setImageBitmap(it.bitmap)
                        } else {
                            pictureView.setImageResource(R.drawable.icon_simplify_background)
                        }
                    } ?: pictureView.setImageResource(R.drawable.icon_simplify_background)
                    titleTextView.setText(titleTextView.context.getString(R.string.background))
                }
                2 -> {
                    bean.layer?.let {
                        if (it.maskBitmap != null) {
                            pictureView.setImageBitmap(it.maskBitmap)
                            pictureView.setBackground(ContextCompat.getDrawable(pictureView.context, R.drawable.icon_simplify_character_bg))
                        } else {
                            pictureView.setImageResource(com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon_gray)
                        }
                    } ?: pictureView.setImageResource(com.ellevan.edit.R.drawable.a_logo_app_placeholder_icon_gray)
                    val name = bean.name
                    if (!TextUtils.isEmpty(name)) {
                        titleTextView.setText(name)
                    } else {
                        titleTextView.setText(titleTextView.context.getString(R.string.person))
                    }
                }
                // Type 3 hides delete and replace whatever isAdded is, overriding the visibility
                // set above.
                3 -> {
                    deleteView.visibility = View.INVISIBLE
                    replaceTextView.visibility = View.INVISIBLE
                    pictureView.setImageResource(R.drawable.icon_simplify_character)
                    // The title is the two strings joined directly, with no separator.
                    titleTextView.setText(titleTextView.context.getString(R.string.add) + titleTextView.context.getString(R.string.person))
                }
            }
        }
    }
}
