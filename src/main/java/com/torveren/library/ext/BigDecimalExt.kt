package com.torveren.library.ext

import java.math.BigDecimal

private const val DECIMAL_POINT_NUMBER = 2
/**
 * 加
 */
fun Double.decAdd(d2: Double, point: Int = DECIMAL_POINT_NUMBER): Double {
    // BigDecimal(Double) keeps the exact binary value, so truncation can lose a digit: 1.005 is
    // stored just below itself and gives 1.00.
    return BigDecimal(this).add(BigDecimal(d2)).setScale(point, BigDecimal.ROUND_DOWN).toDouble()
}

/**
 * 减
 */
fun Double.decSub(d2: Double, point: Int = DECIMAL_POINT_NUMBER): Double {
    return BigDecimal(this).subtract(BigDecimal(d2)).setScale(point, BigDecimal.ROUND_DOWN).toDouble()
}

/**
 * 乘
 */
fun Double.decMul(d2: Double, point: Int = DECIMAL_POINT_NUMBER): Double {
    return BigDecimal(this).multiply(BigDecimal(d2)).setScale(point, BigDecimal.ROUND_DOWN).toDouble()
}

/**
 * 除
 */
fun Double.decDiv(d2: Double, point: Int = DECIMAL_POINT_NUMBER): Double {
    // Throws ArithmeticException when d2 is zero.
    return BigDecimal(this).divide(BigDecimal(d2), point, BigDecimal.ROUND_DOWN).setScale(point, BigDecimal.ROUND_DOWN).toDouble()
}

/**
 * 按指定小数位数向远离零的方向舍入
 */
fun Double.rounding(point: Int = DECIMAL_POINT_NUMBER): BigDecimal = BigDecimal(this).setScale(point, BigDecimal.ROUND_UP)


/**
 * Rounds away from zero: 1.2f gives 2 and -1.2f gives -2.
 */
fun Float.rounding(point: Int = 0): Int = this.toDouble().rounding(point).toInt()

/**
 * Rounds to the nearest tenth by adding half a tenth and cutting: 10.06 gives 10.1, 10.04 gives 10.0.
 */
fun Double.addHalf(): Double = Math.floor(this * 10 + 0.5) / 10

/**
 * Rounds half up to at most point decimals: 12.345f with 1 gives 12.3, 12.35f gives 12.4.
 */
fun Float.maxDecimal(point: Int): Float = BigDecimal(this.toString()).setScale(point, BigDecimal.ROUND_HALF_UP).toFloat()
