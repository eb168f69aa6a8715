package com.torveren.library.ext

import java.util.Locale

fun Byte.toBitString(): String {
    val b = this.toInt()
    return "" + (b shr 7 and 0x1) + (b shr 6 and 0x1) + (b shr 5 and 0x1) +
            (b shr 4 and 0x1) + (b shr 3 and 0x1) + (b shr 2 and 0x1) +
            (b shr 1 and 0x1) + (b shr 0 and 0x1)
}

fun Byte.toHexString(isUpper: Boolean = true): String {
    val sb = StringBuilder("")
    // Masking with 0xFF drops sign extension, so -1 gives "FF" rather than eight digits.
    val str = Integer.toHexString(this.toInt() and 0xFF)
    if (str.length < 2) {
        sb.append(0)
    }
    sb.append(str)
    return if (isUpper) sb.toString().toUpperCase(Locale.getDefault()) else sb.toString().toLowerCase(Locale.getDefault())
}

fun Byte.getBoolArray(): ByteArray {
    val byteArr = ByteArray(8)
    var temp = this.toInt()
    // Index 0 holds the most significant bit, so 5 gives 0,0,0,0,0,1,0,1.
    for (i in 7 downTo 0) {
        byteArr[i] = (temp and 1).toByte()
        temp = temp shr 1
    }
    return byteArr
}

fun Byte.getBit(bit: Int): Int {
    return (this.toInt() and (1 shl bit)) shr bit
}

fun Int.getBit(bit: Int): Int {
    return (this shr bit) and 1
}

@JvmName("getBitOf")
fun getBit(value: Int, bit: Int): Int = value.getBit(bit)

/**
 * Big-endian readers at offset: UInt16 gives 0..65535, Int16 and Short keep the sign (FF FF gives
 * -1), UInt32 gives 0..4294967295 as a Long.
 */
fun ByteArray.readUInt16BE(offset: Int = 0): Int {
    return ((this[offset].toInt() and 0xFF) shl 8) or (this[offset + 1].toInt() and 0xFF)
}

fun ByteArray.readInt16BE(offset: Int = 0): Int = readShortBE(offset).toInt()

fun ByteArray.readShortBE(offset: Int = 0): Short = readUInt16BE(offset).toShort()

fun ByteArray.readUInt32BE(offset: Int = 0): Long {
    return (readUInt16BE(offset).toLong() shl 16) or readUInt16BE(offset + 2).toLong()
}

/**
 * The low 16 bits as a big-endian register value: 150 gives 00 96.
 */
fun Int.toBytes16(): ByteArray = byteArrayOf((this shr 8).toByte(), this.toByte())

fun ByteArray.toAsciiString(): String = String(this, Charsets.US_ASCII)

/**
 * Hex of endIndex bytes from startIndex (endIndex counts bytes, as ParseDataBuf's calls read it:
 * startIndex 18, endIndex 2 gives the two display-name bytes). With wrap the bytes are set apart
 * by spaces.
 */
fun ByteArray.toHexString(startIndex: Int = 0, endIndex: Int = size - startIndex, wrap: Boolean = true): String {
    return copyOfRange(startIndex, startIndex + endIndex).joinToString(if (wrap) " " else "") { it.toHexString() }
}
