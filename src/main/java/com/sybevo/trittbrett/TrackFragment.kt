/*
 * Lists the tracks that the hosting MainActivity loads, in a RecyclerView, and handles two actions
 * from that list. Tapping a track opens a detail screen, passing the track's id and a title. A
 * delete tap comes back from the adapter through TrackInterface, removes the row and asks the
 * activity to delete the track. The list is loaded once in onCreate and submitted again each time
 * the view is rebuilt.
 */
package com.sybevo.trittbrett

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevo.trittbrett.adapter.TrackInterface
import com.sybevo.trittbrett.adapter.TrackListAdapter
import com.sybevo.trittbrett.databinding.TrackFragmentBinding
import com.sybevo.trittbrett.model.Track

class TrackFragment : Fragment(), TrackInterface {

    private var _binding: TrackFragmentBinding? = null
    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!
    /**
     * A safe cast, so with any other host activity this is null and loading and deleting silently
     * do nothing.
     */
    private val mActivity: MainActivity? get() = activity as? MainActivity

    private lateinit var ctx: Context
    private val adapter = TrackListAdapter { track ->
        val title = track.dateString ?: getString(R.string.track_details)
        val action =
            TrackFragmentDirections.actionTrackFragmentToTrackDetailFragment(track.trackId, title)
        findNavController().navigate(action)
    }
    /**
     * deleteTapped edits this same list in place and notifies the adapter itself, so the list and
     * the adapter's rows must stay index-aligned.
     */
    private var tracks: MutableList<Track> = mutableListOf<Track>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Init member vars
        ctx = requireContext()

        mActivity?.let {
            // Loaded only when the fragment is created, not when its view is recreated, so
            // deletions made earlier in this fragment are kept.
            tracks = it.loadTracks()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = TrackFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set-up RV
        binding.trackList.layoutManager = LinearLayoutManager(ctx)
        binding.trackList.adapter = adapter
        // Registers this fragment so the adapter's delete taps reach deleteTapped.
        adapter.setTrackInterface(this)
        adapter.submitList(tracks)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The position must be a valid index into tracks, or removeAt throws. The row is removed and
     * animated out before the activity deletes the stored track.
     */
    override fun deleteTapped(position: Int) {
        val track = tracks[position]
        tracks.removeAt(position)
        adapter.notifyItemRemoved(position)
        mActivity?.deleteTrack(track)
    }

}
