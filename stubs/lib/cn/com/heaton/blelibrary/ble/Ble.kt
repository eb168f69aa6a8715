// Stands in for the Heaton BLE library (cn.com.heaton.blelibrary.ble.Ble), which is not served: its
// options builder, InitCallback and the calls the SDK's BleClient makes (scan, connect, notify, MTU,
// write by UUID, disconnect) for one device at a time. Scanning is Android's LE scanner; the link is
// the Nordic BLE library's BleManager, which queues the GATT requests.
package cn.com.heaton.blelibrary.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.observer.ConnectionObserver
import java.util.UUID

class Ble private constructor(private val context: Context) {

    interface InitCallback {
        fun success()
        fun failed(failedCode: Int)
    }

    /**
     * The settings read by scan and connect. The main service must hold the write and notify
     * characteristics; notifications are also enabled on every notify characteristic of the extra
     * services. throwBleException and maxConnectNum are kept only: one device is served at a time
     * and errors are reported to the callbacks.
     */
    class Options {
        @JvmField var logBleEnable = false
        @JvmField var throwBleException = false
        @JvmField var autoConnect = false
        @JvmField var connectFailedRetryCount = 0
        @JvmField var ignoreRepeat = false
        @JvmField var connectTimeout = 10000L
        @JvmField var maxConnectNum = 1
        @JvmField var scanPeriod = 10000L
        @JvmField var uuidService: UUID? = null
        @JvmField var uuidWriteCha: UUID? = null
        @JvmField var uuidNotifyCha: UUID? = null
        @JvmField var uuidServicesExtra: Array<UUID> = arrayOf()

        fun setLogBleEnable(enable: Boolean) = apply { logBleEnable = enable }
        fun setThrowBleException(enable: Boolean) = apply { throwBleException = enable }
        fun setAutoConnect(enable: Boolean) = apply { autoConnect = enable }
        fun setConnectFailedRetryCount(count: Int) = apply { connectFailedRetryCount = count }
        fun setIgnoreRepeat(ignore: Boolean) = apply { ignoreRepeat = ignore }
        fun setConnectTimeout(timeout: Long) = apply { connectTimeout = timeout }
        fun setMaxConnectNum(num: Int) = apply { maxConnectNum = num }
        fun setScanPeriod(period: Long) = apply { scanPeriod = period }
        fun setUuidService(uuid: UUID) = apply { uuidService = uuid }
        fun setUuidWriteCha(uuid: UUID) = apply { uuidWriteCha = uuid }
        fun setUuidNotifyCha(uuid: UUID) = apply { uuidNotifyCha = uuid }
        fun setUuidServicesExtra(uuids: Array<UUID>) = apply { uuidServicesExtra = uuids }

        /** Builds the instance; fails when the system has no Bluetooth adapter. */
        fun create(context: Context, callback: InitCallback): Ble {
            instance = Ble(context.applicationContext)
            if (instance.adapter == null) callback.failed(BLUETOOTH_NOT_AVAILABLE) else callback.success()
            return instance
        }
    }

    companion object {
        const val BLUETOOTH_NOT_AVAILABLE = 1

        private val options = Options()
        private lateinit var instance: Ble

        @JvmStatic
        fun options() = options

        @JvmStatic
        fun getInstance() = instance
    }

    private val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter
    private val handler = Handler(Looper.getMainLooper())
    private val link = Link()
    private var device: BleDevice? = null

    private var scanCallback: BleScanCallback? = null
    private val seen = mutableSetOf<String>()
    private val stopScanRunnable = Runnable { stopScan() }
    private val platformScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            if (options.ignoreRepeat && !seen.add(result.device.address)) return
            scanCallback?.onLeScan(
                BleDevice(result.device.address, result.device.name ?: ""),
                result.rssi,
                result.scanRecord?.bytes ?: ByteArray(0)
            )
        }
    }

    /** Scans until stopScan or for options.scanPeriod. */
    fun startScan(callback: BleScanCallback) {
        stopScan()
        scanCallback = callback
        seen.clear()
        callback.onStart()
        adapter?.bluetoothLeScanner?.startScan(platformScanCallback)
        handler.postDelayed(stopScanRunnable, options.scanPeriod)
    }

    fun stopScan() {
        handler.removeCallbacks(stopScanRunnable)
        val callback = scanCallback ?: return
        scanCallback = null
        adapter?.bluetoothLeScanner?.stopScan(platformScanCallback)
        callback.onStop()
    }

    fun connect(address: String, callback: BleConnectCallback) {
        val remote = adapter!!.getRemoteDevice(address)
        val device = BleDevice(address, remote.name ?: "")
        this.device = device
        link.connectionObserver = object : ConnectionObserver {
            private fun changed(state: Int) {
                device.connectionState = state
                callback.onConnectionChanged(device)
            }
            override fun onDeviceConnecting(d: android.bluetooth.BluetoothDevice) = changed(BluetoothProfile.STATE_CONNECTING)
            override fun onDeviceConnected(d: android.bluetooth.BluetoothDevice) = changed(BluetoothProfile.STATE_CONNECTED)
            // Reported by the connect request, which also fails while Bluetooth is off
            override fun onDeviceFailedToConnect(d: android.bluetooth.BluetoothDevice, reason: Int) {}
            override fun onDeviceReady(d: android.bluetooth.BluetoothDevice) = callback.onReady(device)
            override fun onDeviceDisconnecting(d: android.bluetooth.BluetoothDevice) = changed(BluetoothProfile.STATE_DISCONNECTING)
            override fun onDeviceDisconnected(d: android.bluetooth.BluetoothDevice, reason: Int) = changed(BluetoothProfile.STATE_DISCONNECTED)
        }
        link.connect(remote)
            .useAutoConnect(options.autoConnect)
            .retry(options.connectFailedRetryCount, 100)
            .timeout(options.connectTimeout)
            .fail { _, status ->
                device.connectionState = BluetoothProfile.STATE_DISCONNECTED
                callback.onConnectFailed(device, status)
            }
            .enqueue()
    }

    /**
     * The device argument is ignored here; whatever link is open is dropped. The real library
     * serves several devices at once and disconnects only the one it is given.
     */
    fun disconnect(device: BleDevice) {
        link.disconnect().enqueue()
    }

    /** Turns notifications on (or off) on every notify characteristic found at connect. */
    fun enableNotify(device: BleDevice, enable: Boolean, callback: BleNotifyCallback) = link.notify(device, enable, callback)

    fun setMTU(address: String, mtu: Int, callback: BleMtuCallback) {
        val device = device?.takeIf { it.bleAddress == address } ?: return
        link.mtu(mtu) { callback.onMtuChanged(device, it, BluetoothGatt.GATT_SUCCESS) }
    }

    /** One write, as given: the caller cuts data to the MTU. */
    fun writeByUuid(device: BleDevice, data: ByteArray, serviceUuid: UUID, characteristicUuid: UUID, callback: BleWriteCallback) =
        link.write(device, data, serviceUuid, characteristicUuid, callback)

    private inner class Link : BleManager(context) {
        private var gatt: BluetoothGatt? = null
        private val notifyCharacteristics = mutableListOf<BluetoothGattCharacteristic>()

        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            this.gatt = gatt
            notifyCharacteristics.clear()
            val service = options.uuidService?.let { gatt.getService(it) } ?: return false
            service.getCharacteristic(options.uuidNotifyCha)?.let { notifyCharacteristics.add(it) }
            for (uuid in options.uuidServicesExtra) {
                gatt.getService(uuid)?.characteristics?.forEach {
                    if (it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) notifyCharacteristics.add(it)
                }
            }
            return service.getCharacteristic(options.uuidWriteCha) != null && notifyCharacteristics.isNotEmpty()
        }

        override fun onServicesInvalidated() {
            gatt = null
            notifyCharacteristics.clear()
        }

        override fun log(priority: Int, message: String) {
            if (options.logBleEnable) Log.println(priority, "Ble", message)
        }

        fun notify(device: BleDevice, enable: Boolean, callback: BleNotifyCallback) {
            notifyCharacteristics.forEachIndexed { index, characteristic ->
                setNotificationCallback(characteristic).with { _, data ->
                    @Suppress("DEPRECATION")
                    characteristic.value = data.value
                    callback.onChanged(device, characteristic)
                }
                val request = if (enable) enableNotifications(characteristic) else disableNotifications(characteristic)
                if (index == notifyCharacteristics.lastIndex) request.done { callback.onNotifySuccess(device) }
                request.fail { _, status -> log(Log.ERROR, "Notify failed: $status") }.enqueue()
            }
        }

        fun mtu(mtu: Int, changed: (Int) -> Unit) {
            requestMtu(mtu).with { _, value -> changed(value) }.enqueue()
        }

        fun write(device: BleDevice, data: ByteArray, serviceUuid: UUID, characteristicUuid: UUID, callback: BleWriteCallback) {
            // The device passed in only goes back to the callback; the characteristic is looked up
            // on this stub's single open link. The real library writes to the connection of the
            // device it is given.
            val characteristic = gatt?.getService(serviceUuid)?.getCharacteristic(characteristicUuid)
            writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                .done { callback.onWriteSuccess(device, characteristic!!) }
                .fail { _, status -> log(Log.ERROR, "Write failed: $status") }
                .enqueue()
        }
    }
}
