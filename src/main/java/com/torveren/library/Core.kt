/*
 * Gives app code one shared entry point to the BLE library. init sets up the utilcode helpers, the
 * log flag, BleCore and the database path. Every other method either forwards straight to BleCore
 * or writes a value into Config. The listener, log flag and custom head bytes live in Config as
 * shared state. The init doc comment marks it as required, so it is meant to run before the scan,
 * connect and parameter calls.
 */
package com.torveren.library

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.torveren.library.bean.AdvParams
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.core.BleCore
import com.torveren.library.core.Config
import com.torveren.library.help.DBUtils
import com.torveren.library.myenum.ClientMode
import java.io.InputStream

class Core {
    companion object {
        /**
         * Built on first access under a lock, so threads that reach it at the same moment still
         * get the same Core.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { Core() }
    }

    /**
     * 初始化核心参数,必须
     * [app] 应用的上下文
     * [dbPath] 存储db的根路径 使用应用沙盒路径
     * [scanPeriod] 搜索蓝牙设备的持续时间
     * [isLogEnabled] 日志输出开关
     * [clientMode] 蓝牙客户端选择
     * [paramsJson] 需要放在assets文件夹里面  用于固件更新功能
     */
    fun init(
        app: Application,
        dbPath: String,
        scanPeriod: Long = 10000L,// 默认是10s
        isLogEnabled: Boolean = false, //是否启用logcat输出
        clientMode: ClientMode = ClientMode.Nordic, // 控制哪种库
        paramsJson: InputStream? = null //放在assets里面的json文件
    ) {
        // Runs before the rest of init, so the utilcode helpers already hold the application when
        // BleCore.init is called.
        Utils.init(app)
        // Assigned before BleCore.init, so the chosen log flag is already in place for the setup
        // that follows.
        Config.isLogEnabled = isLogEnabled
        BleCore.init(
            app = app,
            scanPeriod = scanPeriod,
            clientMode = clientMode,
            paramsJson = paramsJson
        )
        // The database root is set last, after BleCore.init has returned.
        DBUtils.setPath(dbPath)
    }

    /** 发送base参数 */
    fun setBaseParams(
        pos: Int,
        value: Any
    ) =
        BleCore.setBaseParams(pos, value)

    /** 设置蓝牙名称 */
    fun setBleName(name: String) = BleCore.setBleName(name)

    /** 设置连接蓝牙密码  */
    fun setBlePwd(pwd: String) = BleCore.setBlePwd(pwd)

    /** 设置自定义头码 */
    fun setHead(isCustom: Boolean, headEsc: Byte, headMonitor: Byte) {
        // All three values are overwritten on every call, and the two head bytes are stored even
        // when isCustom is false.
        Config.isCustomHead = isCustom
        Config.customHeadEsc = headEsc
        Config.customHeadMonitor = headMonitor
    }

    /** 设置日志输出--默认是false */
    fun setLogEnabled(isEnabled: Boolean) { Config.isLogEnabled = isEnabled }

    /** 强制指定固件 */
    fun setFirmware(version: String) = BleCore.setFirmware(version)

    /** 设置蓝牙内核--同时只能启用一种蓝牙内核  默认是Nordic内核 */
    fun setClientMode(clientMode: ClientMode) { BleCore.setClientMode(clientMode) }

    /** 核心事件监听回调 */
    fun setListener(listener: CoreListener?) { Config.coreListener = listener }

    /** 设置广播参数 */
    fun setAdvParams(data: AdvParams) { BleCore.setAdvParams(data) }

    /** 开始搜索蓝牙设备 */
    fun startScan() { BleCore.startScan() }

    /** 停止搜索 */
    fun stopScan() { BleCore.stopScan() }

    /** 开始周期性获取广播信息 */
    fun startGetAdvParams() { BleCore.startGetAdvParams() }

    /** 停止周期性获取广播信息 */
    fun stopGetAdvParams() { BleCore.stopGetAdvParams() }

    /** 连接蓝牙设备 */
    fun connect(info: ConnectInfo, needServiceMileage: Boolean = false) = BleCore.connect(info, needServiceMileage)

    /** 断开连接蓝牙设备 */
    fun disconnect() { BleCore.disconnect() }

    /** 发送获取控制器版本指令 */
    fun getEscInfo() { BleCore.getEscInfo() }

    /** 设置basesettings参数 有某个参数置空即可 */
    fun setBaseParams(
        gearPosition: Int? = null,
        headLightSw: Boolean? = null,
        atmosphereLightSw: Boolean? = null,
        cruiseControlSw: Boolean? = null,
        bootMode: Boolean? = null,
        metricInchSw: Boolean? = null,
        lockSw: Boolean? = null,
        limitCruise: Int? = null,
        limitMode1: Int? = null,
        limitMode2: Int? = null,
        limitMode3: Int? = null
    ) {
        // Arguments are passed by position, so they must stay in the same order as
        // BleCore.setBaseParams expects them. Any argument left out reaches it as null.
        BleCore.setBaseParams(
            gearPosition,
            headLightSw,
            atmosphereLightSw,
            cruiseControlSw,
            bootMode,
            metricInchSw,
            lockSw,
            limitCruise,
            limitMode1,
            limitMode2,
            limitMode3
        )
    }
}
