/*
 * One Robolectric scenario over the track screens. Two tracks and two photos are saved, and the
 * list must show the newer track first. The detail view shows stats, a photo grid and a map with
 * route and markers. A photo is deleted from its marker's popup, and then both tracks are deleted
 * from the list. The map is checked through ShadowMapView's recorded polylines, markers and
 * clicks, and files under filesDir are checked after each delete.
 */
package com.sybevo.trittbrett

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.sybevo.trittbrett.host.Host
import com.sybevo.trittbrett.host.ShadowMapView
import com.sybevo.trittbrett.model.Photo
import com.sybevo.trittbrett.model.Track
import java.io.File
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class TrackTest {
    @Test
    fun listsTracksNewestFirstAndShowsOneWithItsStatsPhotosAndRoute() {
        val activity = Host.launch().get()
        val start = LatLng(52.52, 13.40); val spot = LatLng(52.525, 13.41); val end = LatLng(52.53, 13.42)
        val geotagged = Photo(coordinate = spot); val plain = Photo()
        // Saves a 4×4 bitmap under each photo's id, so the track's photos have files to show and
        // delete.
        listOf(geotagged, plain).forEach { activity.savePhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), it.photoId) }
        // The Date values set the order: 1_700_100_000_000 ms is later than 1_700_000_000_000 ms,
        // so new must be in row 0.
        val old = Track(date = Date(1_700_000_000_000), dateString = "14.11.2023")
        val new = Track(date = Date(1_700_100_000_000), dateString = "16.11.2023", mileage = 12345, driveTime = 125,
            averageSpeed = 18000, coordinates = mutableListOf(start, spot, end), photos = mutableListOf(geotagged, plain))
        activity.saveTrack(old); activity.saveTrack(new)

        val nav = activity.findNavController(R.id.nav_host_fragment)
        nav.navigate(R.id.action_dashboardFragment_to_trackFragment); Host.idle()
        val list = activity.findViewById<RecyclerView>(R.id.track_list)
        // Mileage 12345 shows as "12.3 km", and drive time 125 as "2h:5 min", since 125 = 2 × 60 +
        // 5.
        assertEquals(listOf("16.11.2023", "12.3 km", "2h:5 min"), texts(row(list, 0), R.id.date_textView, R.id.distance_textView, R.id.duration_textView))
        assertEquals("14.11.2023", texts(row(list, 1), R.id.date_textView)[0])

        row(list, 0).performClick(); Host.idle()
        // The detail view repeats the row's figures and shows averageSpeed 18000 as "18.0 km/h".
        assertEquals(listOf("12.3 km", "2h:5 min", "18.0 km/h"),
            texts(activity.window.decorView, R.id.track_distance_textView, R.id.track_duration_textView, R.id.track_speed_textView))
        assertEquals(2, activity.findViewById<GridView>(R.id.photo_gridView).adapter.count)
        val map = Shadow.extract<ShadowMapView>(activity.findViewById<MapView>(R.id.detail_mapView)).map
        assertEquals(listOf(start, spot, end), map.polylines.single().points)
        // Markers come as start, end, then one per geotagged photo; the plain photo has no
        // coordinate and gets no marker.
        assertEquals(listOf(start, end, spot), map.markers.map { it.position })
        // Only the photo marker carries a tag, the photo's id.
        assertEquals(listOf(null, null, geotagged.photoId), map.markers.map { it.tag })
        assertTrue(map.markers.all { it.icon is Bitmap })
        assertTrue(map.myLocationEnabled)

        // A tap on the photo's marker opens that photo; deleting it there removes it from grid, track file and disk.
        assertTrue(map.click(map.markers[2]))
        val popup = shadowOf(activity.application).latestPopupWindow.contentView
        // The detail fragment is the primary navigation fragment inside the nav host, which is
        // itself the activity's primary navigation fragment.
        val fragment = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment
        // assertSame requires the popup to show the very bitmap object the fragment holds.
        assertSame((fragment as TrackDetailFragment).photos[0].bitmap, (popup.findViewById<ImageView>(R.id.photo_imageView).drawable as BitmapDrawable).bitmap)
        popup.findViewById<View>(R.id.photo_delete_button).performClick()
        // The delete asks for confirmation in a second popup, which is now the latest one.
        shadowOf(activity.application).latestPopupWindow.contentView.findViewById<View>(R.id.delete_done_button).performClick()
        assertEquals(1, activity.findViewById<GridView>(R.id.photo_gridView).adapter.count)
        // Reloads the track from disk to check that the saved file lost the photo.
        assertEquals(listOf(plain.photoId), activity.loadTrack(new.trackId)!!.photos.map { it.photoId })
        assertFalse(File(activity.filesDir, "photos/${geotagged.photoId}.png").exists())

        // Deleting a track removes it from the list and from disk, with its photos; then the other one.
        nav.popBackStack(); Host.idle()
        val tracks = activity.findViewById<RecyclerView>(R.id.track_list)
        // Taps on the row and its delete button again while it goes do nothing.
        row(tracks, 0).apply { findViewById<View>(R.id.delete_track_Button).run { performClick(); performClick() }; performClick() }; Host.idle()
        // The double taps removed only one track, and with it its file and its remaining photo's
        // file.
        assertEquals(1, tracks.adapter!!.itemCount)
        assertEquals("14.11.2023", texts(row(tracks, 0), R.id.date_textView)[0])
        assertFalse(File(activity.filesDir, "tracks/${new.trackId}.json").exists())
        assertFalse(File(activity.filesDir, "photos/${plain.photoId}.png").exists())
        // Deleting the last track empties the list and removes its file too.
        row(tracks, 0).findViewById<View>(R.id.delete_track_Button).performClick(); Host.idle()
        assertEquals(0, tracks.adapter!!.itemCount)
        assertFalse(File(activity.filesDir, "tracks/${old.trackId}.json").exists())
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun texts(view: View, vararg ids: Int) = ids.map { view.findViewById<TextView>(it).text.toString() }
}
