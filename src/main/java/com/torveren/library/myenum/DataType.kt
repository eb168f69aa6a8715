/*
 * Tells which GATT channel a payload came from: AT replies or data frames.
 */
package com.torveren.library.myenum

enum class DataType {
    //CMD通道的AT回复
    Cmd,
    //DATA通道的数据帧
    Data
}
