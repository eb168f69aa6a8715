/*
 * Energy-related readings with labels. EnergyType("Time Left") returns remainingTime, and an
 * unmatched label returns null.
 */
package com.sybevo.trittbrett.model

enum class EnergyType(val rawValue: String) {
    driveTime("Drive Time"),
    remainingTime("Time Left"),
    temperature("Temperature");

    companion object {
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
    }
}
