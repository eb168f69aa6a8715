/*
 * Voltage options found by raw label: VoltageType("48V") yields V48, unknown labels null.
 */
package com.sybevo.trittbrett.model

enum class VoltageType(val rawValue: String) {
    V24 ("24V"),
    V36 ("36V"),
    V48 ("48V"),
    V60 ("60V");

    companion object {
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
    }
}
