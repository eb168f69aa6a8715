/*
 * Holds a url and a title as two required strings for a navigation destination. toBundle writes
 * them under the keys "url" and "title", and fromBundle reads them back from a Bundle. fromBundle
 * checks url first, then title, and throws IllegalArgumentException at the first one that fails.
 */
package com.sybevo.trittbrett

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Both arguments are required and non-null. There are no defaults.
 */
data class WebFragmentArgs(
    val url: String,
    val title: String
) : NavArgs {
    /**
     * These keys must match the ones fromBundle reads, or reading the bundle back fails.
     */
    fun toBundle(): Bundle = Bundle().also {
        it.putString("url", url)
        it.putString("title", title)
    }

    companion object {
        /**
         * Lets Java callers write WebFragmentArgs.fromBundle(bundle) without going through
         * Companion.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebFragmentArgs =
            WebFragmentArgs(
                bundle.let {
                    it.classLoader = WebFragmentArgs::class.java.classLoader
                    // containsKey tells an absent key apart from a key stored with null. A bundle
                    // holding "url" as null passes this check and fails with the non-null message
                    // below instead.
                    if (!it.containsKey("url")) {
                        throw IllegalArgumentException(
                            "Required argument \"url\" is missing " +
                                    "and does not have an android:defaultValue")
                    }
                    it.getString("url")
                        ?: throw IllegalArgumentException(
                            "Argument \"url\" is marked as " +
                                    "non-null but was passed a null value.")
                },
                bundle.let {
                    it.classLoader = WebFragmentArgs::class.java.classLoader
                    // Title is checked only after url has been read. A bundle missing both keys
                    // therefore reports url.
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
