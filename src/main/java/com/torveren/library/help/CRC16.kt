package com.torveren.library.help

object CRC16 {
    /**
     * CRC-16/MODBUS (init 0xFFFF, reflected polynomial 0xA001) over length bytes from offset. The
     * frames store it low byte first: 01 03 00 00 00 01 gives 0x0A84, sent as 84 0A.
     */
    fun MODBUS(bytes: ByteArray, offset: Int, length: Int): Int {
        var crc = 0xFFFF
        for (i in offset until offset + length) {
            crc = crc xor (bytes[i].toInt() and 0xFF)
            for (j in 0 until 8) {
                crc = if (crc and 1 != 0) (crc shr 1) xor 0xA001 else crc shr 1
            }
        }
        return crc
    }
}
