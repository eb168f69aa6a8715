/*
 * Builds a fixed 10-byte monitor frame of head, length, type and four one-byte values. It appends
 * a CRC16 Modbus trailer, low byte first, and writes the frame while isWriting is set.
 */
package com.torveren.library.core

import com.torveren.library.ext.logE
import com.torveren.library.help.CRC16
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

suspend fun BleCore.sendMonitorTask(type: Byte, m1: Int, m2: Int, m3: Int, m4: Int) {
    if (!isConnected) {
        logE("Ble Device isn't connected")
        return
    }

    val msg = ByteArray(10)
    msg[0] = if (Config.isCustomHead) Config.customHeadMonitor else 0xAB.toByte()
    msg[1] = 0
    // This is the total frame length and matches the array size.
    msg[2] = 10
    msg[3] = type

    // toByte keeps only the low 8 bits, so 300 is sent as 44.
    msg[4] = m1.toByte()
    msg[5] = m2.toByte()
    msg[6] = m3.toByte()
    msg[7] = m4.toByte()

    val crc = CRC16.MODBUS(msg, 0, 8)
    msg[8] = (crc shr 0 and 0xff).toByte()
    msg[9] = (crc shr 8 and 0xff).toByte()

    isWriting = true
    try {
        sendData(false, msg)
        delay(50)
    } catch (e: Exception) {
        // Cancellation is rethrown, and every other failure is only logged.
        if (e is CancellationException) throw e
        logE("sendCommand error.")
        e.printStackTrace()
    } finally {
        isWriting = false
    }
}
