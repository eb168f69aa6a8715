package com.torveren.library.core

import cn.com.heaton.blelibrary.ble.model.BleDevice
import com.torveren.library.help.CRC16
import com.torveren.library.myenum.ConnectStatus
import com.torveren.library.myenum.DataType
import no.nordicsemi.android.support.v18.scanner.ScanResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Frame cutting as MyBleManager drives it: append what a notification brought, then cut until nothing more is whole. */
@RunWith(RobolectricTestRunner::class)
class SubPackageOnceTest {
    private val cut = mutableListOf<String>()
    private val buffer = DataBuffer.instance

    @Before
    fun listen() {
        buffer.take(buffer.getDataSize())
        buffer.takeCmd(buffer.getCmdSize())
        SubPackageOnce.instance.setListener(object : InternalListener {
            override fun onMessageResponseClient(msg: ByteArray, dataType: DataType) {
                cut += if (dataType == DataType.Cmd) String(msg) else hex(msg)
            }
            override fun onConnectStatusChanged(status: ConnectStatus) {}
            override fun onGetMtu(mtu: Int) {}
            override fun onDeviceFound(result: BleDevice, rssi: Int) {}
            override fun onDeviceFound(result: ScanResult) {}
            override fun onSendFinish() {}
            override fun onServiceMileage() {}
        })
    }

    @After
    fun plainHeads() { Config.isCustomHead = false }

    private fun hex(b: ByteArray) = b.joinToString("") { "%02X".format(it) }
    private fun frame(vararg b: Int) = b.map { it.toByte() }.toByteArray().let {
        val crc = CRC16.MODBUS(it, 0, it.size)
        it + crc.toByte() + (crc shr 8).toByte()
    }
    private fun data(vararg pieces: ByteArray) = pieces.forEach {
        buffer.append(it)
        while (SubPackageOnce.instance.subData()) Unit
    }
    private fun cmd(vararg pieces: String) = pieces.forEach {
        buffer.appendCmd(it.toByteArray())
        while (SubPackageOnce.instance.subCmd()) Unit
    }

    private val read = frame(0x01, 0x03, 0x00, 0x40, 0x04, 0x12, 0x34, 0x00, 0x01)
    private val monitor = frame(0xAB, 0x00, 0x19, 0x00, 0x01, 0x50, *IntArray(17))
    private val ack = frame(0x01, 0x51)

    @Test
    fun waitsForTheRestOfASplitFrame() {
        data(read.copyOf(6))
        assertEquals(listOf<String>(), cut)
        data(read.copyOfRange(6, read.size), monitor.copyOf(20), monitor.copyOfRange(20, 25))
        assertEquals(listOf(hex(read), hex(monitor)), cut)
        cmd("OK+", "PWD:Y", "OK+PWDM[123456]")
        assertEquals(listOf(hex(read), hex(monitor), "OK+PWD:Y", "OK+PWDM[123456]"), cut)
    }

    @Test
    fun cutsRepliesWhereTheyStart() {
        cmd("\r\nOK+PWD:YOK+PWDM[654321]")
        assertEquals(listOf("OK+PWD:Y", "OK+PWDM[654321]"), cut)
    }

    @Test
    fun cutsJoinedFramesInOrder() {
        data(monitor + read + ack + frame(0x01, 0x50, 0x00, 0x02, 0x02, 0x00))
        assertEquals(listOf(hex(monitor), hex(read), hex(ack), hex(frame(0x01, 0x50, 0x00, 0x02, 0x02, 0x00))), cut)
    }

    @Test
    fun cutsAFrameOfTheLongestRead() {
        // 125 registers, 250 bytes: the most one read returns
        val long = frame(0x01, 0x03, 0x00, 0x00, 250, *IntArray(250))
        data(long + ack)
        assertEquals(listOf(hex(long), hex(ack)), cut)
    }

    @Test
    fun dropsCorruptedFramesAndFindsTheNextHead() {
        val broken = read.copyOf().also { it[6] = 0x35 }
        data(broken + byteArrayOf(0x7E, 0x7F) + monitor, frame(0x01, 0x83, 0x02).also { it[3]++ }, ack)
        assertEquals(listOf(hex(monitor)), cut)
        // what is left of a bad frame is skipped only once more than 25 bytes wait
        data(monitor)
        assertEquals(listOf(hex(monitor), hex(ack), hex(monitor)), cut)
        assertEquals(0, buffer.getDataSize())
    }

    @Test
    fun customHeadsReplaceTheDefaultOnes() {
        Config.isCustomHead = true
        Config.customHeadEsc = 0x02
        Config.customHeadMonitor = 0xAC.toByte()
        val custom = frame(0xAC, *IntArray(22))
        data(monitor + custom + frame(0x02, 0x51))
        assertEquals(listOf(hex(custom), hex(frame(0x02, 0x51))), cut)
    }
}
