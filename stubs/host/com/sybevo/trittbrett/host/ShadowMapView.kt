// Stands in for Google Maps' renderer (Play services' map, which can't run here), as a shadow of MapView:
// its lifecycle calls do nothing, and getMapAsync hands the callback, on the main looper, a real GoogleMap
// over MapStandIn, a java.lang.reflect.Proxy map delegate that keeps what the app draws. Registered in
// robolectric.properties. The zz… names are play-services-maps 19.0.0's names for the members of
// Marker, Polyline and TileOverlay's delegates.
package com.sybevo.trittbrett.host

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zzah
import com.google.android.gms.internal.maps.zzap
import com.google.android.gms.internal.maps.zzau
import com.google.android.gms.internal.maps.zzi
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.internal.zzav
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlayOptions
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

@Implements(MapView::class)
class ShadowMapView : ShadowViewGroup() {
    val map = MapStandIn()

    @Implementation
    protected fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map.googleMap) }
    }

    @Implementation protected fun onCreate(state: Bundle?) {}
    @Implementation protected fun onStart() {}
    @Implementation protected fun onResume() {}
    @Implementation protected fun onPause() {}
    @Implementation protected fun onStop() {}
    @Implementation protected fun onDestroy() {}
    @Implementation protected fun onLowMemory() {}
    @Implementation protected fun onSaveInstanceState(state: Bundle) {}
}

/**
 * The map: keeps markers (position, icon, tag), polylines (points), tile overlays, camera moves (each
 * CameraUpdateFactory call with its arguments), the map type, my-location and the UI settings; [click] passes a
 * marker tap to the app's marker-click listener. Bitmap descriptors wrap what they are made from (a bitmap …).
 */
class MapStandIn {
    inner class Pin(var position: LatLng, var icon: Any?) {
        var tag: Any? = null
        val delegate = proxy<zzah> { name, args ->
            when (name) {
                "zzj" -> position
                "zzw" -> { position = args[0] as LatLng }
                "zzt" -> { icon = unwrap(args[0]) }
                "zzi" -> wrap(tag)
                "zzz" -> { tag = unwrap(args[0]) }
                "zzo" -> markers.remove(this)
                else -> null
            }
        }
    }

    inner class Line(var points: List<LatLng>) {
        val delegate = proxy<zzap> { name, args ->
            @Suppress("UNCHECKED_CAST")
            when (name) {
                "zzn" -> points
                "zzw" -> { points = (args[0] as List<LatLng>).toList() }
                "zzp" -> polylines.remove(this)
                else -> null
            }
        }
    }

    inner class Tiles(val options: TileOverlayOptions) {
        val delegate = proxy<zzau> { name, _ -> if (name == "zzi") tileOverlays.remove(this) else null }
    }

    data class Camera(val update: String, val args: List<Any?>)

    val markers = mutableListOf<Pin>()
    val polylines = mutableListOf<Line>()
    val tileOverlays = mutableListOf<Tiles>()
    val cameraMoves = mutableListOf<Camera>()
    val uiSettings = mutableMapOf<String, Boolean>()
    var mapType = GoogleMap.MAP_TYPE_NORMAL
    var myLocationEnabled = false
    private var markerClickListener: zzav? = null
    private val zero = mapOf(java.lang.Boolean.TYPE to false, Integer.TYPE to 0, java.lang.Float.TYPE to 0f)

    init {
        CameraUpdateFactory.zza(proxy<ICameraUpdateFactoryDelegate> { name, args -> wrap(Camera(name, args.toList())) })
        BitmapDescriptorFactory.zza(proxy<zzi> { _, args -> wrap(args.firstOrNull()) })
    }

    private val settings = proxy<IUiSettingsDelegate> { name, args ->
        if (name.startsWith("set")) { uiSettings[name.removePrefix("set")] = args[0] as Boolean }
        else uiSettings[name.removePrefix("is")] ?: false
    }

    val googleMap = GoogleMap(proxy<IGoogleMapDelegate> { name, args ->
        when (name) {
            "addMarker" -> (args[0] as MarkerOptions).let { Pin(it.position, it.icon?.let { icon -> unwrap(icon.zza()) }) }
                .also { markers += it }.delegate
            "addPolyline" -> Line((args[0] as PolylineOptions).points.toList()).also { polylines += it }.delegate
            "addTileOverlay" -> Tiles(args[0] as TileOverlayOptions).also { tileOverlays += it }.delegate
            "moveCamera", "animateCamera", "animateCameraWithCallback", "animateCameraWithDurationAndCallback" ->
                cameraMoves.add(unwrap(args[0]) as Camera)
            "setMapType" -> { mapType = args[0] as Int }
            "getMapType" -> mapType
            "setMyLocationEnabled" -> { myLocationEnabled = args[0] as Boolean }
            "isMyLocationEnabled" -> myLocationEnabled
            "getUiSettings" -> settings
            "setOnMarkerClickListener" -> { markerClickListener = args[0] as zzav? }
            else -> null
        }
    })

    /** A tap on [pin]: true when the app's listener took it. */
    fun click(pin: Pin): Boolean = markerClickListener?.zzb(pin.delegate) ?: false

    private fun unwrap(wrapper: Any?): Any? = ObjectWrapper.unwrap(wrapper as IObjectWrapper)

    /** ObjectWrapper.wrap, which takes null (an untagged marker) though Kotlin reads it as non-null. */
    private fun wrap(value: Any?) = ObjectWrapper::class.java.getMethod("wrap", Any::class.java).invoke(null, value) as IObjectWrapper

    /** An [T] whose calls go to [answer] by name; what it leaves unanswered returns null, 0 or false. */
    private inline fun <reified T : Any> proxy(crossinline answer: (String, Array<out Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, method, args ->
            when (method.name) {
                "equals" -> self === args[0]
                "hashCode" -> System.identityHashCode(self)
                "toString" -> T::class.java.simpleName
                else -> answer(method.name, args ?: emptyArray()) ?: zero[method.returnType]
            }
        } as T
}
