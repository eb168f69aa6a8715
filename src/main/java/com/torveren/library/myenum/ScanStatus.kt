package com.torveren.library.myenum

enum class ScanStatus {
    //开始搜索
    START,
    //停止搜索
    STOP
}
