/*
 * A named entry with an optional icon id and a nullable selection flag that defaults to false.
 */
package com.sybevo.trittbrett.model

data class Item(
        val name: String,
        val icon: Int? = null,
        val isSelected: Boolean? = false
)
