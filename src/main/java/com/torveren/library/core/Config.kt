package com.torveren.library.core

import com.torveren.library.CoreListener

/**
 * Settings shared by the whole SDK, written by Core. The custom heads are used only while
 * isCustomHead is set; their defaults are the standard heads 0x01 (ESC) and 0xAB (monitor).
 */
object Config {
    var coreListener: CoreListener? = null
    var isLogEnabled = false
    var isCustomHead = false
    var customHeadEsc: Byte = 0x01
    var customHeadMonitor: Byte = 0xAB.toByte()
}
