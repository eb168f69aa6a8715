/*
 * Holds one track's figures as a record that kotlinx.serialization maps to JSON with snake_case
 * keys, filled either field by field or copied from a Track.
 */
package com.sybevo.trittbrett.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class TrackService(
    @SerialName("track_id")
    var trackId : String? = null,
    @SerialName("registration_id")
    var registrationId : String? = null,
    @SerialName("track_date")
    var dateString : String? = null,
    var mileage : Int? = null,
    @SerialName("duration")
    var driveTime : Int? = null,
    @SerialName("average_speed")
    var averageSpeed : Int? = null,
    @SerialName("start_capacity")
    var startCapacity : Int? = null,
    @SerialName("end_capacity")
    var endCapacity : Int? = null,
    @Transient
    var isSync : Boolean = false
) {
    /**
     * Copies every field except registrationId from the Track, so registrationId stays null until
     * it is set separately.
     */
    constructor(track : Track ) : this() {
        this.trackId = track.trackId
        this.dateString = track.dateString
        this.mileage = track.mileage
        this.driveTime = track.driveTime
        this.averageSpeed = track.averageSpeed
        this.startCapacity = track.startCapacity
        this.endCapacity = track.endCapacity
        // isSync is copied here, but being transient it is never written to JSON and takes its
        // default false when decoded.
        this.isSync = track.isSync
    }
}
