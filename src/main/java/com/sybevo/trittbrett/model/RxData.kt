/*
 * Carries one received message as a validity flag, a command type and raw payload bytes.
 */
package com.sybevo.trittbrett.model

data class RxData(
    var isValid: Boolean = false,
    var commandType: CommandType? = null,
    var payload: ByteArray? = null
)
