/*
 * Lists Bluetooth devices in a RecyclerView, diffing rows by device address so that a new Device
 * for a known address updates its row instead of adding one. Each row is inflated from its binding
 * and filled by the holder's bind. A click passes the device currently in that row to the callback
 * given at construction.
 */
package com.sybevo.trittbrett.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sybevo.trittbrett.R
import com.sybevo.trittbrett.databinding.DeviceListItemBinding
import com.sybevo.trittbrett.model.Device

class DeviceListAdapter(
	private val onItemClicked: ((Device) -> Unit)
) : ListAdapter<Device, DeviceListAdapter.DeviceViewHolder>(DiffCallback) {

	companion object {
		private val DiffCallback =
			object : DiffUtil.ItemCallback<Device>() {
				override fun areItemsTheSame(oldItem: Device, newItem: Device): Boolean {
					// Identity is the address alone, so a fresh Device object for the same address
					// counts as the same row and is only rebound.
					return oldItem.btDevice.address == newItem.btDevice.address
				}
				override fun areContentsTheSame(oldItem: Device, newItem: Device): Boolean {
					// Any difference under Device's equals, such as a new lastRSSI, makes the row
					// rebind.
					return oldItem == newItem
				}
			}
	}

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): DeviceViewHolder {
		// The parent is passed only so the layout params resolve; the RecyclerView attaches the
		// row itself.
		val binding = DeviceListItemBinding.inflate(
			LayoutInflater.from(parent.context),
			parent,
			false
		)
		return DeviceViewHolder(binding)
	}

	override fun onBindViewHolder(
		holder: DeviceViewHolder,
		position: Int
	) {
		val item = getItem(position)
		holder.bind(item)
	}

	/**
	 * This class represents each individual Bluetooth device item in the list.
	 */
	inner class DeviceViewHolder(
		private val binding: DeviceListItemBinding
	) : RecyclerView.ViewHolder(binding.root) {

		init {
			itemView.setOnClickListener {
				// The position is read at click time, so the click reports the item currently
				// shown in this row; a row not yet laid out after a change has none.
				if (bindingAdapterPosition != RecyclerView.NO_POSITION)
					onItemClicked(getItem(bindingAdapterPosition))
			}
		}

		fun bind(device: Device) {
			binding.apply {
				// A device with no name returns from bind early, so none of the row's views are
				// set for it.
				if (device.btDevice.name != null) {
					// show known scooter names under the app's alias
					if (device.btDevice.name == "Scooter" ||
						device.btDevice.name.startsWith("zyd", ignoreCase = true) ||
						device.btDevice.name.startsWith("hw_", ignoreCase = true)
					) {
						// The match is an exact "Scooter" or a case-insensitive "zyd"/"hw_"
						// prefix; e.g. "ZYD-01" shows as the alias plus " (ZYD-01)" in pink with a
						// connect label.
						val name =
							itemView.resources.getString(R.string.tb_alias) +
								" (" + device.btDevice.name + ")"
						deviceName.text = name
						val tbPink =
							itemView.resources.getColor(R.color.tbPink, null)
						deviceName.setTextColor(tbPink)
						connectTextView.text =
							itemView.resources.getString(R.string.connect)
					} else {
						deviceName.text = device.btDevice.name
						val white =
							itemView.resources.getColor(R.color.white, null)
						deviceName.setTextColor(white)
						connectTextView.text = null
					}
				} else {
					return
				}
				// Reached only for named devices; e.g. lastRSSI -67 shows "-67 dBm".
				deviceRssi.text = "${device.lastRSSI} dBm"
			}
		}
	}
}
