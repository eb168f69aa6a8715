/*
 * Inflates the about layout into a full-screen focusable popup centred over the anchor view's
 * window and shows versionName in it; the popup stays open until it is touched.
 */
package com.sybevo.trittbrett

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class AboutPopUp {
    fun show(anchorView: View, versionName: String) {
        val layoutInflater = LayoutInflater.from(anchorView.context)
        val popupView = layoutInflater.inflate(R.layout.about_popup, null)
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)

        val versionTextView = popupView.findViewById<TextView>(R.id.version_textView)
        versionTextView.text = versionName

        // Returning true consumes the touch, so any touch on the popup closes it without passing
        // through to the views below.
        popupView.setOnTouchListener { v, event ->
            popupWindow.dismiss()
            true
        }
    }
}
