/*
 * Builds the NavDirections that InfoFragment hands to its NavController, one per action out of the
 * info screen. The registration and scooter detail actions carry only an action id. The web and
 * PDF actions are data classes whose arguments getter packs their fields into a fresh Bundle on
 * each read. The private constructor leaves the companion's factory functions as the only way to
 * get them.
 */
package com.sybevo.trittbrett

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class InfoFragmentDirections private constructor() {
    private data class ActionInfoFragmentToWebFragment(
        val url: String,
        val title: String,
    ) : NavDirections {
        override val actionId = R.id.action_infoFragment_to_webFragment

        override val arguments: Bundle
            @SuppressLint("NewApi") get() {
                val result = Bundle()
                // These Bundle keys must match the argument names the web destination reads;
                // renaming only one side loses the value.
                result.putString("url", this.url)
                result.putString("title", this.title)
                return result
            }
    }

    private data class ActionInfoFragmentToPdfFragment(
        val fileName: String,
        val title: String,
    ) : NavDirections {
        override val actionId = R.id.action_infoFragment_to_pdfFragment

        override val arguments: Bundle
            @SuppressLint("NewApi") get() {
                val result = Bundle()
                // The fileName and title keys must match what the PDF destination reads.
                result.putString("fileName", this.fileName)
                result.putString("title", this.title)
                return result
            }
    }

    companion object {
        fun actionInfoFragmentToRegistrationFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_infoFragment_to_registrationFragment)

        fun actionInfoFragmentToScooterDetailFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_infoFragment_to_scooterDetailFragment)

        fun actionInfoFragmentToWebFragment(url: String, title: String): NavDirections =
            ActionInfoFragmentToWebFragment(url, title)

        fun actionInfoFragmentToPdfFragment(fileName: String, title: String): NavDirections =
            ActionInfoFragmentToPdfFragment(fileName, title)
    }
}
