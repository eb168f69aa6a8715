/*
 * Resets the update counters and switches to SET_FIRMWARE_HAND. It then loads the named firmware
 * for the device's hardware and sends the 0x51 handshake with the configured head. If no firmware
 * is found, the listener is told the update failed.
 */
package com.torveren.library.core

import com.torveren.library.help.DBUtils
import com.torveren.library.myenum.EventMode
import kotlinx.coroutines.delay

suspend fun BleCore.setFirmwareTask(firmwareName: String) {
    delay(100)
    isIdleBusy = false
    isUpdateFailed = false
    idleIndex = 0
    fail = 0
    retry = 0
    nowMode = EventMode.SET_FIRMWARE_HAND
    DBUtils.getFirmware(escInfo.hardware, firmwareName)?.let {
        // Element 1 of the stored record is handed to setDatas.
        setDatas(it[1])
        timeoutId = 9
        var head = 0x01.toByte()
        if (Config.isCustomHead) {
            head = Config.customHeadEsc
        }
        sendCommand(head, 0x51.toByte())
    } ?: run {
        Config.coreListener?.onFirmwareStatusChanged(false)
    }
}
