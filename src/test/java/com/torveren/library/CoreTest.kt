/*
 * Robolectric tests of Core, the library's BLE client, against a ZydController that advertises,
 * answers requests and records what it receives. Before each test, the host is prepared, the
 * firmware database is copied from assets, and Core is initialised with it and the parameter
 * resource. A listener is then registered whose callbacks copy each update into fields. Tests call
 * Core and wait until those fields change. The @After disconnects and sets the frame head and
 * client mode back to the values init runs with.
 */
package com.torveren.library

import com.sybevo.trittbrett.R
import com.sybevo.trittbrett.host.Host
import com.sybevo.trittbrett.host.ZydController
import com.torveren.library.bean.AdvParams
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.bean.EscInfo
import com.torveren.library.bean.FullAdvParams
import com.torveren.library.bean.Monitor
import com.torveren.library.bean.MyBleDevice
import com.torveren.library.ext.copyAssetsFile
import com.torveren.library.help.DBUtils
import com.torveren.library.myenum.ClientMode
import com.torveren.library.myenum.ConnectStatus
import com.torveren.library.myenum.ConnectStatus.CONNECTED
import com.torveren.library.myenum.ConnectStatus.DISCONNECTED
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 19: Core's public calls, set up as MainActivity.initZYDCore does, against the ZYD controller stand-in. */
@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private lateinit var zyd: ZydController
    private val core = Core.instance
    private val found = mutableListOf<MyBleDevice>()
    private val statuses = mutableListOf<ConnectStatus>()
    private var monitor: Monitor? = null
    private var base: BaseParams? = null
    private var esc: EscInfo? = null
    private var firmwares: List<String>? = null
    private val adv = mutableMapOf<Int, Any>()
    private var full: FullAdvParams? = null
    private var named: Boolean? = null
    private var pwdChanged: Boolean? = null
    private var updated: Boolean? = null

    private val listener = object : CoreListener() {
        override fun onDeviceFound(result: MyBleDevice) { found += result }
        override fun onConnectStatusChanged(status: ConnectStatus) { statuses += status }
        // Each callback stores a copy(), so later changes to an object Core passes again do not
        // alter what was recorded.
        override fun onMonitorDataChanged(data: Monitor) { monitor = data.copy() }
        override fun onBaseParamsChanged(data: BaseParams) { base = data.copy() }
        override fun onEscInfoChanged(result: EscInfo) { esc = result.copy() }
        override fun onFirmwareFound(result: List<String>) { firmwares = result }
        override fun onAdvParamsChanged(data: AdvParams) { adv[data.pos] = data.data }
        override fun onFullAdvParamsChanged(data: FullAdvParams) { full = data.copy() }
        override fun onNameChanged(result: Boolean) { named = result }
        override fun onPwdChanged(result: Boolean) { pwdChanged = result }
        override fun onFirmwareStatusChanged(result: Boolean) { updated = result }
    }

    @Before
    fun init() {
        Host.prepare()
        zyd = ZydController()
        val app = RuntimeEnvironment.getApplication()
        val db = File(app.filesDir, "database/firmwares.db3")
        app.assets.copyAssetsFile("firmwares.db3", db)
        // Each test starts in Nordic client mode, with the parameter list read from the raw
        // resource.
        core.init(app, db.path, 10000L, true, ClientMode.Nordic, app.resources.openRawResource(R.raw.parameter))
        core.setListener(listener)
    }

    @After
    fun disconnect() {
        core.disconnect()
        // Waits until the last status is DISCONNECTED or none was reported; the result is not
        // asserted.
        Host.idleUntil { statuses.isEmpty() || statuses.last() == DISCONNECTED }
        // Restores the head that customHeadsFrameBothWays changes and the client mode that
        // theHeatonClientConnectsToo changes.
        core.setHead(false, 0x01, 0xAB.toByte())
        core.setClientMode(ClientMode.Nordic)
    }

    /**
     * Host.idleUntil returns whether the condition held within ms; slow steps pass 20000.
     */
    private fun until(ms: Long = 5000, done: () -> Boolean) = assertTrue(Host.idleUntil(ms, done))
    private fun connect(pwd: String = zyd.password, hasPwd: Boolean = true) {
        core.connect(ConnectInfo(zyd.name, zyd.device.address, pwd, hasPwd))
        // Returns on either outcome, so callers check statuses themselves.
        until { statuses.lastOrNull().let { it == CONNECTED || it == DISCONNECTED } }
    }

    @Test
    fun scansConnectsWithThePasswordAndStreamsTheMonitor() {
        zyd.advertise()
        core.startScan()
        until { found.any { it.name == "zyd_0002" && it.address == zyd.device.address } }
        core.stopScan()
        // A wrong password gives CONNECTING then PWD_FAILED and ends DISCONNECTED. The list is
        // cleared so the next connect's statuses stand alone.
        connect(pwd = "000000")
        assertEquals(listOf(ConnectStatus.CONNECTING, ConnectStatus.PWD_FAILED), statuses.take(2))
        assertEquals(DISCONNECTED, statuses.last())
        statuses.clear()
        // Values set before connecting must appear in the monitor stream: speed 18.4, and battery
        // 77 as electricity.
        zyd.speed = 18.4f
        zyd.battery = 77
        connect()
        assertEquals(CONNECTED, statuses.last())
        until { monitor?.speed == 18.4f }
        assertEquals(77, monitor!!.electricity)
        core.setBleName("zyd_renamed")
        until { named == true }
        assertEquals("zyd_renamed", zyd.name)
        core.setBlePwd("654321")
        until { pwdChanged == true }
        assertEquals("654321", zyd.password)
    }

    @Test
    fun baseParamsReachTheControllerInBothForms() {
        zyd.gear = 1
        zyd.switch(ZydController.HEADLIGHT, true)
        connect(hasPwd = false)
        // The headlight switched on at the controller before connecting must show in the base
        // params Core reads.
        until { base?.headLightSw == true }
        // The single-switch form: position 6 turns lockSw on, while gear 1 and the headlight stay
        // as they were.
        core.setBaseParams(pos = 6, value = true)
        until { base?.lockSw == true }
        assertEquals(1, zyd.gear)
        assertTrue(zyd.switch(ZydController.HEADLIGHT))
        // The named-argument form changes only gear and limit 3, and the frame below must keep the
        // rest.
        core.setBaseParams(gearPosition = 3, limitMode3 = 30)
        until { zyd.gear == 3 }
        // gear 3, headlight and lock kept; limits cruise, 1, 2 kept, 3 changed
        assertTrue(zyd.received.last { it.startsWith("AB000A") }.startsWith("AB000A87060F141E"))
    }

    @Test
    fun connectsOnceWhenTheServiceMileageComesLate() {
        zyd.registers[74] = 500
        zyd.lag = 5000 // each answer comes after the mileage read's three 1.5 s timeouts
        core.connect(ConnectInfo(zyd.name, zyd.device.address, zyd.password, false), needServiceMileage = true)
        // The service mileage arrives as advanced parameter 15, carrying register 74's value 500.
        until(20000) { 15 in adv }
        assertEquals(500, adv[15])
        // The late answer must not cause a second CONNECTED.
        assertEquals(1, statuses.count { it == CONNECTED })
    }

    @Test
    fun readsEscInfoWithTheFirmwaresAndTheAdvancedParameters() {
        // the parameter list from a stream whose available() reports less than it holds
        val app = RuntimeEnvironment.getApplication()
        val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(app.resources.openRawResource(R.raw.parameter).readBytes()) } }
        // Re-initialises Core with the gzip stream instead of the raw resource, reusing the
        // database file that init copied.
        core.init(app, File(app.filesDir, "database/firmwares.db3").path, 10000L, true, ClientMode.Nordic, GZIPInputStream(zipped.toByteArray().inputStream()))
        zyd.registers[4] = 15
        zyd.registers[11] = 640
        zyd.registers[32] = 250
        connect(hasPwd = false)
        core.getEscInfo()
        until { esc != null }
        assertEquals(EscInfo("ZYD10", "ZYD10-H1", "V1.0.0", "B1.0", "00C0FFEE"), esc)
        // The firmware list holds V1.1.0, found in the copied database for this controller.
        assertEquals(listOf("V1.1.0"), firmwares)
        core.startGetAdvParams()
        until { full != null }
        // Register 4 = 15 reads as 15 pole pairs, register 11 = 640 as 640 / 64 = 10.0, and
        // register 32 = 250 as 25.
        assertEquals(listOf<Any>(15, 10.0f, 25), with(full!!) { listOf(motorPolePairs, maxDischargeCurrent, limitedSpeedValue) })
        core.setAdvParams(AdvParams(10, 30))
        until { adv[10] == 30 }
        // Writing 30 to parameter 10 stores 300 in register 32, the same factor of 10 as on
        // reading.
        assertEquals(300, zyd.registers[32])
        core.setAdvParams(AdvParams(3, 30))
        until { adv[3] == 30 }
        core.stopGetAdvParams()
        monitor = null
        // After the advanced reads stop, the monitor stream must resume; clearing monitor proves a
        // new frame arrived.
        until { monitor != null }
        // a current is written in the register's own steps (1/64 A), as it is read
        core.setAdvParams(AdvParams(7, 12.5f))
        until { 7 in adv }
        // 12.5 × 64 = 800.
        assertEquals(800 to 12.5f, zyd.registers[11] to adv[7])
    }

    @Test
    fun customHeadsFrameBothWays() {
        // The custom head is set before connecting and given to the controller too, so frames must
        // be built and parsed with it both ways.
        core.setHead(true, 0x02, 0xAC.toByte())
        zyd.escHead = 0x02
        zyd.monitorHead = 0xAC.toByte()
        zyd.battery = 55
        connect(hasPwd = false)
        until { monitor?.electricity == 55 }
        core.getEscInfo()
        until { esc?.hardware == "ZYD10-H1" }
    }

    @Test
    fun theHeatonClientConnectsToo() {
        core.setClientMode(ClientMode.Heaton)
        zyd.advertise()
        core.startScan()
        until { found.any { it.address == zyd.device.address } }
        connect()
        assertEquals(CONNECTED, statuses.last())
        until { monitor != null }
        // firmware packets go out in writes of MTU − 3 bytes
        core.getEscInfo()
        until { esc != null }
        core.setFirmware("V1.1.0")
        // A firmware transfer takes longer, so it gets 20 s.
        until(20000) { updated != null }
        // The image the controller received must equal element 1 of the database entry for
        // ZYD10-H1 and V1.1.0.
        assertArrayEquals(DBUtils.getFirmware("ZYD10-H1", "V1.1.0")!![1], zyd.image)
    }
}
