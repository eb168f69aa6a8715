/*
 * Restarts parameter reading by cancelling the pending wait callback and resetting the index and
 * failure count. It then switches to GET_PARAMETER and starts the idle loop.
 */
package com.torveren.library.core

import com.torveren.library.myenum.EventMode
import kotlinx.coroutines.delay

suspend fun BleCore.startGetAdvParamsTask() {
    if (!isConnected) {
        Config.coreListener?.onCommandErrorChanged("StartGetParams isConnected: $isConnected")
        return
    }
    // isIdleBusy stays true through the 100 ms pause.
    isIdleBusy = true
    mHandler.removeCallbacks(waitRunnable)
    delay(100)
    isIdleBusy = false
    idleIndex = 0
    fail = 0
    nowMode = EventMode.GET_PARAMETER
    startIdle()
}
