/*
 * Shows a list of Track items in a RecyclerView with one TrackListItemBinding row per track.
 * Submitted lists are diffed by trackId for identity and by == for content. Tapping a row passes
 * that track to the constructor callback. Tapping the delete button passes the row position to a
 * TrackInterface, which is held weakly and has to be set through setTrackInterface first. Distance
 * is formatted at bind time from the unit settings of the shared ScooterViewModel.
 */
package com.sybevo.trittbrett.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sybevo.trittbrett.databinding.TrackListItemBinding
import com.sybevo.trittbrett.model.ScooterViewModel
import com.sybevo.trittbrett.model.Track
import com.sybevo.trittbrett.model.UnitType
import com.sybevo.trittbrett.util.Constants
import com.sybevo.trittbrett.util.getDurationString
import java.lang.ref.WeakReference

class TrackListAdapter (
    private val onItemClicked: (Track) -> Unit
) : ListAdapter<Track, TrackListAdapter.TrackViewHolder>(DiffCallback) {

    companion object {
        /**
         * Matching on trackId lets a track whose other fields changed be updated in place rather
         * than removed and inserted again.
         */
        private val DiffCallback = object : DiffUtil.ItemCallback<Track>() {
            override fun areItemsTheSame(oldItem: Track, newItem: Track): Boolean {
                return oldItem.trackId == newItem.trackId
            }

            override fun areContentsTheSame(oldItem: Track, newItem: Track): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Read on every bind, so a change of unit type only shows up in rows once they are rebound.
     */
    private val scooterModel = ScooterViewModel.shared

    /**
     * Held weakly so the adapter does not keep the receiver alive. If it was never set or has been
     * collected, delete taps do nothing.
     */
    private var trackInterface: WeakReference<TrackInterface>? = null

    fun setTrackInterface (trackInterface: TrackInterface) {
        this.trackInterface = WeakReference<TrackInterface>(trackInterface)
    }

    inner class TrackViewHolder(
        private val binding: TrackListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set once per holder, but the item is looked up when the tap happens, so a recycled
         * holder reports the track it currently shows.
         */
        init {
            itemView.setOnClickListener {
                // A row being removed, or not yet laid out after a change, has no position.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION)
                    onItemClicked(getItem(bindingAdapterPosition))
            }
        }

        fun bind(track: Track) {
            // When dateString, mileage or driveTime is null, the matching view keeps whatever text
            // it already had.
            track.dateString?.let { dateString ->
                binding.dateTextView.text = dateString
            }
            track.mileage?.let {
                var conversionFactor = 1.0f
                if (scooterModel.unitType == UnitType.mile) {
                    conversionFactor = Constants.INVERSE_MILE_FACTOR // * km = d in miles
                }

                // Mileage is multiplied by 0.001 and by the unit factor. For example, 12345 in km
                // mode gives 12.345, which formats as "12.3" before unitString. The width of 2 is
                // only a minimum, and String.format uses the default locale, so the decimal
                // separator can be a comma.
                binding.distanceTextView.text = "${"%2.1f".format(it * 0.001f * conversionFactor)}${scooterModel.unitString}"
            }
            track.driveTime?.let {
                binding.durationTextView.text = getDurationString(it)
            }
            // Replaced on every bind. The position is read at tap time rather than captured, so it
            // stays correct after items above it move.
            binding.deleteTrackButton.setOnClickListener {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION)
                    this@TrackListAdapter.trackInterface?.get()?.deleteTapped(bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val binding = TrackListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return TrackViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val current = getItem(position)
        holder.bind(current)
    }
}
