/*
 * Holds one process-wide mutable map from string keys to integer values and returns it as is.
 */
package com.belsaren.quanodor.free.community.widget

object NameIdRegistry {
	private val progressMap = hashMapOf<String, Int>()

	@JvmStatic
	fun getProgressMap(): java.util.HashMap<String, Int> {
		return progressMap
	}
}
