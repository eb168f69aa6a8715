/*
 * Converts the two required string arguments of PdfFragment to and from a Bundle. toBundle writes
 * them under the keys "fileName" and "title". fromBundle reads both keys back and rejects
 * incomplete input.
 */
package com.sybevo.trittbrett

import android.os.Bundle
import androidx.navigation.NavArgs

data class PdfFragmentArgs(
    val fileName: String,
    val title: String
) : NavArgs {
    /**
     * These keys must match the ones fromBundle checks, or reading the arguments back fails.
     */
    fun toBundle(): Bundle = Bundle().also {
        it.putString("fileName", fileName)
        it.putString("title", title)
    }

    companion object {
        /**
         * Lets Java callers write PdfFragmentArgs.fromBundle(bundle) without going through
         * Companion.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): PdfFragmentArgs =
            PdfFragmentArgs(
                bundle.let {
                    // Sets the app's class loader on the bundle before any value is read from it.
                    it.classLoader = PdfFragmentArgs::class.java.classLoader
                    // A missing key and a key mapped to null each throw IllegalArgumentException,
                    // so a bundle missing a value never yields an args object.
                    if (!it.containsKey("fileName")) {
                        throw IllegalArgumentException(
                            "Required argument \"fileName\" is missing " +
                                    "and does not have an android:defaultValue")
                    }
                    it.getString("fileName")
                        ?: throw IllegalArgumentException(
                            "Argument \"fileName\" is marked as " +
                                    "non-null but was passed a null value.")
                },
                bundle.let {
                    // Each argument is checked the same way, with "title" in place of "fileName".
                    it.classLoader = PdfFragmentArgs::class.java.classLoader
                    if (!it.containsKey("title")) {
                        throw IllegalArgumentException(
                            "Required argument \"title\" is missing " +
                                    "and does not have an android:defaultValue")
                    }
                    it.getString("title")
                        ?: throw IllegalArgumentException(
                            "Argument \"title\" is marked as " +
                                    "non-null but was passed a null value.")
                })
    }
}
