/*
 * Shows a full-screen focusable popup with a message and a confirm button labelled by the caller,
 * and reports the user's choice through the callback. Confirm reports true, while cancel or a
 * touch on the popup's root view reports false. On each path the callback runs before the popup is
 * dismissed.
 */
package com.sybevo.trittbrett

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

class DisconnectPopUp {

    /**
     * Read only when a button or the root view is touched, so it can be set after show; while
     * null, those touches just dismiss the popup.
     */
    var callback: ((Boolean) -> Unit)? = null
    fun show(anchorView: View, message: String, confirmText: String) {

        //Inflate the dialog with custom view
        val popupView = LayoutInflater.from(anchorView.context)
            .inflate(R.layout.disconnect_popup, null)

        //Specify popup dimensions
        val popupWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val popupHeight = ViewGroup.LayoutParams.MATCH_PARENT

        //Focus on popup window
        val popupWindow = PopupWindow(popupView, popupWidth, popupHeight, true)

        //Show popup on center of screen(anchor view)
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)

        //Initialize widget of popup window
        val text = popupView.findViewById<TextView>(R.id.disconnect_message_textView)
        text.text = message

        val btnConfirm = popupView.findViewById<Button>(R.id.disconnect_confirm_button)
        btnConfirm.text = confirmText

        val btnCancel = popupView.findViewById<Button>(R.id.disconnect_cancel_button)

        //Set button clickListener
        btnConfirm.setOnClickListener {
            callback?.invoke(true)
            popupWindow.dismiss()
        }

        btnCancel.setOnClickListener {
            callback?.invoke(false)
            popupWindow.dismiss()
        }

        //Set outside touch event
        popupView.setOnTouchListener { _, _ ->
            callback?.invoke(false)
            popupWindow.dismiss()
            true
        }
    }
}
