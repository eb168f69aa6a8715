/*
 * Holds the two required string arguments of the track detail screen and converts them to and from
 * a Bundle under the keys "trackId" and "title".
 */
package com.sybevo.trittbrett

import android.os.Bundle
import androidx.navigation.NavArgs

data class TrackDetailFragmentArgs(
  val trackId: String,
  val title: String
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    // Writes both values under the keys fromBundle reads, so a round trip yields an equal
    // instance.
    val result = Bundle()
    result.putString("trackId", this.trackId)
    result.putString("title", this.title)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TrackDetailFragmentArgs {
      bundle.classLoader = TrackDetailFragmentArgs::class.java.classLoader
      val __trackId : String?
      if (bundle.containsKey("trackId")) {
        __trackId = bundle.getString("trackId")
        if (__trackId == null) {
          throw IllegalArgumentException("Argument \"trackId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"trackId\" is missing and does not have an android:defaultValue")
      }
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      return TrackDetailFragmentArgs(__trackId, __title)
    }
  }
}
