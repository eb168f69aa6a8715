/*
 * Holds a user profile that kotlinx.serialization maps to snake_case JSON keys, with an optional
 * nickname, email, age and weight plus consent and activity flags. The secondary constructor fills
 * it from SharedPreferences. On first use it also writes a new id back, so building it has a side
 * effect. isSync is restored from preferences but never serialized.
 */
package com.sybevo.trittbrett.model

import android.content.SharedPreferences
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Serialized names differ from the preference keys read below, e.g. "nick_name" versus "nickname"
 * and "activebool" versus "isUserActive".
 */
@Serializable
data class UserService(
    @SerialName(value = "user_id")
    var userId: String? = null,
    @SerialName(value = "nick_name")
    var nickname: String? = null,
    @SerialName(value = "email")
    var email: String? = null,
    @SerialName(value = "age")
    var age: Int? = null,
    @SerialName(value = "weight")
    var weight: Int? = null,
    @SerialName(value = "privacybool")
    var isPrivacyConfirmed: Boolean = false,
    @SerialName(value = "trackingbool")
    var isTrackingConfirmed: Boolean = false,
    @SerialName(value = "profilingbool")
    var isProfilingConfirmed: Boolean = false,
    @SerialName(value = "maintenancebool")
    var isMaintenanceConfirmed: Boolean = false,
    @SerialName(value = "newsletterbool")
    var isNewsletterConfirmed: Boolean = false,
    @SerialName(value = "activebool")
    var isActive: Boolean = false,
    @Transient
    var isSync: Boolean = false
) {
    constructor(sharedPref: SharedPreferences) : this() {
        // Reuse the stored id, or create and persist a new one on first use
        sharedPref.getString("userId", null)?.let { userId = it; } ?: run {
            userId = UUID.randomUUID().toString().lowercase()
            // apply() updates the in-memory preferences at once, so a later construction in the
            // same process reuses this id.
            sharedPref.edit().putString("userId", userId).apply()
        }
        sharedPref.getString("nickname", null)?.let { nickname = it }
        sharedPref.getString("email", null)?.let { email = it.lowercase() }
        // Zero counts as absent, so a missing key or a stored 0 leaves age null; weight on the
        // next line follows the same rule.
        sharedPref.getInt("age", 0).takeIf { it != 0 }?.let { age = it }
        sharedPref.getInt("weight", 0).takeIf { it != 0 }?.let { weight = it }
        isPrivacyConfirmed = sharedPref.getBoolean("isPrivacyConfirmed", false)
        isTrackingConfirmed = sharedPref.getBoolean("isTrackingConfirmed", false)
        isProfilingConfirmed = sharedPref.getBoolean("isProfilingConfirmed", false)
        isMaintenanceConfirmed = sharedPref.getBoolean("isMaintenanceConfirmed", false)
        isNewsletterConfirmed = sharedPref.getBoolean("isNewsletterConfirmed", false)
        isActive = sharedPref.getBoolean("isUserActive", false)
        isSync = sharedPref.getBoolean("isUserSync", false)
    }
}
