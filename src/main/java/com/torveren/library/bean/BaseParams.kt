package com.torveren.library.bean

import java.io.Serializable

/**
 * The controller's base settings from the monitor frames. setBaseParams changes a clone, so the
 * stored values stay until the controller reports them back.
 */
data class BaseParams(
    //档位
    var gearPosition: Int = 0,
    //大灯
    var headLightSw: Boolean = false,
    //氛围灯
    var atmosphereLightSw: Boolean = false,
    //定速巡航
    var cruiseControlSw: Boolean = false,
    //零启动
    var bootMode: Boolean = false,
    //公英制
    var metricInchSw: Boolean = false,
    //锁车
    var lockSw: Boolean = false,
    //巡航限速
    var limitCruise: Int = 0,
    //档位限速
    var limitMode1: Int = 0,
    var limitMode2: Int = 0,
    var limitMode3: Int = 0,
    //下次保养
    var nextService: Float = 0f,
    //保养里程
    var serviceMileage: Int = 0,
    //仪表
    var displayName: String = "",
    var displayVersion: String = ""
) : Serializable, Cloneable {
    public override fun clone(): Any = super.clone()
}
