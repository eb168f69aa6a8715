/*
 * Wraps a command payload in a frame and writes it while isWriting is set. The frame holds a head
 * byte, the command number and payload length each written twice, and a CRC16 Modbus trailer sent
 * low byte first.
 */
package com.torveren.library.core

import com.torveren.library.ext.logE
import com.torveren.library.help.CRC16
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

suspend fun BleCore.sendCommandTask(payload: ByteArray, cmd: Int) {
    if (!isConnected) {
        logE("Ble Device isn't connected")
        return
    }
    val len = payload.size
    // There are 11 framing bytes before the payload and 2 CRC bytes after it, so a 2-byte payload
    // gives a 15-byte frame.
    val msg = ByteArray(13 + len)
    msg[0] = if (Config.isCustomHead) Config.customHeadEsc else 0x01
    msg[1] = 0x17
    msg[2] = (cmd shr 8).toByte()
    msg[3] = (cmd shr 0 and 0xff).toByte()
    // The length is counted in 16-bit words, so a 4-byte payload writes 0x00, 0x02 here.
    msg[4] = (len / 2 shr 8).toByte()
    msg[5] = (len / 2 shr 0 and 0xff).toByte()
    msg[6] = (cmd shr 8).toByte()
    msg[7] = (cmd shr 0 and 0xff).toByte()
    msg[8] = (len / 2 shr 8).toByte()
    msg[9] = (len / 2 shr 0 and 0xff).toByte()
    // Only the low byte of the plain byte count is kept, so payloads of 256 bytes or more wrap.
    msg[10] = (len shr 0).toByte()
    payload.copyInto(msg, 11)
    // The CRC covers every byte except the two trailer slots.
    val crc = CRC16.MODBUS(msg, 0, msg.size - 2)
    msg[msg.size - 2] = (crc shr 0 and 0xff).toByte()
    msg[msg.size - 1] = (crc shr 8 and 0xff).toByte()
    isWriting = true
    try {
        sendDataByTimeout(false, msg)
        delay(100)
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still stops, and finally clears isWriting on
        // every path.
        if (e is CancellationException) throw e
        logE("sendCommand error.")
        e.printStackTrace()
    } finally {
        isWriting = false
    }
}
