/*
 * Turns one advanced setting, picked by params.pos, into a command number and a 16-bit payload. It
 * sends that command after a transfer step and a short pause. Positions not listed here send
 * nothing.
 */
package com.torveren.library.core

import com.torveren.library.bean.AdvParams
import com.torveren.library.ext.toBytes16
import kotlinx.coroutines.delay

suspend fun BleCore.setAdvParamsTask(params: AdvParams) {
    delay(150)
    sendTran()
    delay(30)
    // params.data is cast to Int or Float depending on the position, so a value of the other type
    // throws ClassCastException.
    when (params.pos) {
        // Scaled by real/max of its own parameter, as it is read back.
        3 -> sendCommand(
            2,
            ((params.data as Int) * (myParamsList.parameter[3].real / myParamsList.parameter[3].max)).toBytes16()
        )
        // Position 4 sends the raw value with no scaling.
        4 -> sendCommand(4, (params.data as Int).toBytes16())
        // Positions 5 and 6 use the same real/max scaling as position 3, each with its own
        // parameter entry.
        5 -> sendCommand(
            9,
            ((params.data as Int) * (myParamsList.parameter[5].real / myParamsList.parameter[5].max)).toBytes16()
        )
        6 -> sendCommand(
            10,
            ((params.data as Int) * (myParamsList.parameter[6].real / myParamsList.parameter[6].max)).toBytes16()
        )
        // Multiplied by the opv of its own parameter and truncated toward zero, e.g. 1.5 with opv 100
        // sends 150.
        7 -> sendCommand(
            11,
            ((params.data as Float) * myParamsList.parameter[7].opv).toInt().toBytes16()
        )
        8 -> sendCommand(
            12,
            ((params.data as Float) * myParamsList.parameter[8].opv).toInt().toBytes16()
        )
        9 -> sendCommand(
            19,
            ((params.data as Float) * myParamsList.parameter[9].opv).toInt().toBytes16()
        )
        // Unlike its neighbours, data is read as Int here before it is multiplied by opv.
        10 -> sendCommand(
            32,
            ((params.data as Int) * myParamsList.parameter[10].opv).toInt().toBytes16()
        )
        11 -> sendCommand(
            23,
            ((params.data as Float) * myParamsList.parameter[11].opv).toInt().toBytes16()
        )
        // Positions 12 to 15 send their values unscaled, each mapped to its own command number.
        12 -> sendCommand(33, (params.data as Int).toBytes16())
        13 -> sendCommand(51, (params.data as Int).toBytes16())
        14 -> sendCommand(52, (params.data as Int).toBytes16())
        15 -> sendCommand(74, (params.data as Int).toBytes16())
    }
}
