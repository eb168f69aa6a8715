/*
 * Receives callbacks for connection status, typed incoming messages, MTU, discovered devices,
 * finished sends and service mileage, and implementers must define every method.
 */
package com.torveren.library.core

import cn.com.heaton.blelibrary.ble.model.BleDevice
import com.torveren.library.myenum.ConnectStatus
import com.torveren.library.myenum.DataType
import no.nordicsemi.android.support.v18.scanner.ScanResult

interface InternalListener {
    fun onConnectStatusChanged(status: ConnectStatus)
    fun onMessageResponseClient(msg: ByteArray, dataType: DataType)
    fun onGetMtu(mtu: Int)
    fun onDeviceFound(result: BleDevice, rssi: Int)
    /**
     * Overload for Nordic scanner results.
     */
    fun onDeviceFound(result: ScanResult)
    fun onSendFinish()
    fun onServiceMileage()
}
