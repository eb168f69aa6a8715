/*
 * Handles a tap in the battery popup list: the tapped item's name is compared with three label
 * strings, the matching BatteryType is set on the dashboard, and then the popup closes.
 */
package com.sybevo.trittbrett

import androidx.appcompat.widget.ListPopupWindow

import com.sybevo.trittbrett.adapter.PopupListAdapter
import com.sybevo.trittbrett.model.BatteryType
import com.sybevo.trittbrett.model.Item

class BatteryPopupItemClickListener(private val itemList: MutableList<Item>,
                                    private val capacity: String,
                                    private val dashboard: DashboardFragment,
                                    private val voltage: String,
                                    private val current: String,
                                    private val popupWindow: ListPopupWindow
                                    ) :
    PopupListAdapter.OnItemClickListener {
    /**
     * Labels are checked in the order capacity, voltage, current, so if two labels are equal the
     * first one wins. A name that matches none returns early and leaves the popup open. A position
     * outside itemList throws an IndexOutOfBoundsException.
     */
    override fun onItemSelected(position: Int) {
        val name = itemList[position].name
        when {
            name == capacity -> {
                dashboard.setBatteryType(BatteryType.capacity)
            }
            name == voltage -> {
                dashboard.setBatteryType(BatteryType.voltage)
            }
            name == current -> {
                dashboard.setBatteryType(BatteryType.current)
            }
            else -> {
                return
            }
        }
        popupWindow.dismiss()
    }
}
