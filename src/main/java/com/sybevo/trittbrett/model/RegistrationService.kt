/*
 * Holds a device registration record that kotlinx.serialization writes under snake_case keys. The
 * secondary constructor fills it from SharedPreferences, and isSync stays out of the serialized
 * form because it is @Transient.
 */
package com.sybevo.trittbrett.model

import android.content.SharedPreferences
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class RegistrationService(

    @SerialName("registration_id")
    var registrationId: String? = null,
    @SerialName("user_id")
    var userId: String? = null,
    @SerialName("model_id")
    var modelId: Int? = null,
    @SerialName("device_type")
    var deviceType: String = "NA",
    @SerialName("fw_version")
    var fwVersion: String = "NA",
    @SerialName("hw_version")
    var hwVersion: String = "NA",

    @SerialName("activebool")
    var isActive: Boolean = false,

    @Transient
    var isSync: Boolean = false
) {
    /**
     * Starts from the primary defaults, so any preference key that is missing leaves its field at
     * null, "NA" or false, because each assignment runs only on a non-null value.
     */
    constructor(sharedPref: SharedPreferences) : this() {
        sharedPref.getString("vehicleNumber", null)
            ?.let { this.registrationId = it.uppercase() }

        sharedPref.getString("userId", null)?.let { this.userId = it }

        sharedPref.getString("modelNumber", null)?.let {
            // Known model numbers map to ids 1 to 3, so kalleV2's raw value gives 2; with no
            // modelNumber key, modelId stays null.
            when (it) {
                ModelNumber.paul.rawValue -> this.modelId = 1
                ModelNumber.kalleV2.rawValue -> this.modelId = 2
                ModelNumber.emmaV2.rawValue -> this.modelId = 3
                else -> {
                    // Any other model is told apart by its name; a missing name counts as non-KALLE
                    modelId = if (sharedPref.getString("modelName", null) == "KALLE") {
                        4
                    } else {
                        5
                    }
                }
            }
        }

        this.isActive = sharedPref.getBoolean("isUserActive", false)

        // Read here only for local use, since serialization skips this field.
        this.isSync = sharedPref.getBoolean("isVehicleSync", false)
    }


}
