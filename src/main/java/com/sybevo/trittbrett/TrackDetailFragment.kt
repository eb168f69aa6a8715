/*
 * Shows one recorded track: its distance, drive time and average speed as text, its photos in a
 * grid, and its route with start, end and photo markers on a map. onCreate loads the track and its
 * photo bitmaps through the hosting MainActivity before any view exists. The photos list then
 * feeds both the grid adapter and marker lookups. Tapping a grid cell or a photo marker opens
 * showPhoto, whose pop-up shares the image or deletes it. The MapView gets each lifecycle callback
 * by hand and is drawn only when ready and permitted.
 */
package com.sybevo.trittbrett

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.sybevo.trittbrett.adapter.PhotoGridAdapter
import com.sybevo.trittbrett.databinding.TrackDetailFragmentBinding
import com.sybevo.trittbrett.model.Photo
import com.sybevo.trittbrett.model.ScooterViewModel
import com.sybevo.trittbrett.model.Track
import com.sybevo.trittbrett.model.UnitType
import com.sybevo.trittbrett.util.Constants
import com.sybevo.trittbrett.util.getDurationString

class TrackDetailFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private val navigationArgs: TrackDetailFragmentArgs by navArgs()
    private lateinit var ctx: Context
    private val scooterModel = ScooterViewModel.shared

    var track: Track? = null
    private lateinit var title: String

    private var mapView: MapView? = null
    private var map: GoogleMap? = null

    lateinit var adapter: PhotoGridAdapter

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Null when detached or hosted by another activity type, so activity calls below are skipped
     * rather than failing.
     */
    internal val mActivity get() = activity as? MainActivity

    var photos: MutableList<Photo> = mutableListOf()
        private set

    private var _binding: TrackDetailFragmentBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ctx = requireContext()
        // Falls back to an empty Track when there is no activity or nothing loads for the id, so
        // later reads still work.
        track = mActivity?.loadTrack(navigationArgs.trackId) ?: Track()
        // Bitmaps are attached before the grid and pop-up read them; a photo whose bitmap stays
        // null never opens a pop-up.
        track?.photos?.forEach { photo -> photo.bitmap= mActivity?.loadPhoto(photo.photoId)}
        track?.photos?.let { photos = it}
        title = navigationArgs.title
    }        

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TrackDetailFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = PhotoGridAdapter(ctx, photos)
        binding.photoGridView.adapter = adapter
        adapter.notifyDataSetChanged()

        // The position indexes photos directly, so the adapter must list photos in the same order.
        binding.photoGridView.setOnItemClickListener { _, _, position, _ -> showPhoto(photos[position]) }

        mapView = binding.detailMapView
        // The MapView needs the saved state and the lifecycle calls below forwarded by hand;
        // onMapReady arrives later, asynchronously.
        mapView?.onCreate(savedInstanceState)
        mapView?.getMapAsync(this)
        // km to miles when the mile unit is selected
        val conversionFactor : Float = if (scooterModel.unitType == UnitType.mile) Constants.INVERSE_MILE_FACTOR else 1.0f

        track?.mileage?.let {
            // Example: a mileage of 12500 with factor 1 gives 12500 × 0.001 = 12.5, shown as
            // "12.5" followed by the unit string.
            binding.trackDistanceTextView.text = "${String.format("%2.1f", (it * 0.001f * conversionFactor))}${scooterModel.unitString}"
        }
        track?.driveTime?.let { binding.trackDurationTextView.text = getDurationString(it) }
        
        track?.averageSpeed?.let {
            val speedUnit = if (scooterModel.unitString.contains("km")) " km/h" else " mph"
            binding.trackSpeedTextView.text = "${String.format("%2.1f", (it * 0.001f * conversionFactor))}$speedUnit"
        }

        mActivity?.setActionBarTitle(title)
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mapView?.onDestroy()
        super.onDestroyView()
        _binding = null
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    private fun showPhoto(photo: Photo) {
        val view = this.view ?: return

        val photoId = photo.photoId
        val popUp = PhotoPopUp()
        val uri = mActivity?.getPhotoUri(photoId)
        popUp.callback = { share, delete ->
            if (share && uri != null) {
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    // The read grant together with the clip data lets the receiving app open the
                    // content URI without a permission of its own.
                    this.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    putExtra(Intent.EXTRA_STREAM, uri)
                    clipData= ClipData.newRawUri("", uri)
                    type = "image/png"
                }

                val chooser =
                    Intent.createChooser(shareIntent, resources.getString(R.string.share_photo))
                val manager = mActivity?.packageManager
                // The chooser starts only when some activity can handle the send intent; otherwise
                // the choice does nothing.
                if (manager != null && shareIntent.resolveActivity(manager) != null)
                    startActivity(chooser)
            } else if (delete) {
                // Order matters: drop the photo from the list, delete it through the activity,
                // point the track at the new list, save the track, then refresh the grid.
                photos = photos.filter { it.photoId != photoId }.toMutableList()
                mActivity?.deletePhoto(photoId)
                track?.photos = photos
                track?.let { mActivity?.saveTrack(it)}
                adapter.update(photos)
            }
        }
        photo.bitmap?.let {
            // The pop-up appears only when the photo has a bitmap and the view is visible and
            // attached to a window.
            if (view.visibility == View.VISIBLE && view.isAttachedToWindow)
                popUp.show(view, it)
        }
   }

    private fun centerMap(map: GoogleMap, coordinate: LatLng) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(coordinate, 15f)
        map.moveCamera(cameraUpdate)
    }

    private fun addPointAnnotation(map: GoogleMap, coordinate: LatLng) {
        // Used for both route ends; if the flag drawable cannot be loaded, the marker keeps its
        // default icon.
        val marker = map.addMarker(MarkerOptions().position(coordinate))

        val drawable = AppCompatResources.getDrawable(ctx, R.drawable.flag)
        val bitmap = drawable?.toBitmap()
        if (bitmap != null)
            marker?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
    }

    private fun addPhotoAnnotation(map: GoogleMap, coordinate: LatLng, photoId: String) {
        val marker = map.addMarker(MarkerOptions().position(coordinate))

        val drawable = AppCompatResources.getDrawable(ctx, R.drawable.photo)
        val bitmap = drawable?.toBitmap()
        if (bitmap != null)
            marker?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
        marker?.tag = photoId
    }

    override fun onMapReady(map: GoogleMap) {
        // Without location permission the map is neither stored nor drawn, since the my-location
        // layer requires it.
        if (mActivity?.isLocationGranted() != true) return

        this.map = map
        map.isMyLocationEnabled = true
        map.setOnMarkerClickListener(this)

        val track = track ?: return

        if (track.coordinates.size > 0) {
            val options = PolylineOptions().addAll(track.coordinates).width(10f)
                .color(ContextCompat.getColor(ctx, R.color.tbCyan))
            map.addPolyline(options)
        }
        // A single-point route puts both flags on the same spot; the camera centers on the last
        // point at zoom 15.
        track.coordinates.firstOrNull()?.let {
            addPointAnnotation(map, it)
        }
        track.coordinates.lastOrNull()?.let {
            addPointAnnotation(map, it)
            centerMap(map, it)
        }
        track.photos.forEach {
            val coord = it.coordinate
            if (coord != null)
                addPhotoAnnotation(map, coord, it.photoId)
        }
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Untagged markers such as the route flags yield false, which never equals a photo id, so
        // they fall through to default handling.
        val tag: Any = marker.tag as? String ?: false
        // Lookup uses the current photos list, so a marker left for a deleted photo finds no match
        // and returns false.
        val photo = photos.firstOrNull { it.photoId == tag }
        if (photo != null) {
            showPhoto(photo)
            return true
        }
        return false
    }
}
