package com.sybevo.trittbrett.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sybevo.trittbrett.R
import com.sybevo.trittbrett.databinding.HornListItemBinding
import com.sybevo.trittbrett.model.Horn
import com.sybevo.trittbrett.util.hideSoftKeyboard
import java.lang.ref.WeakReference

class HornListAdapter: ListAdapter<Horn, HornListAdapter.HornViewHolder>(DiffCallback) {

	// callback for item actions
	private var hornInterface: WeakReference<HornInterface>? = null

	// whether the horns are currently being played or recorded
	private var isPlaying = false
	private var isRecording = false

	// the index of the item being played
	private var playIndex = 0

	companion object {
		private val DiffCallback =
			object : DiffUtil.ItemCallback<Horn>() {
				override fun areItemsTheSame(oldItem: Horn, newItem: Horn): Boolean {
					// Horns match by file name, so a renamed horn is treated as a new item.
					return oldItem.fileName == newItem.fileName
				}
				override fun areContentsTheSame(oldItem: Horn, newItem: Horn): Boolean {
					return oldItem == newItem
				}
			}
	}

	// viewBinding
	private var _binding: HornListItemBinding? = null
	/**
	 * Holds the most recently inflated binding only. Each holder keeps its own.
	 */
	private val binding get() = _binding!!

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): HornViewHolder {
		_binding =
			HornListItemBinding.inflate(
				LayoutInflater.from(parent.context),
				parent,
				false
			)
		return HornViewHolder(binding)
	}

	override fun onBindViewHolder(
		holder: HornViewHolder,
		position: Int
	) {
		val item = getItem(position)
		holder.bind(item)
	}

	/* HornViewHolder */
	inner class HornViewHolder(
		private val binding: HornListItemBinding
	) : RecyclerView.ViewHolder(binding.root) {

		fun bind(horn: Horn) {
			binding.apply {
				// The position at bind time sets the row's look; each listener reports the row's
				// position when it is used, and nothing while the row has none (being removed, or
				// not yet laid out after a change).
				val position = bindingAdapterPosition
				// file name of the horn is shown in the editable name field
				hornNameEditText.setText(horn.fileName)
				// The rename is sent whenever the field loses focus, with the old and edited
				// names, even if the text is unchanged.
				hornNameEditText.onFocusChangeListener =
					View.OnFocusChangeListener { v, hasFocus ->
						if (! hasFocus) {
							when (v?.id) {
								R.id.horn_name_editText -> {
									// hide the keyboard
									hideSoftKeyboard(v.context, v)
									// pass the new name on
									if (bindingAdapterPosition != RecyclerView.NO_POSITION)
										hornInterface?.get()?.renameTapped(
											bindingAdapterPosition,
											horn.fileName,
											hornNameEditText.text.toString()
										)
								}
							}
						}
					}
				hornPlayImageButton.setOnClickListener {
					if (bindingAdapterPosition != RecyclerView.NO_POSITION)
						hornInterface?.get()?.playTapped(bindingAdapterPosition)
				}
				// Only presses are reported, so value changes made during a rebind do not echo
				// back as user input. The listener of an earlier bind is removed first.
				hornSlider.clearOnChangeListeners()
				hornSlider.addOnChangeListener { slider, value, fromUser ->
					if (slider.isPressed && bindingAdapterPosition != RecyclerView.NO_POSITION) {
						hornInterface?.get()?.sliderValueChanged(bindingAdapterPosition, value)
					}
				}
				hornDeleteImageButton.setOnClickListener {
					if (bindingAdapterPosition != RecyclerView.NO_POSITION)
						hornInterface?.get()?.deleteTapped(bindingAdapterPosition)
				}
				// swap the play icon, toggle the slider, and disable delete button
				// according to the play/pause status
				if (isRecording) {
					// While recording, every control on every row is disabled.
					hornPlayImageButton.isEnabled = false
					hornSlider.isEnabled = false
					hornDeleteImageButton.isEnabled = false
				} else if (isPlaying) {
					// disable the button and slider for all other horns
					val isSelected =
						position == playIndex
					// During playback only the row at playIndex shows pause and stays usable.
					// Delete is off on every row.
					val playIcon =
						if (isSelected) {
							itemView.resources.getDrawable(
								R.drawable.pause,
								null
							)
						} else {
							itemView.resources.getDrawable(
								R.drawable.play,
								null
							)
						}
					hornPlayImageButton.setImageDrawable(
						playIcon
					)
					hornPlayImageButton.isEnabled = isSelected
					hornSlider.isEnabled = isSelected
					hornDeleteImageButton.isEnabled = false
					// update the slider position
					hornSlider.value = horn.progress
					// update the duration textView
					hornDurationTextView.text =
						getDurationString(
							horn.playbackPosition / 1000
						)
				} else {
					hornPlayImageButton.setImageDrawable(
						itemView.resources.getDrawable(
							R.drawable.play,
							null
						)
					)
					hornPlayImageButton.isEnabled = true
					hornSlider.isEnabled = true
					hornDeleteImageButton.isEnabled = true
					// update the slider position
					hornSlider.value = horn.progress
					// update the duration textView
					hornDurationTextView.text =
						getDurationString(horn.playbackPosition / 1000)
				}
			}
		}
	}
	// end of HornViewHolder
	// setter for hornInterface
	fun setHornInterface(hornInterface: HornInterface) {
		// Held weakly so the adapter does not keep the listener alive. Once it is collected, row
		// actions are dropped.
		this.hornInterface = WeakReference(hornInterface)
	}

	// updates adapter with list and playback/record status of horn app
	fun update(horns: List<Horn>, isRecording: Boolean, isPlaying: Boolean, playIndex: Int) {
		this.isRecording = isRecording
		this.isPlaying = isPlaying
		this.playIndex = playIndex

		submitList(horns)

		// submitList diffs in the background and skips rows whose Horn is unchanged. The full
		// refresh rebinds every row so the new recording, playing and playIndex state is applied.
		notifyDataSetChanged()
	}

	// updates the slider and duration of one item
	fun updateSlider(position: Int, progress: Float, playbackPosition: Int) {
		// The copy holds the same Horn objects, so the diff finds no change. notifyItemChanged is
		// what rebinds the row. A position outside the list throws.
		val mutableList = currentList.toMutableList()
		mutableList[position].progress = progress
		mutableList[position].playbackPosition = playbackPosition
		submitList(mutableList)
		notifyItemChanged(position)
	}

	// returns mm:ss representation of seconds
	private fun getDurationString(seconds: Int): String {
		// For example, 3725 seconds gives 62 % 60 = 2 minutes and 5 seconds, which shows "02:05".
		// Whole hours are dropped.
		val minutes = seconds / 60 % 60
		val secondsLeft = seconds % 60
		return "%02d:%02d".format(minutes, secondsLeft)
	}

}
/* End of HornListAdapter */
