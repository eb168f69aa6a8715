/*
 * Defines the callbacks the library uses to report scan, connection, device, settings, firmware
 * and live-data events. An app subclasses it, overrides only the events it needs, and registers
 * the instance with Core.setListener, which stores it in Config.coreListener.
 */
package com.torveren.library

import com.torveren.library.bean.AdvParams
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.EscInfo
import com.torveren.library.bean.FullAdvParams
import com.torveren.library.bean.Monitor
import com.torveren.library.bean.MyBleDevice
import com.torveren.library.myenum.ConnectStatus
import com.torveren.library.myenum.ScanStatus

/**
 * Every method has an empty body, so an event a subclass does not override is simply ignored, and
 * a subclass can handle any subset of events.
 */
open class CoreListener {

    // 搜索事件状态
    open fun onScanStatusChanged(status: ScanStatus) {

    }

    // 连接事件状态
    open fun onConnectStatusChanged(status: ConnectStatus) {

    }

    // 设备搜索结果
    open fun onDeviceFound(result: MyBleDevice) {

    }

    // 名称修改事件状态 true修改成功 false修改失败
    open fun onNameChanged(result: Boolean) {

    }

    // 蓝牙密码修改事件状态 true修改成功 false修改失败
    open fun onPwdChanged(result: Boolean) {

    }

    // 返回控制器相关信息
    open fun onEscInfoChanged(result: EscInfo) {

    }

    // 返回指令下发错误信息
    open fun onCommandErrorChanged(result: String) {

    }

    // 固件总进度
    open fun onFirmwarePercentChanged(result: Int) {

    }

    // 固件下载状态事件
    open fun onFirmwareStatusChanged(result: Boolean) {

    }

    // 返回可更新固件列表
    open fun onFirmwareFound(result: List<String>) {

    }

    // 实时外设状态
    open fun onMonitorDataChanged(data: Monitor) {

    }

    // base参数变化回调
    open fun onBaseParamsChanged(data: BaseParams) {

    }

    // 广播参数回调
    open fun onAdvParamsChanged(data: AdvParams) {

    }

    // 完整广播参数回调
    open fun onFullAdvParamsChanged(data: FullAdvParams) {

    }
}
