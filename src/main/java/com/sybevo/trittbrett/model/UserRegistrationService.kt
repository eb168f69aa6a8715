/*
 * Serializable registration record whose nullable properties map to the serial names FIN, UserID,
 * Email and Active.
 */
package com.sybevo.trittbrett.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserRegistrationService (
    @SerialName("FIN") var registrationId: String? = null,
    @SerialName("UserID") var userId: String? = null,
    @SerialName("Email") var email: String? = null,
    @SerialName("Active") var isActive: Boolean = false
)
