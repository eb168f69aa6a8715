/*
 * Builds the navigation action from the track list to the track detail screen, packing trackId and
 * title as string arguments under fixed keys.
 */
package com.sybevo.trittbrett

import android.os.Bundle
import androidx.navigation.NavDirections

class TrackFragmentDirections private constructor() {
  private data class ActionTrackFragmentToTrackDetailFragment(
    val trackId: String,
    val title: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_trackFragment_to_trackDetailFragment

    /**
     * Builds a new Bundle on each access. The keys must match the argument names the detail
     * destination reads.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("trackId", this.trackId)
      result.putString("title", this.title)
      return result
    }
  }

  public companion object {
    public fun actionTrackFragmentToTrackDetailFragment(trackId: String, title: String):
        NavDirections = ActionTrackFragmentToTrackDetailFragment(trackId, title)
  }
}
