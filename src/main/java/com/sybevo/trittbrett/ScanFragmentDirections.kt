/*
 * Provides the navigation action from the scan screen to the dashboard, which the device tap
 * handler uses.
 */
package com.sybevo.trittbrett

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class ScanFragmentDirections private constructor() {
  companion object {
    public fun actionScanFragmentToDashboardFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_scanFragment_to_dashboardFragment)
  }
}
