/*
 * Shows a message in a full-screen focusable popup centred over the anchor view's window, at the
 * given size in sp (16 by default). Pressing done or touching elsewhere on the popup runs
 * callback, which may be null, and then dismisses the popup. Callback is read only when that
 * happens, so it can be set after show.
 */
package com.sybevo.trittbrett

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

class AlertPopUp{
    var callback: (() -> Unit)? = null
    fun show(anchorView : View, message: String, textSize: Float = 16f) {

        val layoutInflater = LayoutInflater.from(anchorView.context)
        val popupView = layoutInflater.inflate(R.layout.alert_popup, null)
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)

        val messageTextView = popupView.findViewById<TextView>(R.id.alert_message_textView)
        messageTextView.text = message
        messageTextView.textSize = textSize

        val buttonDone = popupView.findViewById<Button>(R.id.alert_done_button)
        buttonDone.setOnClickListener {
            callback?.invoke()
            popupWindow.dismiss()
        }
        // The touch handler returns true, so the touch is consumed and ends the alert the same way
        // as the done button.
        popupView.setOnTouchListener { v, event ->
            callback?.invoke()
            popupWindow.dismiss()
            true
        }
    }
}
