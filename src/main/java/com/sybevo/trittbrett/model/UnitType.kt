/*
 * Lists the two unit systems, metric and mile, as enum constants.
 */
package com.sybevo.trittbrett.model

enum class UnitType {
    metric, mile
}
