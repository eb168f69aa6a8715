/*
 * Sends a pack, then writes firmwarePacks[idleIndex] with a 2000 timeout unless the update has
 * failed.
 */
package com.torveren.library.core

import kotlinx.coroutines.delay

suspend fun BleCore.sendFirmwareTask() {
    sendPack()
    isResultSuccess = false
    delay(30)//等待30ms
    if (!isUpdateFailed) {
        val pack = firmwarePacks[idleIndex]
        sendDataByTimeout(false, pack, 2000)
    }
}
