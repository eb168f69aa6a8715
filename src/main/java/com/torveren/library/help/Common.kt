package com.torveren.library.help

import java.util.Stack

object Common {
    /**
     * Cuts sorted register addresses into runs of consecutive addresses, one stack per run:
     * 0, 2, 9, 10, 11 gives [0], [2], [9, 10, 11].
     */
    fun consecutiveRuns(array: IntArray): List<Stack<Int>> {
        val list = mutableListOf<Stack<Int>>()
        for (a in array) {
            if (list.isEmpty() || list.last().peek() + 1 != a) list.add(Stack())
            list.last().push(a)
        }
        return list
    }
}
