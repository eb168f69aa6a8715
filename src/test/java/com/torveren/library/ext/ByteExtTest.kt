package com.torveren.library.ext

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ByteExtTest {
    @Test
    fun bigEndianReadersSignsBitsAndHex() {
        val b = byteArrayOf(0x00, 0xFF.toByte(), 0xC0.toByte(), 0x12, 0x34)
        assertEquals(0xFFC0, b.readUInt16BE(1))
        assertEquals(-64, b.readInt16BE(1))
        assertEquals((-1.0f), (b.readShortBE(1) / 64.0f).maxDecimal(1))
        assertEquals(0xFFC01234L, b.readUInt32BE(1))
        assertEquals(1, getBit(0x8200, 15))
        assertEquals(0, 0x8200.getBit(0))
        assertArrayEquals(byteArrayOf(0x00, 0x96.toByte()), 150.toBytes16())
        // endIndex counts bytes from startIndex
        assertEquals("1234", b.toHexString(startIndex = 3, endIndex = 2, wrap = false))
        assertEquals("FF C0", b.toHexString(startIndex = 1, endIndex = 2))
    }
}
