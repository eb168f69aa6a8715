package com.sybevo.trittbrett

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Full-screen confirmation popup. The callback gets true only from the OK button, and false from
 * Cancel or a tap anywhere else.
 */
class DeletePopUp {
    var callback: ((Boolean) -> Unit)? = null

    fun show(anchorView: View, message: String) {
        //Inflate the dialog with custom view
        val popupView = LayoutInflater.from(anchorView.context)
                .inflate(R.layout.delete_popup, null)

        //Specify popup dimensions
        val popupWidth = ViewGroup.LayoutParams.MATCH_PARENT
        // MATCH_PARENT both ways makes the popup cover the screen, so a touch outside the dialog
        // box still lands on popupView.
        val popupHeight = ViewGroup.LayoutParams.MATCH_PARENT

        //Focus on popup window
        val popupWindow = PopupWindow(popupView, popupWidth, popupHeight, true)

        //Show popup on center of screen(anchor view)
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)

        //Initialize widget of popup window
        val text = popupView.findViewById<TextView>(R.id.delete_message_textView)
        text.text = message

        val btnOk = popupView.findViewById<Button>(R.id.delete_done_button)
        val btnCancel = popupView.findViewById<Button>(R.id.delete_cancel_button)

        //Set button clickListener
        btnOk.setOnClickListener {
            // The callback runs before dismiss. With a null callback the popup simply closes.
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
