package com.torveren.library.myenum

/**
 * Declaration order sets ordinal values, so reordering entries changes any ordinal-based
 * comparison.
 */
enum class ConnectStatus {
    //连接中
    CONNECTING,
    //连接成功
    CONNECTED,
    //断开中
    DISCONNECTING,
    //已断开
    DISCONNECTED,
    //密码错误
    PWD_FAILED,
    //密码超时
    PWD_TIMEOUT,
    //连接失败，非目标设备类型
    CONNECT_FAIL_TYPE_NOT_DEVICE,
    //连接失败
    CONNECT_FAILED
}
