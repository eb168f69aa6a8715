package com.torveren.library.bean

import java.io.Serializable

/**
 * A device found by the scan. name is null for a device that advertises none.
 */
data class MyBleDevice(
    var name: String? = "",
    var address: String = "",
    var rssi: Int = 0
) : Serializable
