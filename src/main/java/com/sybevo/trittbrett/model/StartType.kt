/*
 * Two modes, each with a text value; StartType(text) returns the exact match or null.
 */
package com.sybevo.trittbrett.model

enum class StartType(val rawValue: String) {
    zero("Auto Start"),
    nonZero("Foot-Kick Mode");

    companion object {
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
    }
}
