/*
 * Provides two colors that are parsed once, when the object is first used, and exposed through
 * static getters for Java callers.
 */
package com.belsaren.quanodor.free.community.widget

import android.graphics.Color

object ThemeColors {

	private val primaryColor: Int
	private val secondaryColor: Int

	init {
		primaryColor = Color.parseColor("#1F79F9")
		secondaryColor = Color.parseColor("#1F79F9")
	}

	@JvmStatic
	fun getPrimaryColor(): Int {
		return primaryColor
	}

	@JvmStatic
	fun getSecondaryColor(): Int {
		return secondaryColor
	}
}
