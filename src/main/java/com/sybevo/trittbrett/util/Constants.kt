/*
 * Gathers compile-time values used across the app: distance conversion factors, date patterns for
 * SimpleDateFormat, list ids, device and model identifiers, and sound names. Because each is
 * const, Kotlin callers inline the value, so changing one needs every user rebuilt.
 */
package com.sybevo.trittbrett.util

object Constants {
    /**
     * Kilometres to miles by multiplying, e.g. 10 km × 0.6213712 ≈ 6.21 mi; it is the reciprocal
     * of MILE_FACTOR.
     */
    const val INVERSE_MILE_FACTOR = 0.6213712f
    const val MILE_FACTOR = 1.609344f
    const val MIN_SPEED = 1000
    /**
     * Day-first date; SHORT_INV_DATE_FORMAT gives the same date year-first.
     */
    const val SHORT_DATE_FORMAT = "dd.MM.yyyy"
    const val DATE_FORMAT = "dd.MM.yyyy HH:mm"
    const val SHORT_INV_DATE_FORMAT = "yyyy-MM-dd"
    const val SPEED_ANGLE = 0.1308997f
    const val TB_USER_LIST_ID = 6
    const val DOI_USER_LIST_ID = 7
    const val V2019_TWISTED_CAR_NUMBER = "95270123"
    const val V2019_SCOOTER_NUMBER = "95277890"
    const val V2020_SCOOTER_NUMBER = "82568718"
    const val DEV_LEN_V1 = "LEN_v1_2019"
    const val DEV_LEN_V2 = "LEN_v2_2019"
    const val DEV_HW_V1 = "HW_v1_2021"
    const val BUZZER = "Buzzer"
    const val CHAINSAW = "Chainsaw"
    const val TRAIN_HORN = "Train Horn"
    const val AIR_HORN = "Air Horn"
    const val FOG_HORN = "Fog Horn"
    const val COACH_WHISTLE = "Coach Whistle"
    const val REFEREE_WHISTLE = "Referee Whistle"
    const val BIKE_REVVING = "Bike Revving"
    const val MOTOR_IGNITION = "Motor Ignition"
    const val SUPERBIKE_START = "Superbike Start"
    const val CHOPPER = "Chopper"
    const val MOTOCROSS = "Motocross"
    const val E_SCOOTER = "E-Scooter"
    const val F1 = "F1"
    const val SPACESHIP = "Spaceship"
    const val PARTY_HORN = "Party Horn"
    const val TRUCK_HORN = "Truck Horn"
    const val FUTURISTIC_RISER = "Futuristic Riser"

}
