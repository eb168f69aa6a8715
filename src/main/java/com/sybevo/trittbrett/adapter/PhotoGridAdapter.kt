/*
 * Supplies a grid view with photo bitmaps from a list that update replaces as a whole. getView
 * reuses a passed-in view when there is one and inflates the photo grid item layout otherwise. It
 * then puts the photo's bitmap into that view's image view.
 */
package com.sybevo.trittbrett.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.sybevo.trittbrett.R
import com.sybevo.trittbrett.model.Photo

/**
 * custom adapter for a photo grid
 */

class PhotoGridAdapter(
	context: Context,
	photos: List<Photo>
) :
	BaseAdapter() {
	private var photos: List<Photo>
	private val context: Context

	init {
		this.context = context
		this.photos = photos
	}

	override fun getCount(): Int {
		return photos.size
	}

	override fun getItem(position: Int): Photo {
		return photos[position]
	}

	override fun getItemId(position: Int): Long {
		// Every position reports the same id, 0.
		return 0
	}

	override fun getView(
		position: Int,
		convertView: View?,
		parent: ViewGroup
	): View {
		val photo = photos[position]
		var view = convertView
		if (view == null) {
			val layoutInflater = LayoutInflater.from(context)
			view = layoutInflater.inflate(R.layout.photo_grid_item, null)
		}
		val imageView =
			view!!.findViewById<ImageView>(R.id.photo_grid_imageView)

		// A photo without a bitmap clears the image the recycled view last showed.
		imageView.setImageBitmap(photo.bitmap)
		return view
	}

	fun update(photos: List<Photo>) {
		// After the list is swapped, notifyDataSetChanged makes the grid query the count and the
		// views again.
		this.photos = photos
		notifyDataSetChanged()
	}
}
