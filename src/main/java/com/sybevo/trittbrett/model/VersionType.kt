/*
 * Version identifiers, each paired with the raw string used to look it up.
 */
package com.sybevo.trittbrett.model

enum class VersionType(val rawValue: String) {
    LEN_v1_2019 ("LEN_v1.0_2019"),
    LEN_v2_2019 ("LEN_v2.0_2019"),
    LEN_v1_2020 ("LEN_v1.0_2020"),
    HW_v1_2021  ("HW_v1.1_2021");

    companion object {
        /**
         * Matches on rawValue, not the constant name: "LEN_v1_2019" gives null.
         */
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
    }
}
