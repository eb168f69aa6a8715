/*
 * Defines a client contract in which every method except sendData has an empty default body, so
 * implementations must provide sendData.
 */
package com.torveren.library.core

import com.torveren.library.bean.ConnectInfo

interface Client {
    fun connect(info: ConnectInfo, needServiceMileage: Boolean = false) {}
    fun scan(isStart: Boolean) {}
    fun disconnect() {}
    fun removeRunnable() {}

    fun sendData(data: ByteArray, isCmd: Boolean): Boolean

    // 设置最大单次发送值
    fun setMaxLength(max: Int) {}
    fun setListener(listener: InternalListener) {}
}
