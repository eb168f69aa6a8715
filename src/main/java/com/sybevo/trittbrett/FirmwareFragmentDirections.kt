/*
 * Provides the navigation action from the firmware screen to the dashboard, and the private
 * constructor leaves only the companion factory.
 */
package com.sybevo.trittbrett

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class FirmwareFragmentDirections private constructor() {
    companion object {
        fun actionFirmwareFragmentToDashboardFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_firmwareFragment_to_dashboardFragment)
    }
}
