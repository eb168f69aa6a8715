package com.torveren.library.bean

import java.io.Serializable

/**
 * Fields are mutable; every number defaults to zero and faultCode to an empty string.
 */
data class Monitor(
    //功率
    var power: Float = 0f,
    //电量
    var electricity: Int = 0,
    //速度
    var speed: Float = 0f,
    //电压
    var voltage: Float = 0f,
    //电流
    var current: Float = 0f,
    //驱动板
    var escTemperature: Int = 0,
    //马达
    var motorTemperature: Int = 0,
    //里程
    var mileage: Float = 0f,
    //总里程
    var totalMileage: Float = 0f,
    //故障
    var faultCode: String = ""
) : Serializable
