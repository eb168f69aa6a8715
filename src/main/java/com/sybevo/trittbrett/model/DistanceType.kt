/*
 * Distance readings with display labels. DistanceType("Trip Today") gives todayMileage, and an
 * unknown label gives null.
 */
package com.sybevo.trittbrett.model

enum class DistanceType(val rawValue: String) {
    mileage("Trip"),
    todayMileage("Trip Today"),
    remainingMileage("Trip Left"),
    totalMileage("Total Distance");

    companion object {
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
    }
}
