// Stands in for the Heaton BLE library's callbacks (cn.com.heaton.blelibrary.ble.callback), which are
// not served: the events that the SDK's BleClient listens to. Every event has an empty default.
package cn.com.heaton.blelibrary.ble.callback

import android.bluetooth.BluetoothGattCharacteristic
import cn.com.heaton.blelibrary.ble.model.BleDevice

abstract class BleScanCallback {
    open fun onStart() {}
    open fun onStop() {}
    // Each advertisement seen, with its RSSI and raw scan record
    open fun onLeScan(device: BleDevice, rssi: Int, scanRecord: ByteArray) {}
}

abstract class BleConnectCallback {
    // connectionState of the device changed (connecting, connected, disconnected)
    open fun onConnectionChanged(device: BleDevice) {}
    // Connected and the configured services found
    open fun onReady(device: BleDevice) {}
    open fun onConnectFailed(device: BleDevice, errorCode: Int) {}
}

abstract class BleNotifyCallback {
    // characteristic.value holds the notified bytes
    open fun onChanged(device: BleDevice, characteristic: BluetoothGattCharacteristic) {}
    // Notifications are on for every notify characteristic
    open fun onNotifySuccess(device: BleDevice) {}
}

abstract class BleWriteCallback {
    open fun onWriteSuccess(device: BleDevice, characteristic: BluetoothGattCharacteristic) {}
}

abstract class BleMtuCallback {
    open fun onMtuChanged(device: BleDevice, mtu: Int, status: Int) {}
}
