/*
 * Holds one trip's readings as a kotlinx.serialization record whose properties map to snake_case
 * JSON keys. A new instance gets a fresh lowercase random UUID as its id and the device's Android
 * release as its OS version, and every other field starts null.
 */
package com.sybevo.trittbrett.model

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing key takes its default, so a payload without trip_id gets a new random
 * id.
 */
@Serializable
data class TripService(
    @SerialName("trip_id") var tripId: String = UUID.randomUUID().toString().lowercase(),
    @SerialName("registration_id") var registrationId: String? = null,
    @SerialName("trip_date") var dateString: String? = null,
    @SerialName("mileage") var mileage: Int? = null,
    @SerialName("total_mileage") var totalMileage: Int? = null,
    @SerialName("duration") var duration: Int? = null,
    @SerialName("trip_time") var tripTime: Int? = null,
    @SerialName("average_speed") var averageSpeed: Int? = null,
    @SerialName("max_speed") var maxSpeed: Int? = null,
    @SerialName("peak_acceleration") var peakAcceleration: Int? = null,
    @SerialName("start_capacity") var startCapacity: Int? = null,
    @SerialName("end_capacity") var endCapacity: Int? = null,
    @SerialName("peak_voltage") var peakVoltage: Int? = null,
    @SerialName("min_voltage") var minVoltage: Int? = null,
    @SerialName("start_lat") var startLatitude: Double? = null,
    @SerialName("start_lng") var startLongitude: Double? = null,
    @SerialName("session_count") var sessionCount: Int? = null,
    @SerialName("os_version") var osVersion: String = android.os.Build.VERSION.RELEASE
)
