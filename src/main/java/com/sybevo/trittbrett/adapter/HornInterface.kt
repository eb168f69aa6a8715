/*
 * Callbacks a horn list row uses to report play, slider, rename and delete actions by position.
 */
package com.sybevo.trittbrett.adapter

interface HornInterface {
	fun playTapped(position: Int)
	fun sliderValueChanged(position: Int, value: Float)
	fun renameTapped(position: Int, fileName: String, newFileName: String)
	fun deleteTapped(position: Int)
}
