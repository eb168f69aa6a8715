package com.sybevo.trittbrett.model

enum class OperationType(val rawValue: String) {
    electric("Electric"),
    boost("Boost"),
    cycling("Cycling"),
    ;

    companion object {
        // Looks up the operation type by its raw value, or null if none matches.
        operator fun invoke(rawValue: String): OperationType? {
            // Matches exactly on rawValue, so "Electric" resolves but the entry name "electric"
            // returns null.
            for (type in values()) {
                if (type.rawValue == rawValue) {
                    return type
                }
            }
            return null
        }
    }
}
