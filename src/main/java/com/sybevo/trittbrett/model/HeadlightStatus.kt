/*
 * Headlight state as a plain two-value enum, on or off.
 */
package com.sybevo.trittbrett.model

enum class HeadlightStatus {
    on,
    off
}
