/*
 * Mutable holder of connection, monitoring, parameter and firmware data, with one lazily created
 * instance shared by every caller of shared. The advanced-parameter fields start null until
 * assigned, and the other beans start as default instances.
 */
package com.sybevo.trittbrett.model

import com.torveren.library.bean.AdvParams
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.bean.EscInfo
import com.torveren.library.bean.FullAdvParams
import com.torveren.library.bean.Monitor

class ZYDViewModel {
    var escInfo = EscInfo()
    var monitor = Monitor()
    var baseParams = BaseParams()
    var advParams: AdvParams? = null
    var fullAdvParams: FullAdvParams? = null
    var firmwares: MutableList<String> = ArrayList<String>()
    /**
     * Starts in Monitor mode.
     */
    var comStatus = ComStatus.Monitor
    var lastConnect = ConnectInfo()
    var isConnected = false

    enum class ComStatus {Monitor, Params, Firmware }
    companion object {
        /**
         * The SYNCHRONIZED mode creates only one instance, even when several threads first read
         * shared together.
         */
        val shared: ZYDViewModel by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ZYDViewModel()
        }
    }
}
