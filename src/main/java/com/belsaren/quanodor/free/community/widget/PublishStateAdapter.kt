/*
 * Shows a list of publish records and changes each record's state by its unique id. markRetrying,
 * markLoading, markDone and markFailed set state 0, 1, 2 and -1 and then refresh the row. Every
 * item is cast to PublishRecord, so the list must hold only records. Holders receive the listener
 * when they are created, so a listener set later reaches only holders created after that.
 */
package com.belsaren.quanodor.free.community.widget

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter
import quanodor.PublishRecord

class PublishStateAdapter : BaseListAdapter<Any>() {

	var listener: PublishStateListener? = null

	override fun createItemView(parent: ViewGroup, position: Int): BaseViewHolder {
		val view = getLayoutInflater(parent.context).inflate(R.layout.item_publish_state, parent, false)
		return PublishItemHolder(view, listener)
	}

	override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
		val record = getItem(position) as PublishRecord? ?: return
		(viewHolder as? PublishItemHolder)?.bind(record)
	}

	/**
	 * Payload 1, which markLoading posts, refreshes only the progress of the record's holder. Any
	 * other payload, or a null record, falls back to a full bind.
	 */
	override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
		val record = getItem(position) as PublishRecord?
		if (payloads.firstOrNull() == 1 && record != null) {
			(viewHolder as? PublishItemHolder)?.updateProgress(record.uniqueId)
		} else {
			super.onBindViewHolder(viewHolder, position, payloads)
		}
	}

	/**
	 * Scans in order and returns the first record with that id, or null if none matches.
	 */
	fun findItemByUniqueId(uniqueId: String): PublishRecord? {
		items.forEach { item ->
			val record = item as PublishRecord
			if (record.uniqueId == uniqueId) {
				return record
			}
		}
		return null
	}

	fun markLoading(id: String) {
		val index = items.indexOfFirst { (it as PublishRecord).uniqueId == id }
		val record = getItem(index) as PublishRecord?
		record?.publishState = 1
		notifyItemChanged(index, 1)
	}

	fun markDone(id: String) {
		val index = items.indexOfFirst { (it as PublishRecord).uniqueId == id }
		val record = getItem(index) as PublishRecord?
		record?.publishState = 2
		notifyItemChanged(index)
	}

	/**
	 * Removes the first record with that id and redraws the whole list.
	 */
	fun removeById(id: String) {
		val index = items.indexOfFirst { (it as PublishRecord).uniqueId == id }
		items.removeAt(index)
		notifyDataSetChanged()
	}

	fun markFailed(id: String) {
		val index = items.indexOfFirst { (it as PublishRecord).uniqueId == id }
		val record = getItem(index) as PublishRecord?
		record?.publishState = -1
		notifyItemChanged(index)
	}

	fun markRetrying(id: String) {
		val index = items.indexOfFirst { (it as PublishRecord).uniqueId == id }
		val record = getItem(index) as PublishRecord?
		record?.publishState = 0
		notifyItemChanged(index)
	}

	fun removeCompleted() {
		val newList = mutableListOf<Any>()
		items.forEach { item ->
			val record = item as PublishRecord
			// Records in state 2, the value markDone sets, are dropped, and all other states are
			// kept.
			if (record.publishState != 2) {
				newList.add(record)
			}
		}
		setData(newList)
	}

}
