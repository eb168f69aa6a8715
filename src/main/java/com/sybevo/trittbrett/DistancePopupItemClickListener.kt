/*
 * Handles a tap in the distance popup list: the tapped item's name is compared with four label
 * strings, the matching DistanceType is set on the dashboard, and then the popup closes.
 */
package com.sybevo.trittbrett

import androidx.appcompat.widget.ListPopupWindow

import com.sybevo.trittbrett.adapter.PopupListAdapter
import com.sybevo.trittbrett.model.DistanceType
import com.sybevo.trittbrett.model.Item

class DistancePopupItemClickListener(private val itemList: MutableList<Item>,
                                     private val trip: String,
                                     private val dashboard: DashboardFragment,
                                     private val tripToday: String,
                                     private val tripLeft: String,
                                     private val totalDistance: String,
                                     private val popupWindow: ListPopupWindow
                                     ) :
    PopupListAdapter.OnItemClickListener {
    /**
     * trip maps to mileage, tripToday to todayMileage, tripLeft to remainingMileage and
     * totalDistance to totalMileage. The checks run in that order, so equal labels resolve to the
     * first. An unmatched name returns before the dismiss and keeps the popup open.
     */
    override fun onItemSelected(position: Int) {
        val name = itemList[position].name
        when {
            name == trip -> {
                dashboard.setDistanceType(DistanceType.mileage)
            }
            name == tripToday -> {
                dashboard.setDistanceType(DistanceType.todayMileage)
            }
            name == tripLeft -> {
                dashboard.setDistanceType(DistanceType.remainingMileage)
            }
            name == totalDistance -> {
                dashboard.setDistanceType(DistanceType.totalMileage)
            }
            else -> {
                return
            }
        }
        popupWindow.dismiss()
    }
}
