/*
 * RecyclerView adapter that shows StickerInfo templates as thumbnails. setTemplates and
 * setSelectedPosition store their value and rebind every row. setBuyTipHidden only stores its
 * flag, so it takes effect on the next bind. Each bind sets the selection highlight, the unlock
 * badge, a hot or new badge from iconStatus, and one of the VIP, try or INS tips. Those tips
 * depend on price, the ad-free state and payType. The bind then loads the thumbnail through
 * GlideImageLoader and forwards taps as the bound position to onItemTemplateClick.
 */
package defPackage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.resource.database.isResourceLocked
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ptu.photoeditor.R
import com.fennomex.camera.lite.GlideImageLoader
import quanodor.AdFreeChecker
import quanodor.StickerInfo
import quanodor.UnlockType

class OperationTemplateAdapter constructor(
    private val context: Context,
    private val onItemTemplateClick: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var templates: List<StickerInfo>? = null

    /**
     * 隐藏价格标判
     */
    private var buyTipHidden = false
    /**
     * -1 means no row is highlighted, because positions start at 0.
     */
    private var selectedPosition: Int = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_operation_template_view, parent, false)
        return ItemViewHolder(itemView)
    }


    fun setBuyTipHidden(isBuyTipHidden: Boolean) {
        buyTipHidden = isBuyTipHidden
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun setTemplates(templates: List<StickerInfo>) {
        this.templates = templates
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        // A null list reports zero rows.
        return if (templates != null) templates!!.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull returns null for a position outside the list, and the holder is then left with
        // its previous content.
        val operationTemplate = templates?.getOrNull(position)
        operationTemplate?.let {
            if (holder is ItemViewHolder) {
                holder.selectView.isSelected = selectedPosition == position

                //解锁

                if (!buyTipHidden && !it.isUnlocked && isResourceLocked(it.id)) {
                    // The unlock badge needs three things: tips are not hidden, the item is
                    // locked, and the resource store has it recorded as unlocked.
                    holder.unlockView.visibility = View.VISIBLE

                } else {
                    // This branch covers three cases: tips are hidden, the item is unlocked, or
                    // isResourceLocked returns false for its id.
                    holder.unlockView.visibility = View.GONE
                }

                // 1: hot, 2: new
                when (it.iconStatus) {
                    1 -> {
                        holder.newBadge.visibility = View.VISIBLE
                        holder.newBadge.setImageResource(R.drawable.icon_hot_red)
                    }
                    2 -> {
                        holder.newBadge.visibility = View.VISIBLE
                        holder.newBadge.setImageResource(R.drawable.icon_new_green)
                    }
                    else -> holder.newBadge.visibility = View.GONE
                }

                //订阅或购买
                holder.needBuyTip.visibility = View.GONE
                // Both tips are reset first so a recycled holder drops any tip from its previous
                // item. A price of 0 or less keeps both hidden.
                holder.insTip.visibility = View.GONE
                // For a paid item, ad-free users always get the VIP icon. Otherwise a locked INS
                // item gets the INS tip, and everything else gets the try icon.
                if (it.price > 0) {
                    if (AdFreeChecker.isAdFree()) {
                        holder.needBuyTip.visibility = View.VISIBLE
                        holder.needBuyTip.setImageResource(R.drawable.icon_vip)
                    } else {
                        if (!it.isUnlocked && it.payType == UnlockType.INS) {
                            holder.insTip.visibility = View.VISIBLE
                            // The INS tip replaces the unlock badge even if the earlier check made
                            // that badge visible.
                            holder.unlockView.visibility = View.GONE
                        } else {
                            holder.needBuyTip.visibility = View.VISIBLE
                            holder.needBuyTip.setImageResource(R.drawable.icon_try)
                        }
                    }
                }

                // The same placeholder drawable is passed for both drawable arguments.
                GlideImageLoader.loadImage(holder.iconView,
                    it.thumbnailUrl,
                    R.drawable.default_story_place_holder,
                    R.drawable.default_story_place_holder, DiskCacheStrategy.ALL)

                // The lambda keeps the position from bind time. Every data change in this adapter
                // calls notifyDataSetChanged, which rebinds rows with current positions.
                holder.itemView.setOnClickListener {
                    onItemTemplateClick(position)
                }
            }
        }
    }

    class ItemViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.iv_icon_view)
        val newBadge: ImageView = view.findViewById(R.id.iv_new)
        val needBuyTip: ImageView = view.findViewById(R.id.iv_need_buy_tip)
        val selectView: View = view.findViewById(R.id.iv_icon_select_view)
        val unlockView: View = view.findViewById(R.id.ll_unlock)
        val insTip: View = view.findViewById(R.id.iv_ins_tip)
    }
}
