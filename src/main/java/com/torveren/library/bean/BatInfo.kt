/*
 * Wraps one battery description string, empty by default.
 */
package com.torveren.library.bean

/**
 * 设备电池信息
 */
data class BatInfo(var info: String = "") {
    override fun toString(): String {
        return "Info: $info"
    }
}
