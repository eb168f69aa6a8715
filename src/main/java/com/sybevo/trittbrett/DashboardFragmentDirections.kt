/*
 * Builds the navigation actions that lead from the dashboard to the scan, settings, info, track
 * and registration screens. Each factory wraps one action resource id in an
 * ActionOnlyNavDirections, which carries no arguments, and the result is meant for
 * NavController.navigate.
 */
package com.sybevo.trittbrett

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * verwendet, um zwischen den verschiedenen Fragmenten zu navigieren
 */
class DashboardFragmentDirections private constructor() {
    /**
     * The private constructor leaves these companion factories as the only entry points, and each
     * call returns a new object.
     */
    companion object {
        fun actionDashboardFragmentToScanFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_dashboardFragment_to_scanFragment)
        }

        fun actionDashboardFragmentToSettingsFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_dashboardFragment_to_settingsFragment)
        }

        fun actionDashboardFragmentToInfoFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_dashboardFragment_to_infoFragment)
        }

        fun actionDashboardFragmentToTrackFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_dashboardFragment_to_trackFragment)
        }

        fun actionDashboardFragmentToRegistrationFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_dashboardFragment_to_registrationFragment)
        }
    }
}
