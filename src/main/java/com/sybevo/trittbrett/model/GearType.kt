/*
 * Two gears with letter codes. GearType("T") gives D2, and any other string gives null.
 */
package com.sybevo.trittbrett.model

enum class GearType(val rawValue: String) {
    D1("D"),
    D2("T");

    companion object {
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
    }
}
