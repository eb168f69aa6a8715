// Stands in for the ZYD scooter controller (the device the app reaches through the SDK behind Core). It
// plugs into Robolectric's Bluetooth shadows: it advertises as "zyd_…", offers Constant's CMD and DATA
// services on connectGatt, and answers what the SDK writes, in the frame layouts that BleCore,
// SubPackageOnce and ParseDataBuf define: the AT commands (password, name, password change) on CMD; on
// DATA the register reads (0x03), ESC info (0x07), register writes (0x10, 0x17), the A5 … 5A mode frames
// (keep: stream AB monitor and base-parameter frames; transfer and pack: stop them), the AB base-settings
// write, and the firmware steps (0x51 handshake, 0x52 erase, 0x50 packets, 0x53 exit). Frames are
// head, command, big-endian fields, CRC16/MODBUS low byte first. The values are those a test
// sets.
package com.sybevo.trittbrett.host

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.torveren.library.help.CRC16
import com.torveren.library.help.Constant
import java.util.UUID
import org.robolectric.Shadows.shadowOf

class ZydController(address: String = "C0:FF:EE:00:00:02", var name: String = "zyd_0002") {
    var password = "123456"
    var speed = 0f            // km/h
    var battery = 80          // %
    var voltage = 36f         // V
    var current = 0f          // A
    var escTemperature = 30   // °C
    var motorTemperature = 30 // °C
    var mileage = 0f          // km, this trip
    var totalMileage = 0f     // km
    var gear = 0              // 0..3
    /** Speed limits: cruise, modes 1 to 3 (km/h). */
    val limits = intArrayOf(6, 15, 20, 25)
    var nextService = 0f      // km
    var displayName = 0x0101
    var displayVersion = byteArrayOf(1, 0, 0)
    /** 16-bit registers; register 0 holds the switches (bits below). */
    val registers = IntArray(512)
    var model = "ZYD10"
    var hardware = "ZYD10-H1"
    var boot = "B1.0"
    var firmware = "V1.0.0"
    var uniqueCode = "00C0FFEE"
    var escHead: Byte = 0x01
    var monitorHead: Byte = 0xAB.toByte()
    /** How long (ms) each notification takes to reach the app. */
    var lag = 0L

    /** The frames the app wrote, AT commands as text, DATA frames in hex. */
    val received = mutableListOf<String>()
    /** Firmware packets written since the last erase, by index. */
    val packets = sortedMapOf<Int, ByteArray>()
    val image get() = packets.values.fold(ByteArray(0)) { all, p -> all + p }

    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    private val main = Handler(Looper.getMainLooper())
    private val cmdRx = notifying(Constant.AT_RX)
    private val dataRx = notifying(Constant.DATA_RX)
    private val services = listOf(
        service(Constant.CMD_SERVICE, cmdRx, Constant.AT_TX), service(Constant.DATA_SERVICE, dataRx, Constant.DATA_TX))
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private val subscribed = mutableSetOf<UUID>()
    private var mtu = 23
    private var at = ""
    private var data = ByteArray(0)
    private var streaming = false

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor(::attach)
    }

    fun switch(bit: Int) = registers[0] shr bit and 1 == 1
    fun switch(bit: Int, on: Boolean) {
        registers[0] = if (on) registers[0] or (1 shl bit) else registers[0] and (1 shl bit).inv()
    }

    /** Advertises to later scans and to the scans running now. */
    fun advertise(rssi: Int = -55) {
        val result = ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.scanCallbacks.forEach { main.post { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) } }
    }

    /** The monitor frame: gear, battery, two speeds (m/h), voltage ×10, current ×64, temperatures, trip and total ×10, switches. */
    fun monitorFrame() = crc(byteArrayOf(monitorHead, 0, 25, 0, gear.toByte(), battery.toByte()) +
        be(speed * 1000) + be(speed * 1000) + be(voltage * 10) + be(current * 64) +
        byteArrayOf(escTemperature.toByte(), motorTemperature.toByte()) + be(mileage * 10) +
        be(totalMileage * 10, 3) + be(registers[0]))

    /** The base-parameter frame: limits, next service (×100), display name and version. */
    fun baseFrame() = crc(byteArrayOf(monitorHead, 1, 25) + limits.map { it.toByte() } + be(nextService * 100) +
        ByteArray(9) + be(displayName) + displayVersion)

    private fun answerAt(text: String) {
        val value = text.substringAfter('[').substringBefore(']')
        when {
            text.startsWith("AT+PWD[") -> notify(cmdRx, (if (value == password) "OK+PWD:Y" else "OK+PWD:N").toByteArray())
            text.startsWith("AT+PWDM[") -> notify(cmdRx, if (value.length == 6) {
                password = value
                "OK+PWDM[$value]".toByteArray()
            } else "ERR+PWDM:".toByteArray())
            text.startsWith("AT+NAME[") -> {
                name = value
                shadowOf(device).setName(value)
                notify(cmdRx, "OK+NAME:$value".toByteArray())
            }
        }
    }

    /** Cuts the frames out of what was written to DATA (split writes arrive in pieces) and answers each. */
    private fun answerData() {
        while (data.isNotEmpty()) {
            val d = data
            val size = when {
                d[0] == 0xA5.toByte() -> if (d.size >= 4 && d[3] == 0x5A.toByte()) 4 else 8
                d[0] == monitorHead -> 10
                d[0] != escHead -> 1
                d.size < 2 -> return
                d[1] == 0x03.toByte() || d[1] == 0x07.toByte() -> 8
                d[1] == 0x10.toByte() -> if (d.size > 6) 9 + (d[6].toInt() and 0xFF) else 7
                d[1] == 0x17.toByte() -> if (d.size > 10) 13 + (d[10].toInt() and 0xFF) else 11
                d[1] == 0x50.toByte() -> if (d.size > 5) 8 + u16(d, 4) else 6
                else -> 4
            }
            if (d.size < size) return
            data = d.copyOfRange(size, d.size)
            val frame = d.copyOf(size)
            received += frame.joinToString("") { "%02X".format(it) }
            if (size == 1) continue
            if (frame[0] == 0xA5.toByte()) mode(frame[1]) else if (crcOk(frame)) answer(frame)
            else if (frame[0] == escHead && frame[1] == 0x50.toByte()) notify(dataRx, crc(byteArrayOf(escHead, 0x81.toByte())))
        }
    }

    /** Keep (02) streams the monitor and base-parameter frames every 200 ms; transfer, pack and stop-transfer end it. */
    private fun mode(command: Byte) {
        val keep = command == 0x02.toByte()
        if (keep != streaming) if (keep) main.post(tick) else main.removeCallbacks(tick)
        streaming = keep
    }

    private val tick: Runnable = object : Runnable {
        override fun run() {
            notify(dataRx, monitorFrame())
            notify(dataRx, baseFrame())
            main.postDelayed(this, 200)
        }
    }

    private fun answer(f: ByteArray) {
        val head = f[0]
        if (head == monitorHead) {
            val type = f[3].toInt()
            gear = type and 3
            listOf(HEADLIGHT, AMBIENT_LIGHT, CRUISE, ZERO_START, MILES, LOCK_SW).forEachIndexed { i, bit -> switch(bit, type shr (i + 2) and 1 == 1) }
            for (i in 0..3) limits[i] = f[4 + i].toInt() and 0xFF
            return
        }
        val address = u16(f, 2)
        when (f[1].toInt()) {
            0x03 -> notify(dataRx, crc(byteArrayOf(head, 3) + be(address) + byteArrayOf((u16(f, 4) * 2).toByte()) + read(address, u16(f, 4))))
            0x07 -> {
                val info = listOf(model, hardware, boot, firmware, uniqueCode).joinToString("") { it.padEnd(16) }.toByteArray()
                notify(dataRx, crc(byteArrayOf(head, 7) + be(address) + byteArrayOf(8) + info.copyOfRange(address, address + 8)))
            }
            0x10 -> { write(address, f.copyOfRange(7, f.size - 2)); notify(dataRx, crc(f.copyOf(6))) }
            0x17 -> {
                write(address, f.copyOfRange(11, f.size - 2))
                notify(dataRx, crc(byteArrayOf(head, 0x17) + be(address) + byteArrayOf(f[10]) + read(address, u16(f, 8))))
            }
            0x51 -> notify(dataRx, crc(byteArrayOf(head, 0x51)))
            0x52 -> { packets.clear(); notify(dataRx, crc(byteArrayOf(head, 0x52))) }
            0x50 -> { packets[address] = f.copyOfRange(6, f.size - 2); notify(dataRx, crc(f.copyOf(6))) }
            0x53 -> notify(dataRx, crc(byteArrayOf(head, 0x53)))
        }
    }

    private fun read(address: Int, count: Int) = (address until address + count).fold(ByteArray(0)) { all, r -> all + be(registers[r]) }
    private fun write(address: Int, bytes: ByteArray) {
        for (i in 0 until bytes.size / 2) registers[address + i] = u16(bytes, 2 * i)
    }

    /** Notifies [frame] in pieces of MTU − 3 bytes, once the app has switched notifications on. */
    private fun notify(characteristic: BluetoothGattCharacteristic, frame: ByteArray) {
        val gatt = gatt ?: return
        if (characteristic.uuid !in subscribed) return
        frame.toList().chunked(mtu - 3).forEach { piece ->
            main.postDelayed({ app?.onCharacteristicChanged(gatt, characteristic, piece.toByteArray()) }, lag)
        }
    }

    private fun attach(gatt: BluetoothGatt) {
        this.gatt = gatt
        val shadow = shadowOf(gatt)
        app = shadow.gattCallback
        shadow.setGattCallback(Relay())
        services.forEach(shadow::addDiscoverableService)
        shadow.allowCharacteristicNotification(cmdRx)
        shadow.allowCharacteristicNotification(dataRx)
        shadow.notifyConnection(device.address)
    }

    /** Takes the shadow's synchronous callbacks and hands them to the app on the main looper, as a real stack does. */
    private inner class Relay : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                subscribed.clear(); mode(0); at = ""; data = ByteArray(0); mtu = 23
            }
            main.post { app?.onConnectionStateChange(gatt, status, newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            main.post { app?.onServicesDiscovered(gatt, status) }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            this@ZydController.mtu = mtu
            main.post { app?.onMtuChanged(gatt, mtu, status) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val uuid = descriptor.characteristic.uuid
            if (descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) subscribed += uuid
            else subscribed -= uuid
            main.post { app?.onDescriptorWrite(gatt, descriptor, status) }
        }

        /** One write carries at most MTU − 3 bytes, as over the air; the rest is lost. */
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val bytes = characteristic.value.let { it.copyOf(minOf(it.size, mtu - 3)) }
            main.post { app?.onCharacteristicWrite(gatt, characteristic, status) }
            main.post {
                if (characteristic.uuid == Constant.AT_TX) {
                    at += String(bytes)
                    if (at.endsWith("]")) { received += at; answerAt(at); at = "" }
                } else {
                    data += bytes
                    answerData()
                }
            }
        }
    }

    companion object {
        /** Bits of register 0, as ParseDataBuf reads them. */
        const val HEADLIGHT = 2
        const val AMBIENT_LIGHT = 15
        const val CRUISE = 9
        const val ZERO_START = 5
        const val MILES = 6
        const val LOCK_SW = 11
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        private fun notifying(uuid: UUID) = BluetoothGattCharacteristic(uuid, PROPERTY_NOTIFY, PERMISSION_READ).apply {
            addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        }

        private fun service(uuid: UUID, rx: BluetoothGattCharacteristic, tx: UUID) =
            BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                addCharacteristic(rx)
                addCharacteristic(BluetoothGattCharacteristic(tx, PROPERTY_WRITE, PERMISSION_WRITE))
            }

        private fun be(value: Number, size: Int = 2) = Math.round(value.toDouble()).toInt().let { v -> ByteArray(size) { (v shr (8 * (size - 1 - it))).toByte() } }
        private fun u16(bytes: ByteArray, at: Int) = (bytes[at].toInt() and 0xFF shl 8) or (bytes[at + 1].toInt() and 0xFF)
        private fun crcOk(f: ByteArray) = crc(f.copyOf(f.size - 2)).contentEquals(f)
        private fun crc(body: ByteArray): ByteArray {
            val crc = CRC16.MODBUS(body, 0, body.size)
            return body + byteArrayOf(crc.toByte(), (crc shr 8).toByte())
        }
    }
}
