// Stands in for the Heaton BLE library's device model (cn.com.heaton.blelibrary.ble.model.BleDevice),
// which is not served: the address, name and connection state that the SDK reads.
package cn.com.heaton.blelibrary.ble.model

import android.bluetooth.BluetoothProfile

open class BleDevice(val bleAddress: String, var bleName: String) {
    // One of BluetoothProfile's STATE_ values, set by Ble as the link changes
    var connectionState = BluetoothProfile.STATE_DISCONNECTED

    val isConnected get() = connectionState == BluetoothProfile.STATE_CONNECTED
    val isConnecting get() = connectionState == BluetoothProfile.STATE_CONNECTING
    val isDisconnected get() = connectionState == BluetoothProfile.STATE_DISCONNECTED
}
