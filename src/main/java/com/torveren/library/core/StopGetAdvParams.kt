/*
 * Stops the advertisement-parameter exchange and switches to monitoring mode by cancelling the
 * pending waitRunnable, sending five stop instructions and then three keep instructions 50 ms
 * apart.
 */
package com.torveren.library.core

import com.torveren.library.ext.logD
import com.torveren.library.myenum.EventMode
import kotlinx.coroutines.delay

/**
 * 说明: 停止获取广播包内容
 */
suspend fun stopGetAdvParamsTask() {
    BleCore.mHandler.removeCallbacks(BleCore.waitRunnable)
    BleCore.isIdleBusy = true
    BleCore.nowMode = EventMode.DEFAULT
    logD("Start stop get advance params, isConnected: ${BleCore.isConnected}")
    // If disconnected, the function reports the error and returns with isIdleBusy still true and
    // the mode left as DEFAULT.
    if (!BleCore.isConnected) {
        Config.coreListener?.onCommandErrorChanged("StopGetParams isConnected: ${BleCore.isConnected}")
        return
    }

    for (i in 0 until 5) {
        BleCore.sendStopTran()
        delay(50)
    }
    // Idle is released only after the stop burst, so idle work resumes in GET_MONITORING.
    BleCore.isIdleBusy = false
    BleCore.idleCount = 0
    BleCore.nowMode = EventMode.GET_MONITORING
    for (i in 0 until 3) {
        BleCore.sendKeep()
        delay(50)
    }
}
