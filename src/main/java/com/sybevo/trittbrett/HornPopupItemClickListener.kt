/*
 * Handles a choice in the horn sound popup. The anchor view's id tells which of three horn buttons
 * opened the popup. The chosen file name is stored for that button, both in the dashboard field
 * and in shared preferences, and then it is played. Picking "-" clears that button's sound
 * instead.
 */
package com.sybevo.trittbrett

import android.view.View

import androidx.appcompat.widget.ListPopupWindow

import com.sybevo.trittbrett.adapter.PopupListAdapter
import com.sybevo.trittbrett.model.Item

class HornPopupItemClickListener(private val itemList: MutableList<Item>,
                                 private val anchorView: View,
                                 private val dashboard: DashboardFragment,
                                 private val popupWindow: ListPopupWindow) : PopupListAdapter.OnItemClickListener {
    override fun onItemSelected(position: Int) {
        when (val name = itemList[position].name) {
            "-" -> {
                // Putting a null string into SharedPreferences removes the key, so the button goes
                // back to having no stored sound.
                when (anchorView.id){
                    R.id.center_horn_button -> {
                        dashboard.centerHornFileName = null
                        dashboard.sharedPref.edit().putString("centerHornFileName", null).apply()
                    }
                    R.id.left_horn_button -> {
                        dashboard.leftHornFileName = null
                        dashboard.sharedPref.edit().putString("leftHornFileName", null).apply()
                    }
                    R.id.right_horn_button -> {
                        dashboard.rightHornFileName = null
                        dashboard.sharedPref.edit().putString("rightHornFileName", null).apply()
                    }
                }
            }
            else -> {
                // An anchor id other than the three buttons stores nothing, but the sound is still
                // played below.
                when (anchorView.id){
                    R.id.center_horn_button -> {
                        dashboard.centerHornFileName = name
                        dashboard.sharedPref.edit().putString("centerHornFileName", name).apply()
                    }
                    R.id.left_horn_button -> {
                        dashboard.leftHornFileName = name
                        dashboard.sharedPref.edit().putString("leftHornFileName", name).apply()
                    }
                    R.id.right_horn_button -> {
                        dashboard.rightHornFileName = name
                        dashboard.sharedPref.edit().putString("rightHornFileName", name).apply()
                    }
                }
                // Plays the chosen sound right away as a preview; clearing with "-" plays nothing.
                dashboard.playHorn(name)
            }
        }
        // Unlike the other popup listeners, every path here reaches this dismiss.
        popupWindow.dismiss()
    }
}
