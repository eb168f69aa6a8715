/*
 * Defines an enum with exactly two client modes, Heaton and Nordic.
 */
package com.torveren.library.myenum

enum class ClientMode {
    //heaton
    Heaton,
    //Nordic
    Nordic
}
