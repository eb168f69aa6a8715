/*
 * Shows a full-screen popup that reports the six results of a SelfCheck, one row per check. Each
 * row gets an x-mark seal when its error flag is set and a check seal otherwise. The caller sets
 * callback before or after show. Both the done button and a touch on the popup background invoke
 * the callback and then dismiss the window.
 */
package com.sybevo.trittbrett

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.sybevo.trittbrett.model.SelfCheck

class InspectionPopUp {

    /**
     * Read when the popup closes, not when show runs, so a callback assigned after show still
     * fires; when it is null, closing just dismisses.
     */
    var callback: (() -> Unit)? = null

    fun show(view: View, selfCheck: SelfCheck) {
        val layoutInflater: LayoutInflater = LayoutInflater.from(view.context)
        val popupView: View = layoutInflater.inflate(R.layout.inspection_popup, null)

        // create the popup window
        val width = LinearLayout.LayoutParams.MATCH_PARENT
        val height = LinearLayout.LayoutParams.MATCH_PARENT

        // The last argument makes the popup focusable so it takes input while shown; it is placed
        // centered in the given view's window with no offset.
        val popupWindow = PopupWindow(popupView, width, height, true)
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)

        // Each drawable is loaded once and reused for every row; the null theme resolves them
        // without a theme.
        val checkSeal = view.resources.getDrawable(R.drawable.checkmark_seal, null)
        val xmarkSeal = view.resources.getDrawable(R.drawable.xmark_seal, null)

        val throttleTextView = popupView.findViewById<TextView>(R.id.trottle_textView)
        // The seal goes into the right-hand slot of the text view; the left, top and bottom slots
        // are cleared.
        throttleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, if (selfCheck.hasThrottleError) xmarkSeal else checkSeal, null)

        val brakeTextView = popupView.findViewById<TextView>(R.id.brake_textView)
        brakeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, if (selfCheck.hasBrakeError) xmarkSeal else checkSeal, null)

        val hallTextView = popupView.findViewById<TextView>(R.id.hall_textView)
        hallTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, if (selfCheck.hasHallError) xmarkSeal else checkSeal, null)

        val hardwareTextView = popupView.findViewById<TextView>(R.id.hardware_textView)
        hardwareTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, if (selfCheck.hasHardwareError) xmarkSeal else checkSeal, null)

        val batteryTextView = popupView.findViewById<TextView>(R.id.battery_textView)
        batteryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, if (selfCheck.hasBatteryError) xmarkSeal else checkSeal, null)

        val lowEnergyTextView = popupView.findViewById<TextView>(R.id.low_energy_textView)
        lowEnergyTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, if (selfCheck.hasLowEnergyError) xmarkSeal else checkSeal, null)

        val doneButton: Button = popupView.findViewById(R.id.selfcheck_done_button)
        doneButton.setOnClickListener {
            callback?.invoke()
            popupWindow.dismiss()
        }

        // dismiss the popup window when touched
        popupView.setOnTouchListener { v, event ->
            callback?.invoke()
            popupWindow.dismiss()
            // Touches that reach the popup root, meaning those a child such as the done button
            // does not consume, also close the popup after invoking the callback; returning true
            // consumes them.
            true
        }
    }

}
