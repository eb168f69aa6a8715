/*
 * Handles a tap in the energy popup list: the tapped item's name is compared with three label
 * strings, the matching EnergyType is set on the dashboard, and then the popup closes.
 */
package com.sybevo.trittbrett

import androidx.appcompat.widget.ListPopupWindow

import com.sybevo.trittbrett.adapter.PopupListAdapter
import com.sybevo.trittbrett.model.EnergyType
import com.sybevo.trittbrett.model.Item

class EnergyPopupItemClickListener(private val itemList: MutableList<Item>,
                                   private val driveTime: String,
                                   private val dashboard: DashboardFragment,
                                   private val remainingTime: String,
                                   private val temperature: String,
                                   private val popupWindow: ListPopupWindow
                                     ) :
    PopupListAdapter.OnItemClickListener {
    /**
     * The checks run in the order driveTime, remainingTime, temperature, and the first match wins.
     * An unmatched name takes the else branch and returns without dismissing the popup.
     */
    override fun onItemSelected(position: Int) {
        val name = itemList[position].name
        when {
            name == driveTime -> {
                dashboard.setEnergyType(EnergyType.driveTime)
            }
            name == remainingTime -> {
                dashboard.setEnergyType(EnergyType.remainingTime)
            }
            name == temperature -> {
                dashboard.setEnergyType(EnergyType.temperature)
            }
            else -> return
        }
        popupWindow.dismiss()
    }
}
