/*
 * Logging helpers. Every level function and both String extensions go through one private gate.
 * The gate checks Config.isLogEnabled on each call and writes under the single tag "Core".
 */
package com.torveren.library.ext

import android.util.Log
import com.torveren.library.core.Config

private const val TAG = "Core"

/**
 * Logs only while Config.isLogEnabled is set (Core.init and Core.setLogEnabled).
 */
private fun log(priority: Int, msg: String) {
    if (Config.isLogEnabled) Log.println(priority, TAG, msg)
}

fun logV(msg: String) = log(Log.VERBOSE, msg)
fun logD(msg: String) = log(Log.DEBUG, msg)
fun logI(msg: String) = log(Log.INFO, msg)
fun logW(msg: String) = log(Log.WARN, msg)
fun logE(msg: String) = log(Log.ERROR, msg)
fun logA(msg: String) = log(Log.ASSERT, msg)

/**
 * Without the JvmName, String.logD() would compile to the same static logD(String) signature as
 * the top-level logD, and the two would clash.
 */
@JvmName("logDString")
fun String.logD() = logD(this)

@JvmName("logEString")
fun String.logE() = logE(this)
