/*
 * Bundles an optional error text with six Boolean error flags, each false until set.
 */
package com.sybevo.trittbrett.model

data class SelfCheck(
    var errorString: String? = null,
    var hasThrottleError: Boolean = false,
    var hasBrakeError: Boolean = false,
    var hasHallError: Boolean = false,
    var hasHardwareError: Boolean = false,
    var hasBatteryError: Boolean = false,
    var hasLowEnergyError: Boolean = false,
)
