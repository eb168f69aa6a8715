/*
 * After a 100 ms delay, marks the firmware update as failed and notifies the listener.
 */
package com.torveren.library.core

import kotlinx.coroutines.delay

/**
 * 说明: 固件更新超时错误
 */
suspend fun timeoutFailureTask() {
    delay(100)
    BleCore.isUpdateFailed = true
    Config.coreListener?.onFirmwareStatusChanged(false)
}
