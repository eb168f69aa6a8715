package com.sybevo.trittbrett.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.sybevo.trittbrett.R
import com.sybevo.trittbrett.model.Item

class PopupListAdapter(
	activity: Activity,
	dataSource: List<Item>,
	private val itemClickListener: OnItemClickListener
) : BaseAdapter() {

	// interface to pass item clicks on
	interface OnItemClickListener {
		fun onItemSelected(position: Int)
	}

	private val layoutInflater: LayoutInflater =
		activity.layoutInflater

	private var dataSource: List<Item> = dataSource

	override fun getCount(): Int {
		return dataSource.size
	}

	override fun getItem(position: Int): Item {
		return dataSource[position]
	}

	override fun getItemId(position: Int): Long {
		// Every item reports id 0.
		return 0
	}

	override fun getView(
		position: Int,
		convertView: View?,
		parent: ViewGroup?
	): View? {
		val holder: ItemViewHolder
		val view: View
		if (convertView == null) {
			holder = ItemViewHolder()
			view = layoutInflater.inflate(R.layout.popup_list_item, null)
			holder.itemTextView =
				view.findViewById(R.id.item_textView)
			holder.itemImageView =
				view.findViewById(R.id.item_imageView)
			// The holder is stored in the tag so recycled views skip findViewById. The cast below
			// depends on every view being created in this branch.
			view.tag = holder
		} else {
			view = convertView
			holder = view.tag as ItemViewHolder
		}
		val item = getItem(position)

		// passes the text if the text view is available
		if (holder.itemTextView != null) {
			holder.itemTextView!!.text = item.name
		}
		// passes the image to the view if specified as a resource in the Item,
		// otherwise still sets the image while handling selection
		if (item.icon != null) {
			// An icon resource takes precedence. isSelected is only checked for items without one.
			holder.itemImageView?.setImageResource(item.icon)
		} else {
			// Only an explicit true shows the check mark.
			if (item.isSelected == true) {
				holder.itemImageView?.setImageResource(R.drawable.check)
			} else {
				// Clearing the image matters because a recycled view may still show another item's
				// icon.
				holder.itemImageView?.setImageDrawable(null)
			}
		}

		// passes clicks in the ImageView and the list item to the OnItemClickListener
		holder.itemImageView?.setOnClickListener {
			// The image and the whole row both report the same position. Listeners are reset on
			// each call, so recycled views report their current position.
			itemClickListener.onItemSelected(
				position
			)
		}
		view.setOnClickListener {
			itemClickListener.onItemSelected(
				position
			)
		}
		return view
	}

	inner class ItemViewHolder {
		var itemImageView: ImageView? = null
		var itemTextView: TextView? = null
	}
}
