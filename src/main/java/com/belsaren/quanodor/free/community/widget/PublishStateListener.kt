/*
 * Callbacks for the click, cancel, delete and retry actions on one publish record.
 */
package com.belsaren.quanodor.free.community.widget

import quanodor.PublishRecord

interface PublishStateListener {
  fun onItemClick(record: PublishRecord)
  fun onCancel(record: PublishRecord)
  fun onDelete(record: PublishRecord)
  fun onRetry(record: PublishRecord)
}
