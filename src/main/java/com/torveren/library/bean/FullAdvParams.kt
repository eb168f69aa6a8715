package com.torveren.library.bean

import java.io.Serializable

/**
 * The advanced parameters read from the controller's registers, in the units BleCore scales them
 * to.
 */
data class FullAdvParams(
    var cruiseSw: Boolean = false,
    var metric: Boolean = false,
    var zeroStart: Boolean = false,
    var maxModulationDepth: Int = 0,
    var motorPolePairs: Int = 0,
    var acceleratedThrottleResponse: Int = 0,
    var acceleratorBrakeResponse: Int = 0,
    var maxDischargeCurrent: Float = 0f,
    var maxBrakingCurrent: Float = 0f,
    var voltageProtection: Float = 0f,
    var limitedSpeedValue: Int = 0,
    var motorDiameter: Float = 0f,
    var pwmFrequency: Int = 0,
    var cruiseTime: Int = 0,
    var shutdownTime: Int = 0,
    var serviceMileage: Int = 0
) : Serializable
