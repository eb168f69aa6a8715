package com.sybevo.trittbrett.model

/**
 * Raw values are exact, case-sensitive codes; the companion lookup returns null for any unknown
 * code.
 */
enum class ModelNumber(val rawValue: String) {
    paul("TBT4126"),
    kalleV2("TBT4243"),
    emmaV2("TBT4245"),
    kalleV1("TBT4130"),
    ;

    companion object {
        // Looks up the model number by its raw value, or null if none matches.
        operator fun invoke(rawValue: String): ModelNumber? {
            // Matches on rawValue, not the entry name, so "TBT4126" finds paul but "paul" finds
            // nothing.
            for (number in values()) {
                if (number.rawValue == rawValue) {
                    return number
                }
            }
            return null
        }
    }
}
