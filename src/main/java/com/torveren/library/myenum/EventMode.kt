package com.torveren.library.myenum

/**
 * What BleCore is doing now; replies and timeouts are handled by this mode.
 */
enum class EventMode {
    DEFAULT,
    //等待命令
    WAIT_COMMAND,
    //监控
    GET_MONITORING,
    //读取参数
    GET_PARAMETER,
    //写入参数
    SET_PARAMETER,
    //控制器信息
    ESC_INFO,
    //电池信息
    BAT_INFO,
    //保养里程
    SERVICE_MILEAGE,
    //升级握手
    SET_FIRMWARE_HAND,
    //擦除Flash
    SET_FIRMWARE_ERASE,
    //写入程序数据
    SET_FIRMWARE,
    //退出BOOT
    BOOT_EXIT
}
