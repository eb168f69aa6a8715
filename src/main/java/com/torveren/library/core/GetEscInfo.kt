package com.torveren.library.core

import com.torveren.library.bean.EscInfo
import com.torveren.library.myenum.EventMode
import kotlinx.coroutines.delay

// Resets the idle state, then sends the ESC info request after a short delay
suspend fun escInfoTask(){
    BleCore.isIdleBusy = false
    BleCore.idleIndex = 0
    BleCore.fail = 0
    BleCore.nowMode = EventMode.ESC_INFO
    // Replace the result and use a zeroed 80-byte buffer so earlier replies are not carried over.
    BleCore.escInfo = EscInfo()
    BleCore.escInfoBuf = ByteArray(80)
    BleCore.sendTran()
    delay(50)
    BleCore.timeoutId = 1
    BleCore.sendCommand(0x07, 0x00, 0x04)
}
