/*
 * Shows the connect message in a full-screen focusable popup and returns the window, so the caller
 * can dismiss it. The cancel button runs callback and then dismisses the popup.
 */
package com.sybevo.trittbrett

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

class ConnectPopUp {
    var callback: (() -> Unit)? = null
    fun show(anchorView : View) : PopupWindow {
        val layoutInflater = LayoutInflater.from(anchorView.context)
        val popupView = layoutInflater.inflate(R.layout.connect_popup, null)
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)

        val connectMessageTextView = popupView.findViewById<TextView>(R.id.connect_message_textView)
        connectMessageTextView.setText(R.string.connect_device)

        val buttonCancel = popupView.findViewById<Button>(R.id.connect_cancel_button)
        buttonCancel.setOnClickListener {
            callback?.invoke()
            popupWindow.dismiss()
        }

        // Returning false leaves touches unconsumed, so unlike the other popups, touching the
        // background does not close it; callback runs only on cancel.
        popupView.setOnTouchListener { v, event ->
            false
        }
        return popupWindow
    }
}
