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
