/*
 * Holds one track's data as a mutable data class: name, date, distance, time, speed and capacity
 * figures, a list of map coordinates, photos and a sync flag.
 */
package com.sybevo.trittbrett.model

import com.google.android.gms.maps.model.LatLng
import java.util.ArrayList
import java.util.Date
import java.util.UUID

/**
 * Each Track built without a trackId gets a new random lowercase UUID, and equality compares every
 * field, including both lists.
 */
data class Track(
    var trackId: String = UUID.randomUUID().toString().lowercase(),
    var trackName: String? = null,
    var trackDescription: String? = null,
    var date: Date? = null,
    var dateString: String? = null,
    var mileage: Int? = 0,
    var driveTime: Int? = 0,
    var averageSpeed: Int? = 0,
    var startCapacity: Int? = 0,
    var endCapacity: Int? = 0,
    var coordinates: MutableList<LatLng> = ArrayList(),
    var photos: MutableList<Photo> = ArrayList(),
    var isSync: Boolean = false
)
