/*
 * Holds the material list for a paged fragment and draws each entry with a UgcItemViewHolder.
 * resetItems replaces the list and setItems appends a page; both stamp each bean's position with a
 * page counter. updateItem, onUserInfoChanged and deleteItem edit beans in place and notify only
 * the rows they touch. A tap either shows a review-status tip through the holder's onItemClick or
 * passes the bound bean to the MaterialUploadHandler.
 */
package defPackage

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.util.CollectionUtils
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.account.UserInfo
import com.fennomex.camera.lite.materialugc.R
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.ToastUtils
import quanodor.AccountUtils
import quanodor.AppContext
import quanodor.BaseListFragment
import quanodor.ListUtils
import quanodor.MaterialUploadHandler
import quanodor.UgcItemViewHolder

class MaterialAdapter(val presenter: MaterialUploadHandler?) : BaseListFragment.BeanAdapter<MaterialBean>() {
    private var materialBeans = ArrayList<MaterialBean>()
    /**
     * Counts the pages loaded since the last resetItems; stampBatch writes this count into each
     * bean's position field.
     */
    private var batchNumber: Int = 0

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as UgcItemViewHolder, position)
    }

    /**
     * A null list still clears the rows and notifies, but leaves batchNumber as it was.
     */
    override fun resetItems(data: List<MaterialBean>?) {
        this.materialBeans.clear()

        data?.let {
            // Restarting at 0 makes the first page stamp 1, and each later setItems then stamps 2,
            // 3 and so on.
            batchNumber = 0
            stampBatch(data)
            materialBeans.addAll(data)
        }
        notifyDataSetChanged()
    }

    override fun setItems(data: List<MaterialBean>) {
        if (CollectionUtils.isEmpty(data)) {
            return
        }

        stampBatch(data)
        materialBeans.addAll(data)
        // The new range starts after the old rows: with 20 beans and a page of 10, size becomes
        // 30, so rows 20 to 29 are inserted.
        notifyItemRangeInserted(materialBeans.size - data.size, data.size)
    }

    override fun updateItem(materialId: Long, isLike: Boolean) {
        // The loop does not stop at a match, so every bean with this id is updated.
        for (i in materialBeans.indices) {
            val bean = materialBeans[i]
            if (bean.materialId == materialId) {
                val accountUtils = AccountUtils.getAccount(AppContext.getContext())
                val userSupa = accountUtils?.supaNo
                if (isLike) {
                    if (!userSupa.isNullOrEmpty() && !bean.likePeoples.contains(userSupa)) {
                        bean.likePeoples.add(0, userSupa)
                    }
                    // The count moves by one on each call, whether or not the user's id was
                    // already in likePeoples.
                    bean.likeTimes += 1
                } else {
                    if (!userSupa.isNullOrEmpty() && !ListUtils.isEmpty(bean.likePeoples)) {
                        bean.likePeoples.remove(userSupa)
                    }
                    bean.likeTimes -= 1
                }

                bean.iLike = isLike
                notifyItemRangeChanged(i, 1, bean)
            }
        }
    }

    override fun onUserInfoChanged(info: UserInfo) {
        val size = materialBeans.size
        for (i in 0 until size) {
            val bean = materialBeans[i]
            val suid = info.userSupa
            // Matches rows whose author's user id equals the changed user's userSupa and copies
            // the new follow state onto that author.
            if (suid == bean.author?.getUserId()) {
                bean.author?.setFollowState(info.followState)
                notifyItemRangeChanged(i, 1, bean)
            }
        }
    }

    override fun deleteItem(materialId: Long) {
        var target: MaterialBean? = null
        var index: Int = -1
        for (i in materialBeans.indices) {
            val bean = materialBeans[i]
            if (bean.materialId == materialId) {
                index = i
                target = bean
                break
            }
        }
        // Only the first bean with the id is removed; an unknown id changes nothing.
        if (target != null) {
            materialBeans.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getDataCount(): Int {
        return if (ListUtils.isEmpty(materialBeans)) 0 else materialBeans.size
    }

    private fun stampBatch(data: List<MaterialBean>) {
        batchNumber++
        for (item in data) {
            item.position = batchNumber
        }
    }


    fun createItemViewHolder(viewGroup: ViewGroup, viewType: Int): UgcItemViewHolder {
        return UgcItemViewHolder.createViewHolder(viewGroup.context)
    }

    fun bindItem(viewHolder: UgcItemViewHolder, position: Int) {
        val item = materialBeans[position]
        viewHolder.bind(item.previewUrl, item.likeTimes, item.iLike, item.checkStatus)

        // Status 0 shows the checking tip and status 2 the check-failed tip; any other status does
        // nothing here.
        viewHolder.onItemClick = { view ->
            //审核中或审核拒绝 状态点击后 弹出提示
            when (item.checkStatus) {
                0 -> ToastUtils.show(view.context, R.string.moment_checking_tip)
                2 -> ToastUtils.show(view.context, R.string.moment_check_fail_tip)
                else -> {
                }
            }
        }

        // The row click reads the bean from the tag rather than from the captured item, so a
        // recycled holder reports the bean it currently shows.
        viewHolder.itemView.tag = item
        viewHolder.itemView.setOnClickListener { view ->
            if (!ClickUtils.isClickAllowed()) {
                return@setOnClickListener
            }
            presenter?.let {
                if (viewHolder.itemView.tag is MaterialBean) {
                    presenter.onMaterialSelected(view.context, viewHolder.itemView.tag as MaterialBean)
                }
            }
        }

    }
}
