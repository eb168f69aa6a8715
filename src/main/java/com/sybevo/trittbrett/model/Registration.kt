/*
 * Collects a user's registration details as mutable fields that start as null, plus privacy,
 * tracking, profiling, maintenance and newsletter consent flags and an active flag, all false by
 * default.
 */
package com.sybevo.trittbrett.model

data class Registration(
    var nickname: String? = null,
    var email: String? = null,
    var vehicleNumber: String? = null,
    var modelName: String? = null,
    var modelNumber: String? = null,
    var age: Int? = null,
    var weight: Int? = null,
    var isPrivacyConfirmed: Boolean = false,
    var isTrackingConfirmed: Boolean = false,
    var isProfilingConfirmed: Boolean = false,
    var isMaintenanceConfirmed: Boolean = false,
    var isNewsletterConfirmed: Boolean = false,
    var isActive: Boolean = false,
)
