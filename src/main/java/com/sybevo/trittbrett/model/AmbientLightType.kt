/*
 * The two ambient light kinds the model distinguishes, mono and rgb.
 */
package com.sybevo.trittbrett.model

enum class AmbientLightType{
    mono,
    rgb,
}
