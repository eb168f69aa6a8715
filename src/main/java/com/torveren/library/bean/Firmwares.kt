/*
 * Serializable value object carrying model, hardware, firmware and boot version strings, each
 * defaulting empty.
 */
package com.torveren.library.bean

import java.io.Serializable

data class Firmwares(
    //机型
    val model: String = "",
    //硬件版本
    val hardware: String = "",
    //固件
    val firmware: String = "",
    //boot版本
    val boot: String = ""
) : Serializable
