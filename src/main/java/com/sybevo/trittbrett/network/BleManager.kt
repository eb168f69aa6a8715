package com.sybevo.trittbrett.network

import com.sybevo.trittbrett.model.Device

/**
 * Singleton object for managing BLE connections and operations.
 * Holds global states related to device connection and selected device for BLE operations.
 */
object BleManager {
    /**
     * Holds the currently selected device for BLE operations.
     */
    var selectedDevice: Device? = null

    /**
     * Indicates whether a connection process is ongoing.
     * True if a connection process is ongoing, otherwise false.
     */
    var isConnecting: Boolean = false

    /**
     * Indicates whether a BLE device is currently connected.
     * True if a device is connected, otherwise false.
     */
    var isConnected: Boolean = false

    /**
     * Indicates whether a ZYD device is currently connected.
     * True if a ZYD device is connected, otherwise false.
     */
    var isConnectedZYD: Boolean = false
}
