/*
 * Pairs a position index, defaulting to -1, with a payload of any type.
 */
package com.torveren.library.bean

data class AdvParams(
    val pos: Int = -1,// 位置
    var data: Any // 传递的参数
)
