package com.torveren.library.core

import com.torveren.library.myenum.EventMode
import kotlinx.coroutines.delay

// Marks the link as connected, then sends the service mileage request after a short delay
suspend fun getServiceMileageTask(){
    BleCore.isIdleBusy = false
    BleCore.isConnected = true
    BleCore.idleIndex = 0
    BleCore.fail = 0
    BleCore.sendTran()
    delay(200)
    BleCore.timeoutId = 12
    // Mode switches only after the 200 ms delay, just before the request is sent.
    BleCore.nowMode = EventMode.SERVICE_MILEAGE
    BleCore.sendCommand(0x03.toByte(),0x4A,0x01)
}
