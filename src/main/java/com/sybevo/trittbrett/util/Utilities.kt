/*
 * Stateless top-level helpers: hex and checksum handling for raw bytes, date formatting, soft
 * keyboard control, hex colour parsing, a shake animation and a minutes-to-text formatter. The
 * keyboard helpers fetch InputMethodManager from the given Context on each call.
 */
package com.sybevo.trittbrett.util

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun ByteArray.toHexString(): String {
    return joinToString(separator = "", prefix = "", postfix = "") {
        // Two uppercase hex digits per byte; Formatter prints a negative Byte as unsigned, so
        // [0x0A, -1] gives "0AFF".
        String.format("%02X", it)
    }
}

fun ByteArray.checkSum(): Byte {
    // Sums bytes as signed Ints and keeps the low 8 bits: [0x7F, 0x02] sums to 129, returned as
    // -127 (0x81).
    return sum().toByte()
}

fun String.decodeHex(): ByteArray {
    // Odd length throws IllegalStateException; non-hex pairs throw NumberFormatException. Pairs
    // above 7F wrap, so "FF" becomes -1.
    check(length % 2 == 0) { "HEX string must have an even length!" }
    return chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()
}

fun String.removeWhitespaces(): String {
    return filterNot { it.isWhitespace() }
}

fun Date.toString(format: String): String {
    val simpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
    return simpleDateFormat.format(this)
}

fun openSoftKeyboard(context: Context, view: View) {
    if (view.requestFocus()) {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT marks the request as implicit, unlike showSoftKeyboard, which passes no
        // flags.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun showSoftKeyboard(context: Context, view: View) {
    if (view.requestFocus()) {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }
}

fun hideSoftKeyboard(context: Context, view: View) {
    val imm: InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
    view.clearFocus()
}

/**
 * Parses an "RRGGBB" hex string into a color; returns null for other lengths or below API 26.
 */
fun getRGBColor(hexString: String): Color? {
    if (hexString.length == 6) {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var remainingHex = hexString
            // Each pair scales to 0..1: "FF8000" gives red 1.0, green ≈0.502, blue 0.0.
            val red: Float = remainingHex.substring(0, 2).toInt(16) / 255f
            remainingHex = remainingHex.removeRange(0, 2)
            val green: Float = remainingHex.substring(0, 2).toInt(16) / 255f
            remainingHex = remainingHex.removeRange(0, 2)
            val blue: Float = remainingHex.substring(0, 2).toInt(16) / 255f
            Color.valueOf(red, green, blue)
        } else {
            null
        }
    } else {
        return null
    }
}

fun View.shake() {
    val animator = ObjectAnimator.ofFloat(
        this,
        "translationX",
        0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f
    ).setDuration(500)
    animator.start()
}

fun getDurationString(duration: Int): String {
    // Duration is in minutes: 135 gives "2h:15 min", 45 gives "45 min".
    val hours = duration / 60
    val minutes = duration % 60
    return if (hours > 0) {
        String.format("%dh:%d min", hours, minutes)
    } else {
        String.format("%d min", minutes)
    }
}
