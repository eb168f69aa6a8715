/*
 * A TimerTask that, when the timer fires, hands a write of its fixed bytes to the dashboard's
 * handler, so the characteristic write runs on the handler's thread rather than on the timer
 * thread.
 */
package com.sybevo.trittbrett

import android.bluetooth.BluetoothGatt

import java.util.TimerTask

class GattWriteTask(private val gatt: BluetoothGatt
                    , private val fragment: DashboardFragment
                    , private val bytes: ByteArray) : TimerTask() {
    override fun run() {
        // Skips the write when the device, the characteristic or the connection is missing; this
        // check runs before posting, not inside the posted block.
        if (gatt.device != null && fragment.writeCharacteristic != null &&
                fragment.isConnected()) {
            fragment.handler.post {
                fragment.writeCharacteristicValue(fragment.writeCharacteristic!!
                    , bytes
                )
            }
        }
    }
}
