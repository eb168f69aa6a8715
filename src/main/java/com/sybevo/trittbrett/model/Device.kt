/*
 * Holds a Bluetooth device, its last RSSI, and a GATT handle that stays null until set.
 */
package com.sybevo.trittbrett.model

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

data class Device(
        val btDevice: BluetoothDevice,
        val lastRSSI: Int,
        var gatt: BluetoothGatt? = null
)
