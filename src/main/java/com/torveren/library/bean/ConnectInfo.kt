/*
 * Holds a device's name, address, password and password flag, all mutable, and is Serializable so
 * Java serialization can write it.
 */
package com.torveren.library.bean

import java.io.Serializable

/**
 * 连接信息
 */
data class ConnectInfo(
    // 设备名称
    var name: String = "",
    // 设备地址
    var address: String = "",
    // 设备密码
    var pwd: String = "",
    // 是否有密码
    var hasPwd: Boolean = true
) : Serializable {
    /**
     * Prints all four fields in declaration order, including pwd.
     */
    override fun toString(): String {
        return "ConnectInfo(name=$name, address=$address, pwd=$pwd, hasPwd=$hasPwd)"
    }
}
