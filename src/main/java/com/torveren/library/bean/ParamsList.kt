package com.torveren.library.bean

/**
 * The parameter list read by Gson from the parameter JSON. Every field has a default, so Gson
 * builds each entry through the no-argument constructor and values starts as an empty list.
 */
data class ParamsList(var parameter: List<Parameter> = listOf()) {
    data class Parameter(
        // 序号，即AdvParams.pos
        var no: Int = 0,
        // 寄存器地址，255不读
        var address: Int = 255,
        // 模式0、1所在的位
        var bit: Int = 0,
        // 0、1开关位 2比例 3、5小数 4、6整数 7保养里程
        var mode: Int = 0,
        var min: Double = 0.0,
        var max: Int = 0,
        var step: Double = 1.0,
        // 寄存器里对应max的原始值
        var real: Int = 1,
        // 原始值与实际值之比
        var opv: Double = 1.0,
        // 当前值
        var now: Int = 0,
        // 可选值，由min、max、step生成
        var values: MutableList<String> = mutableListOf()
    )
}
