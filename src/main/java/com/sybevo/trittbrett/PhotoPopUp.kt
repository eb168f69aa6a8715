package com.sybevo.trittbrett

import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

/**
 * Class to open a PopUp for displaying a selected photo with options for deleting and
 * sharing the photo or to closing the PopUp
 */
class PhotoPopUp {
    /**
     * Possible outcomes are (true, false) for share, (false, true) for a confirmed delete, and
     * (false, false) for close or a declined delete.
     */
    var callback: ((Boolean, Boolean) -> Unit)? = null  //share(true), close(false),
                                                        //delete(true), no delete(false)
    /**
     * Function to show PopUp
     * @param anchorView view from which the PopUp is called
     * @param bitmap of the image that should be displayed
     */
    fun show(anchorView: View, bitmap: Bitmap) {
        val inflater = LayoutInflater.from(anchorView.context)
        val view = inflater.inflate(R.layout.photo_popup, null)
        // Making the popup focusable lets the back key dismiss it and keeps input from reaching
        // the screen behind it.
        val popupWindow = PopupWindow(
            view,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            true
        )
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)
        val imageView: ImageView = view.findViewById(R.id.photo_imageView)
        imageView.setImageBitmap(bitmap)

        val shareButton: ImageButton = view.findViewById(R.id.photo_share_button)
        shareButton.setOnClickListener {
            callback?.invoke(true, false)
            popupWindow.dismiss()
        }

        val deleteButton: ImageButton = view.findViewById(R.id.photo_delete_button)
        val deleteText = view.resources.getString(R.string.delete_photo)
        deleteButton.setOnClickListener {
            val deletePopUp = DeletePopUp()
            // execute delete photo
            deletePopUp.callback = {
                callback?.invoke(false, it)
                if (it) {
                    // If the delete is declined, the photo popup stays open so the user can still
                    // share or close.
                    popupWindow.dismiss()
                }
            }
            // show popUp only if photo is displayed or dismiss DeletePopUp before dismissing PhotoPopUp
            if ((anchorView.visibility == View.VISIBLE) && anchorView.isAttachedToWindow) {
                deletePopUp.show(anchorView, deleteText)
            }
        }

        view.setOnTouchListener { _, _ ->
            // touching the PopUp outside the buttons closes it
            callback?.invoke(false, false)
            popupWindow.dismiss()
            // Returning true consumes the touch. Taps on the image itself also close the popup,
            // because only the buttons handle touches themselves.
            true
        }
    }
}
