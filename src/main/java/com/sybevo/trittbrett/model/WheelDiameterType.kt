/*
 * Plain enum of three wheel diameter options, without raw values.
 */
package com.sybevo.trittbrett.model

enum class WheelDiameterType {
    diam5, diam6p5, diam8p5
}
