// Stands in for the LEN scooter (the device the app reaches itself over GATT). It plugs into Robolectric's
// Bluetooth shadows: it advertises as "Scooter", offers TransferService's service on connectGatt, and
// answers the frames the app writes (FF 55 cmd len payload checksum, as ScooterViewModel defines them)
// with the state and the values that a test or the start sets. Payloads are big-endian unsigned numbers
// in ScooterViewModel's units (speed x1000 of km/h, distances in metres, voltage x1000), one byte per
// on/off setting, two error-bit bytes for the inspection, ASCII for version and vehicle number.
package com.sybevo.trittbrett.host

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.sybevo.trittbrett.util.TransferService
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LenScooter(address: String = "C0:FF:EE:00:00:01", name: String = "Scooter") {
    var speed = 0.0          // km/h
    var battery = 80         // %
    var voltage = 36.0       // V
    var mileage = 0          // m, this trip
    var totalMileage = 0     // m
    var remainingMileage = 0 // m
    var temperature = 25     // °C
    var driveTime = 0        // min
    var errors = 0           // inspection error bits
    var version = "82568718"
    var vehicleNumber = "SCOOTER000001"
    var code: String? = null   // the lock code the scooter keeps

    /** Settings by command, as their frames carry them: registered, controllable, lock (01 open, 02 locked), unit, start, gear, headlight. */
    val settings = mutableMapOf(0x05 to byteArrayOf(1), 0x06 to byteArrayOf(1), 0x17 to byteArrayOf(1),
        0x18 to byteArrayOf(1), 0x1A to byteArrayOf(1), 0x1F to byteArrayOf(2), 0x24 to byteArrayOf(0))
    var locked: Boolean
        get() = settings[0x17]!![0] == 2.toByte()
        set(value) { settings[0x17] = byteArrayOf(if (value) 2 else 1) }

    /** The frames the app wrote, in hex. */
    val received = mutableListOf<String>()

    private val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter
    val device: BluetoothDevice = adapter.getRemoteDevice(address)
    private val main = Handler(Looper.getMainLooper())
    private val service = BluetoothGattService(TransferService.LEN_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val notifyCharacteristic = BluetoothGattCharacteristic(TransferService.LEN_READ_CHAR_UUID,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var notifying = false

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor(::attach)
        notifyCharacteristic.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(notifyCharacteristic)
        service.addCharacteristic(BluetoothGattCharacteristic(TransferService.LEN_WRITE_CHAR_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE))
    }

    /** Advertises to later scans and to the scans running now. */
    fun advertise(rssi: Int = -60) {
        val result = ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.scanCallbacks.forEach { main.post { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) } }
    }

    /** A setting changed on the scooter itself, which it reports. */
    fun change(command: Int, value: Int) {
        settings[command] = byteArrayOf(value.toByte())
        send(command, settings[command]!!)
    }

    /** Switched off, the scooter drops the link. */
    fun switchOff() {
        gatt?.let { shadowOf(it).notifyDisconnection(device.address) }
    }

    /** Sends the live values, as the scooter streams them while ridden. */
    fun report() {
        send(0x0A, number((speed * 1000).toLong(), 2))
        send(0x0B, number(mileage.toLong(), 4))
        send(0x0C, number(totalMileage.toLong(), 4))
        send(0x0D, number(battery.toLong(), 1))
        send(0x0E, number((voltage * 1000).toLong(), 2))
        send(0x11, number(temperature.toLong(), 1))
        send(0x12, number(remainingMileage.toLong(), 4))
        send(0x22, number(driveTime.toLong(), 2))
    }

    /**
     * Notifies one frame, once the app has switched notifications on. It calls the app's onCharacteristicChanged
     * itself: the shadow's writeIncomingCharacteristic would report the frame as a write (onCharacteristicWrite).
     */
    fun send(command: Int, payload: ByteArray) {
        if (!notifying) return
        val body = byteArrayOf(0xFF.toByte(), 0x55, command.toByte(), payload.size.toByte()) + payload
        val frame = body + body.sum().toByte()
        val gatt = gatt ?: return
        main.post {
            notifyCharacteristic.value = frame
            app?.onCharacteristicChanged(gatt, notifyCharacteristic, frame)
        }
    }

    private fun number(value: Long, size: Int) = ByteArray(size) { (value shr (8 * (size - 1 - it))).toByte() }

    private fun answer(frame: ByteArray) {
        received += frame.joinToString("") { "%02X".format(it) }
        if (frame.size < 5 || frame.last() != frame.dropLast(1).sum().toByte()) return
        val command = frame[2].toInt() and 0xFF
        val payload = frame.copyOfRange(4, frame.size - 1)
        when {
            command == 0x01 -> {
                send(0x02, version.toByteArray())
                settings.forEach { (setting, value) -> send(setting, value) }
                send(0x28, vehicleNumber.toByteArray())
                report()
            }
            command == 0x02 -> send(0x02, version.toByteArray())
            command == 0x28 -> send(0x28, vehicleNumber.toByteArray())
            command == 0x1E -> send(0x1E, number(errors.toLong(), 2))
            command == 0x17 && payload.size == 5 -> {
                val given = String(payload, 1, 4)
                when (payload[0].toInt()) {
                    0 -> code = given
                    1 -> if (code == null || code == given) locked = false
                    2 -> { code = given; locked = true }
                }
                send(0x17, settings[0x17]!!)
            }
            payload.isNotEmpty() -> {
                settings[command] = payload
                send(command, payload)
            }
            else -> settings[command]?.let { send(command, it) }
        }
    }

    private fun attach(gatt: BluetoothGatt) {
        this.gatt = gatt
        val shadow = shadowOf(gatt)
        app = shadow.gattCallback
        shadow.setGattCallback(Relay())
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notifyCharacteristic)
        shadow.notifyConnection(device.address)
    }

    /** Takes the shadow's synchronous callbacks and hands them to the app on the main looper, as a real stack does. */
    private inner class Relay : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) notifying = false
            main.post { app?.onConnectionStateChange(gatt, status, newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            main.post { app?.onServicesDiscovered(gatt, status) }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            main.post { app?.onMtuChanged(gatt, mtu, status) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (descriptor.uuid == CCCD) notifying = descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            main.post { app?.onDescriptorWrite(gatt, descriptor, status) }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val frame = characteristic.value.copyOf()
            main.post { app?.onCharacteristicWrite(gatt, characteristic, status) }
            answer(frame)
        }
    }

    companion object {
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
