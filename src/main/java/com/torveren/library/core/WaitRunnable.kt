/*
 * A self-reposting poll that sends a transfer instruction every 500 ms and stops once idle is busy
 * or the mode becomes DEFAULT.
 */
package com.torveren.library.core

import com.torveren.library.myenum.EventMode

/**
 * 说明: 空闲且非默认模式时, 每 500ms 轮询发送传输指令
 */
class WaitRunnable : Runnable {
    override fun run() {
        if (!BleCore.isIdleBusy && BleCore.nowMode != EventMode.DEFAULT) {
            BleCore.sendTran()
            BleCore.mHandler.postDelayed(this, 500L)
        }
    }
}
