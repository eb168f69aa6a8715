/*
 * Shows a full-screen newsletter popup and reports the user's answer through callback: true from
 * the done button, false from the cancel button or from a touch on the popup background. Each path
 * invokes the callback before dismissing, and a null callback just closes the window.
 */
package com.sybevo.trittbrett

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow

class NewsletterPopUp {

    var callback: ((Boolean) -> Unit)? = null

    fun show(anchorView: View) {
        val layoutInflater: LayoutInflater = LayoutInflater.from(anchorView.context)
        val popupView: View = layoutInflater.inflate(R.layout.newsletter_popup, null)

        // create the popup window
        val width = LinearLayout.LayoutParams.MATCH_PARENT
        val height = LinearLayout.LayoutParams.MATCH_PARENT

        val popupWindow = PopupWindow(popupView, width, height, true)
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)

        val doneButton: Button = popupView.findViewById(R.id.newsletter_done_button)
        doneButton.setOnClickListener {
            callback?.invoke(true)
            popupWindow.dismiss()
        }

        val abortButton: Button = popupView.findViewById(R.id.newsletter_cancel_button)
        abortButton.setOnClickListener {
            callback?.invoke(false)
            popupWindow.dismiss()
        }

        // dismiss the popup window when touched
        popupView.setOnTouchListener { v, event ->
            callback?.invoke(false)
            popupWindow.dismiss()
            // A touch outside the buttons counts as a refusal and gives the same false as cancel;
            // returning true consumes it.
            true
        }
    }

}
