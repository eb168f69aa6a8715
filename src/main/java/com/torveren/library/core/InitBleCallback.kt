/*
 * Receives the result of BLE library initialization and only logs it, taking no further action.
 */
package com.torveren.library.core

import cn.com.heaton.blelibrary.ble.Ble
import com.blankj.utilcode.util.LogUtils

internal class InitBleCallback : Ble.InitCallback {
    override fun failed(failedCode: Int) {
        // Both outcomes log at error level; the failure code is appended unchanged.
        LogUtils.e("BLE初始化失败：" + failedCode)
    }

    override fun success() {
        LogUtils.e("BLE初始化成功")
    }
}
