package com.torveren.library.help

import org.junit.Assert.assertEquals
import org.junit.Test

class CRC16Test {
    @Test
    fun modbusCrcOfTheGivenSlice() {
        val frame = byteArrayOf(0x01, 0x03, 0x00, 0x00, 0x00, 0x01)
        assertEquals(0x0A84, CRC16.MODBUS(frame, 0, 6))
        assertEquals(0x4B37, CRC16.MODBUS("123456789".toByteArray(), 0, 9))
        // only length bytes from offset count
        assertEquals(0x0A84, CRC16.MODBUS(byteArrayOf(0x5A) + frame + 0x7F, 1, 6))
    }
}
