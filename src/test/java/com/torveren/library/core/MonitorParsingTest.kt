package com.torveren.library.core

import com.torveren.library.CoreListener
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.Monitor
import com.torveren.library.help.CRC16
import com.torveren.library.myenum.EventMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The AB monitor (00) and base-parameter (01) frames as ParseDataBuf reads them. */
@RunWith(RobolectricTestRunner::class)
class MonitorParsingTest {
    private var monitor: Monitor? = null
    private var base: BaseParams? = null

    @Before
    fun listen() {
        Config.coreListener = object : CoreListener() {
            override fun onMonitorDataChanged(data: Monitor) { monitor = data.copy() }
            override fun onBaseParamsChanged(data: BaseParams) { base = data.copy() }
        }
        BleCore.nowMode = EventMode.GET_MONITORING
        BleCore.idleCount = 0
        BleCore.limitService = null
    }

    @After
    fun quiet() {
        Config.coreListener = null
        BleCore.nowMode = EventMode.DEFAULT
    }

    private fun frame(vararg b: Int) = b.map { it.toByte() }.toByteArray().let {
        val crc = CRC16.MODBUS(it, 0, it.size)
        it + crc.toByte() + (crc shr 8).toByte()
    }

    @Test
    fun monitorFrameGivesTheLargerSpeedSignedCurrentAndTheSwitches() = runBlocking {
        // gear 2, 64 %, speeds 8000 and 12345 m/h, 36.5 V, -1 A, 41/52 °C, 12.5 km, 0xFFFFFF total, bits 11 and 15
        parsingDataTask(frame(0xAB, 0x00, 0x19, 0x00, 0x02, 0x40, 0x1F, 0x40, 0x30, 0x39, 0x01, 0x6D, 0xFF, 0xC0,
            41, 52, 0x00, 0x7D, 0xFF, 0xFF, 0xFF, 0x88, 0x00))
        assertEquals(Monitor(power = -36.5f, electricity = 64, speed = 12.3f, voltage = 36.5f, current = -1.0f,
            escTemperature = 41, motorTemperature = 52, mileage = 12.5f, totalMileage = 1677721.5f,
            faultCode = monitor!!.faultCode), monitor)
        with(BleCore.baseParams) {
            assertEquals(listOf(2, false, true, false, false, false, true),
                listOf(gearPosition, headLightSw, atmosphereLightSw, cruiseControlSw, bootMode, metricInchSw, lockSw))
        }
    }

    @Test
    fun baseFrameKeepsTheDisplayWhileItReadsZeroAndIsSilentOutsideMonitoring() = runBlocking {
        parsingDataTask(frame(0xAB, 0x01, 0x19, 6, 15, 20, 25, 0x30, 0x39, *IntArray(9), 0x12, 0x34, 1, 2, 3))
        assertEquals("1234" to "V1.2.3", base!!.displayName to base!!.displayVersion)
        assertEquals(listOf(6, 15, 20, 25), with(base!!) { listOf(limitCruise, limitMode1, limitMode2, limitMode3) })
        BleCore.limitService = 500
        parsingDataTask(frame(0xAB, 0x01, 0x19, 6, 15, 20, 25, 0x30, 0x39, *IntArray(9), 0x00, 0x00, 4, 5, 6))
        assertEquals("1234" to "V1.2.3", base!!.displayName to base!!.displayVersion)
        assertEquals(123.45f to 500, base!!.nextService to base!!.serviceMileage)
        BleCore.nowMode = EventMode.DEFAULT
        monitor = null
        parsingDataTask(frame(0xAB, 0x00, 0x19, 0x00, 0x00, 0x10, *IntArray(17)))
        assertNull(monitor)
        assertEquals(16, BleCore.monitor.electricity)
    }
}
