/*
 * While idle is not busy and the mode is neither DEFAULT nor WAIT_COMMAND, resets idleIndex, sends
 * a transfer instruction, then sends command 3 after 100 ms.
 */
package com.torveren.library.core

import com.torveren.library.myenum.EventMode
import kotlinx.coroutines.delay

/**
 * 说明: 非默认及等待命令模式下, 发送传输指令, 延时后发送命令 3
 */
suspend fun startIdleTask() {
    if (!BleCore.isIdleBusy && BleCore.nowMode != EventMode.DEFAULT && BleCore.nowMode != EventMode.WAIT_COMMAND) {
        BleCore.idleIndex = 0
        BleCore.sendTran()
        delay(100)
        BleCore.sendCommand(3, 0, 16)
    }
}
