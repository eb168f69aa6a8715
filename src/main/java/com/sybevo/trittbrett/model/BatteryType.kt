/*
 * Battery readings with labels. BatteryType("Voltage") returns voltage, and an unmatched string
 * returns null.
 */
package com.sybevo.trittbrett.model

enum class BatteryType(val rawValue: String) {
    capacity("Capacity"),
    voltage("Voltage"),
    current("Current");

    companion object {
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
    }
}
