/*
 * Keeps a running mean that is updated one value at a time, without storing past values.
 */
package com.sybevo.trittbrett.model

data class MovingAverage(var count: Int = 0, var mean: Float = 0F) {
    fun update(newValue: Float) {
        count += 1
        // Incremental mean: from count 1 and mean 2, value 4 gives 2 + (4 - 2) / 2 = 3.
        mean += (newValue - mean) / count
    }
}
