/*
 * Loads the native util library when the object is first used, only printing a warning if loading
 * fails, and exposes native parse.
 */
package com.miderex.jni

object Util{
    init {
        try {
            System.loadLibrary("util")
        } catch (e: UnsatisfiedLinkError) {
            System.err.println("WARNING: Could not load library!")
        }
    }

    external fun parse(data: ByteArray, key: String, info: ByteArray): Array<ByteArray>
}
