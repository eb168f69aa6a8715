/*
 * Shows a full-screen popup with the audio file's name, a volume slider and a mute button. Each
 * change is sent through callback. mVolume holds the current level shared by the listeners. Any
 * touch on the popup's background sends the final volume again and closes it.
 */
package com.sybevo.trittbrett

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import com.google.android.material.slider.Slider

class VolumePopUp() {

    /**
     * Receives the new volume on each slider change, on mute and on dismissal. While null, changes
     * are not reported.
     */
    var callback : ((value: Float) -> Unit)? = null
    private var mVolume: Float = 0.0f


    fun show(anchorView: View, volume: Float, audioFileName: String?) {
        mVolume = volume
        val inflater = LayoutInflater.from(anchorView.context)
        // Inflated without a parent, because the PopupWindow holds the view rather than a layout.
        val contentView = inflater.inflate(R.layout.volume_popup, null)

        val popup = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, true)

        anchorView.requestFocus()
        // Un-anchor popup window
        popup.setOverlapAnchor(false)
        popup.showAsDropDown(anchorView, anchorView.width , anchorView.height, 5)

        val nameView = contentView.findViewById<TextView>(R.id.audio_file_textView)
        nameView.text = audioFileName ?: anchorView.resources.getString(R.string.na)

        val muteButton = contentView.findViewById<ImageButton>(R.id.mute_button)
        muteButton.setOnClickListener {
            mVolume = 0.0f
            //notify observers
            callback?.let { it(mVolume) }

            val volumeSlider = contentView.findViewById<Slider>(R.id.volume_slider)
            volumeSlider.value = mVolume
            val volumeTextView = contentView.findViewById<TextView>(R.id.volume_textView)
            // The label drops the fraction, so 57.8 shows as "57 %".
            volumeTextView.text = "%d".format(mVolume.toInt()) + " %"}

        val volSlider = contentView.findViewById<Slider>(R.id.volume_slider)
        // Set before the change listener is added, so the starting value is not reported through
        // callback.
        volSlider.value = volume
        volSlider.addOnChangeListener { _, value, _ ->
            mVolume = value
            //notify observers
            callback?.let { it(mVolume) }
            val volumeTextView = contentView.findViewById<TextView>(R.id.volume_textView)
            volumeTextView.text = "%d".format(mVolume.toInt()) + " %"}

        val volumeTextView = contentView.findViewById<TextView>(R.id.volume_textView)
        // The starting label comes straight from the volume argument.
        volumeTextView.text = "%d".format(volume.toInt()) + " %"

        // Close popup when user clicks on popup itself
        contentView.setOnTouchListener() { v, _ ->
            callback?.invoke(mVolume)
            // Touches not taken by the slider or button reach the content view. They report the
            // current volume once more, dismiss the popup and are consumed by returning true.
            popup.dismiss()
            true
        }
    }
}
