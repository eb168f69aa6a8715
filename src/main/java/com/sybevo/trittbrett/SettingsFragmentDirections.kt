/*
 * Builds the navigation directions that move the settings screen to the recorder or firmware
 * screen; each wraps one action id and passes no arguments.
 */
package com.sybevo.trittbrett

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class SettingsFragmentDirections private constructor() {
  companion object {
    fun actionSettingsFragmentToRecorderFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_settingsFragment_to_recorderFragment)

    fun actionSettingsFragmentToFirmwareFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_settingsFragment_to_firmwareFragment)
  }
}
