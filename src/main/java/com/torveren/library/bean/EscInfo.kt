/*
 * Holds a controller's model, hardware, firmware and boot versions and its unique code, each empty
 * by default.
 */
package com.torveren.library.bean

/**
 * 设备固件信息
 */
data class EscInfo(
    var model: String = "",//设备型号
    var hardware: String = "",//硬件版本
    var firmware: String = "",//固件版本
    var boot: String = "",//BOOT版本
    var uniquecode: String = ""//MCU_UniQUE
) {
    /**
     * The printed text labels model as Controller.
     */
    override fun toString(): String {
        return "Controller: $model, Hardware: $hardware, Firmware: $firmware, Boot: $boot, UniqueCode: $uniquecode"
    }
}
