/*
 * Decodes each incoming byte packet by its first byte and keeps the shared BleCore and Config
 * state in step with it. Packets led by 0x01 or Config.customHeadEsc are replies to commands,
 * keyed by their second byte. They cover parameter reads and writes, info reads and the firmware
 * upgrade handshake. Most of these replies reset BleCore.fail and then send the next request, so
 * each reply drives the next step of a sequence. Packets led by 0xAB or Config.customHeadMonitor
 * carry live data that is decoded into BleCore.monitor and BleCore.baseParams. BleCore.nowMode
 * decides whether a reply continues a sequence, and many branches suspend with delay before
 * sending.
 */
package com.torveren.library.core

import com.torveren.library.ext.getBit
import com.torveren.library.ext.logD
import com.torveren.library.ext.logE
import com.torveren.library.ext.logI
import com.torveren.library.ext.logW
import com.torveren.library.ext.maxDecimal
import com.torveren.library.ext.readShortBE
import com.torveren.library.ext.readUInt16BE
import com.torveren.library.ext.readUInt32BE
import com.torveren.library.ext.toHexString
import com.torveren.library.myenum.EventMode
import kotlinx.coroutines.delay
import kotlin.math.max

/**
 * Callers must pass at least two bytes, because data[0] and data[1] are read before any length
 * check. Deeper fields are read at fixed offsets per packet type.
 */
suspend fun parsingDataTask(data: ByteArray) {
    logI("Parsing [${data.size}]:${data.toHexString()}")
    when (data[0]) {

        //软串
        0x01.toByte(), Config.customHeadEsc -> {
            // Every reply in this family cancels the pending timeoutRunnable first, before its
            // second byte is even examined, including the failure replies below.
            BleCore.mHandler.removeCallbacks(BleCore.timeoutRunnable)
            when (data[1]) {
                0x03.toByte() -> {
                    BleCore.fail = 0
                    BleCore.parsingParams(data)
                    // idleIndex counts parameter blocks received. The next read starts at
                    // idleIndex * 16 with length 16, except block 4, which asks for 15 (address
                    // 64, length 15). Once idleIndex reaches 10, reading stops and startIdle takes
                    // over.
                    BleCore.idleIndex++
                    if (BleCore.idleIndex < 10) {
                        if (!BleCore.isIdleBusy) {
                            delay(100)
                            // The mode is checked again after the delay, so a mode change during
                            // those 100 ms ends the read chain without sending.
                            if (BleCore.nowMode == EventMode.GET_PARAMETER) {
                                // Each request sets its own timeoutId before sending: 2 for
                                // parameters, 3 for ESC info, 4 for battery info, 6 and 7 for the
                                // upgrade handshake and 8 for exit.
                                BleCore.timeoutId = 2
                                BleCore.sendCommand(
                                    0x03.toByte(),
                                    BleCore.idleIndex * 16,
                                    if (BleCore.idleIndex == 4) 15 else 16
                                )
                            }
                        }
                    } else {
                        BleCore.startIdle()
                    }
                }
                // Successful write replies (0x10 and 0x17) are handled alike. They store the saved
                // values, clear the busy flag, switch back to GET_PARAMETER and restart idle work.
                0x10.toByte() -> {
                    val index = data.readUInt16BE(2)
                    logE("Write params succeed, address: $index")
                    BleCore.parsingSaveParams(data)
                    delay(100)
                    BleCore.fail = 0
                    BleCore.isIdleBusy = false
                    BleCore.nowMode = EventMode.GET_PARAMETER
                    BleCore.startIdle()
                }
                // Write failure replies only log the 16-bit address from bytes 2–3. fail, nowMode
                // and isIdleBusy are left as they were.
                0x90.toByte() -> {
                    val index = data.readUInt16BE(2)
                    logE("Write params fail, address: $index")
                }
                0x17.toByte() -> {
                    val index = data.readUInt16BE(2)
                    logE("Write params succeed, address: $index")
                    BleCore.parsingSaveParams(data)
                    delay(100)
                    BleCore.fail = 0
                    BleCore.isIdleBusy = false
                    BleCore.nowMode = EventMode.GET_PARAMETER
                    BleCore.startIdle()
                }
                0x97.toByte() -> {
                    val index = data.readUInt16BE(2)
                    logE("Read and Write params fail, address: $index")
                }
                0x07.toByte() -> {
                    BleCore.fail = 0
                    // Thirteen bytes are needed: five leading bytes plus the eight payload bytes
                    // copied from offset 5.
                    if (data.size < 13) {
                        logE("Esc info packet too short: ${data.size}")
                        return
                    }
                    val index = data.readUInt16BE(2)
                    // The address is the destination offset in escInfoBuf, and it must leave room
                    // for all eight bytes.
                    if (index < 0 || index > BleCore.escInfoBuf.size - 8) {
                        logE("Esc info address out of range: $index")
                        return
                    }
                    System.arraycopy(data, 5, BleCore.escInfoBuf, index, 8)
                    // The chunk at 0x40 is the last one, so the buffer is parsed and no further
                    // request is sent. For example, a reply for 0x38 requests 8 + 0x38 = 0x40, and
                    // that reply ends the chain.
                    if (index == 0x40) {
                        BleCore.parsingEscInfo()
                        logD("dataBuffer电调信息已解析完毕")
                        return
                    }
                    if (BleCore.nowMode == EventMode.ESC_INFO) {
                        BleCore.timeoutId = 3
                        BleCore.sendCommand(0x07.toByte(), 8 + index, 4)
                    }
                }
                0x08.toByte() -> {
                    BleCore.fail = 0
                    if (data.size < 13) {
                        logE("Bat info packet too short: ${data.size}")
                        return
                    }
                    val index = data.readUInt16BE(2)
                    if (index < 0 || index > BleCore.batInfoBuf.size - 8) {
                        logE("Bat info address out of range: $index")
                        return
                    }
                    // Bytes 5–12 are copied, the same span as the ESC branch, into the battery
                    // buffer at the reply's address.
                    System.arraycopy(data.copyOfRange(5, 13), 0, BleCore.batInfoBuf, index, 8)
                    // Battery info takes two chunks: address 0 triggers a request for address 8,
                    // and the reply for address 8 is parsed.
                    if (index == 8) {
                        BleCore.parsingBatInfo()
                        return
                    }
                    if (BleCore.nowMode == EventMode.BAT_INFO) {
                        BleCore.timeoutId = 4
                        BleCore.sendCommand(0x08.toByte(), 8 + index, 4)
                    }
                }
                // This failure reply is ignored while waiting for a command. During an upgrade it
                // counts toward failMax. In any other mode, the last command is resent after 100
                // ms.
                0x81.toByte() -> {
                    when (BleCore.nowMode) {
                        EventMode.WAIT_COMMAND -> {}
                        EventMode.SET_FIRMWARE -> {
                            BleCore.fail++
                            if (BleCore.fail < BleCore.failMax) {
                                // A pack is resent only while no pack has yet been acknowledged,
                                // because isResultSuccess is set by the 0x50 branch.
                                if (!BleCore.isResultSuccess) {
                                    delay(50)
                                    BleCore.sendFirmware()
                                }
                            } else if (BleCore.fail == BleCore.failMax) {
                                delay(100)
                                BleCore.isUpdateFailed = true
                                Config.coreListener?.onFirmwareStatusChanged(false)
                            }
                        }
                        else -> {
                            delay(100)
                            BleCore.reSend()
                        }
                    }
                }
                0x51.toByte() -> {
                    // 0x51 must be answered twice. The first reply, with fail at 0, sends 0x51
                    // again and sets fail to 1. The second resets fail, enters erase mode and
                    // sends 0x52 with 3000.
                    if (BleCore.fail == 0) {
                        BleCore.fail++
                        delay(100)
                        BleCore.timeoutId = 6
                        BleCore.sendCommand(
                            if (Config.isCustomHead) Config.customHeadEsc else 0x01.toByte(),
                            0x51.toByte()
                        )
                    } else {
                        BleCore.fail = 0
                        delay(100)
                        BleCore.timeoutId = 7
                        BleCore.nowMode = EventMode.SET_FIRMWARE_ERASE
                        BleCore.sendCommand(
                            if (Config.isCustomHead) Config.customHeadEsc else 0x01.toByte(),
                            0x52.toByte(),
                            3000
                        )
                    }
                }
                0x52.toByte() -> {
                    // Sending of the first firmware pack waits one second after the erase reply.
                    delay(1000)
                    BleCore.nowMode = EventMode.SET_FIRMWARE
                    BleCore.sendFirmware()
                }
                // This reply repeats the erase command with the same arguments but leaves nowMode
                // unchanged.
                0xD2.toByte() -> {
                    BleCore.fail = 0
                    delay(100)
                    BleCore.timeoutId = 7
                    BleCore.sendCommand(
                        if (Config.isCustomHead) Config.customHeadEsc else 0x01.toByte(),
                        0x52.toByte(),
                        3000
                    )
                }
                0xD1.toByte() -> {
                    BleCore.fail = 0
                    Config.coreListener?.onFirmwareStatusChanged(false)
                }
                0x50.toByte() -> {
                    BleCore.fail = 0
                    BleCore.isResultSuccess = true
                    val index = data.readUInt16BE(2)
                    // The reply acknowledges pack index, so the next pack is index + 1. For 100
                    // packs, an ack for 49 gives 50 and reports 50%. An ack for 99 gives 100,
                    // which equals the size, so exit 0x53 is sent and success is reported. Any
                    // larger value does nothing.
                    BleCore.idleIndex = index + 1
                    if (BleCore.idleIndex < BleCore.firmwarePacks.size) {
                        val percentage = (BleCore.idleIndex.toFloat() / BleCore.firmwarePacks.size * 100).toInt()
                        Config.coreListener?.onFirmwarePercentChanged(percentage)
                        delay(50)
                        BleCore.sendFirmware()
                    } else if (BleCore.idleIndex == BleCore.firmwarePacks.size) {
                        logW("固件升级完成 耗时 : ${System.currentTimeMillis() - BleCore.startTime} 毫秒 retry: ${BleCore.retry}")
                        BleCore.nowMode = EventMode.BOOT_EXIT
                        BleCore.timeoutId = 8
                        BleCore.sendCommand(
                            if (Config.isCustomHead) Config.customHeadEsc else 0x01.toByte(),
                            0x53.toByte()
                        )
                        Config.coreListener?.onFirmwareStatusChanged(true)
                    }
                }
            }
        }
        //监控串
        0xAB.toByte(), Config.customHeadMonitor -> {
            // While parameters are being read, a monitor packet is not decoded. It only clears the
            // busy flag and restarts idle work.
            if (BleCore.nowMode == EventMode.GET_PARAMETER) {
                delay(50)
                BleCore.isIdleBusy = false
                BleCore.startIdle()
                return
            }
            if ((BleCore.nowMode == EventMode.GET_MONITORING || BleCore.nowMode == EventMode.DEFAULT) && !BleCore.isWriting) {
                // idleCount grows in both modes, but it is reset only in GET_MONITORING when not
                // busy. There, every fifth packet calls sendKeep.
                BleCore.idleCount++
                if (!BleCore.isIdleBusy && BleCore.nowMode == EventMode.GET_MONITORING) {
                    if (BleCore.idleCount % 5 == 0) {
                        BleCore.sendKeep()
                        BleCore.idleCount = 0
                    }
                }
                when (data[1]) {
                    0x00.toByte() -> {
                        BleCore.baseParams.gearPosition = data[4].toInt() and 0xFF
                        BleCore.monitor.electricity = data[5].toInt() and 0xFF
                        val speed1 = data.readUInt16BE(6)
                        val speed2 = data.readUInt16BE(8)
                        // Speed is the larger of two 16-bit values divided by 1000. For example,
                        // 25300 and 25000 give 25.3.
                        BleCore.monitor.speed = (max(speed1, speed2) / 1000.0f).maxDecimal(1)
                        BleCore.monitor.voltage = (data.readUInt16BE(10) / 10.0f).maxDecimal(1)
                        // Current is signed: 0xFFC0 reads as -64, and -64 / 64 gives -1.0.
                        BleCore.monitor.current = (data.readShortBE(12) / 64.0f).maxDecimal(1)
                        // No 0xFF mask is applied, so temperatures are signed bytes; 0xF6 becomes
                        // -10.
                        BleCore.monitor.escTemperature = data[14].toInt()
                        BleCore.monitor.motorTemperature = data[15].toInt()
                        BleCore.monitor.mileage = (data.readUInt16BE(16) / 10.0f).maxDecimal(1)
                        // A zero high byte is prepended to bytes 18–20, which turns them into a
                        // 24-bit value before dividing by 10.
                        BleCore.monitor.totalMileage = (byteArrayOf(0x00.toByte(), data[18], data[19], data[20]).readUInt32BE() / 10.0f).maxDecimal(1)
                        BleCore.monitor.faultCode = data.toHexString(startIndex = 2, endIndex = 21)
                        // Power is computed from voltage and current after both were rounded to
                        // one decimal.
                        BleCore.monitor.power = (BleCore.monitor.voltage * BleCore.monitor.current).maxDecimal(1)
                        BleCore.registerZero = data.readUInt16BE(21)
                        BleCore.switchBits[0] = getBit(BleCore.registerZero, 0)
                        BleCore.switchBits[1] = getBit(BleCore.registerZero, 1)
                        BleCore.switchBits[2] = getBit(BleCore.registerZero, 2)
                        // switchBits maps register bits 0, 1, 2, 15, 9, 5, 6 and 11 in that order.
                        // For example, registerZero 0x8004 sets headLightSw and atmosphereLightSw.
                        // Entries 0 and 1 are stored but not copied into baseParams here.
                        BleCore.switchBits[3] = getBit(BleCore.registerZero, 15)
                        BleCore.switchBits[4] = getBit(BleCore.registerZero, 9)
                        BleCore.switchBits[5] = getBit(BleCore.registerZero, 5)
                        BleCore.switchBits[6] = getBit(BleCore.registerZero, 6)
                        BleCore.switchBits[7] = getBit(BleCore.registerZero, 11)
                        BleCore.baseParams.headLightSw = BleCore.switchBits[2] == 1
                        BleCore.baseParams.atmosphereLightSw = BleCore.switchBits[3] == 1
                        BleCore.baseParams.cruiseControlSw = BleCore.switchBits[4] == 1
                        BleCore.baseParams.bootMode = BleCore.switchBits[5] == 1
                        BleCore.baseParams.metricInchSw = BleCore.switchBits[6] == 1
                        BleCore.baseParams.lockSw = BleCore.switchBits[7] == 1
                        BleCore.isNotFast = BleCore.monitor.speed <= 3
                        // In DEFAULT mode the state is still updated, but no listener is called.
                        if (BleCore.nowMode == EventMode.GET_MONITORING) {
                            Config.coreListener?.onMonitorDataChanged(BleCore.monitor)
                        }
                    }
                    0x01.toByte() -> {
                        BleCore.baseParams.limitCruise = data[3].toInt() and 0xFF
                        BleCore.baseParams.limitMode1 = data[4].toInt() and 0xFF
                        BleCore.baseParams.limitMode2 = data[5].toInt() and 0xFF
                        BleCore.baseParams.limitMode3 = data[6].toInt() and 0xFF
                        val limitService = BleCore.limitService
                        // Service fields are filled only when limitService is set. nextService is
                        // bytes 7–8 divided by 100, so 1250 gives 12.5.
                        if (limitService != null) {
                            val serviceMileage: Int = limitService
                            val nextService = data.readUInt16BE(7) / 100.0f
                            BleCore.baseParams.nextService = nextService
                            BleCore.baseParams.serviceMileage = serviceMileage
                        }
                        val displayName: String = data.toHexString(startIndex = 18, endIndex = 2, wrap = false)
                        // The version bytes are formatted as signed values, so bytes 1, 2 and 3
                        // give "V1.2.3".
                        val displayVersion: String = "V${data[20]}.${data[21]}.${data[22]}"
                        // Name and version are overwritten together, and only when the name string
                        // is not "0000". Otherwise both keep their earlier values.
                        if (displayName != "0000") {
                            BleCore.baseParams.displayName = displayName
                            BleCore.baseParams.displayVersion = displayVersion
                        }
                        if (BleCore.nowMode == EventMode.GET_MONITORING) {
                            Config.coreListener?.onBaseParamsChanged(BleCore.baseParams)
                        }
                    }
                }
            }
        }
        else -> { logE("Unknown data, undefined") }
    }
}
