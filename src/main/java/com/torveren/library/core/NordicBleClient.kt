package com.torveren.library.core

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import cn.com.heaton.blelibrary.ble.Ble
import com.blankj.utilcode.util.Utils
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.ext.logE
import com.torveren.library.myenum.ConnectStatus
import com.torveren.library.myenum.ScanStatus
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.observer.ConnectionObserver
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanResult

// How long a password may go unanswered; BleCore resends it meanwhile
private const val PWD_TIMEOUT = 1000L

/**
 * After the link is ready: with a password, sends AT+PWD[…] and reports PWD_TIMEOUT unless an answer
 * removes the runnable first; without one, goes on to the service mileage or reports CONNECTED.
 */
internal fun InternalListener.afterConnect(info: ConnectInfo, needServiceMileage: Boolean, handler: Handler, pwdTimeout: Runnable) {
    when {
        info.hasPwd -> {
            handler.postDelayed(pwdTimeout, PWD_TIMEOUT)
            BleCore.sendDataByTimeout(true, "AT+PWD[${info.pwd}]".toByteArray())
        }
        needServiceMileage -> onServiceMileage()
        else -> onConnectStatusChanged(ConnectStatus.CONNECTED)
    }
}

/**
 * The default Client: the Nordic scanner finds devices, MyBleManager holds the link. AT commands go
 * to the CMD channel, frames to the DATA channel; a frame longer than one write reports onSendFinish
 * when its last part is written. A scan stops by itself after the period set in the BLE options.
 */
class NordicBleClient : Client {

    companion object {
        val instance: NordicBleClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NordicBleClient() }
    }

    private val manager = MyBleManager(Utils.getApp())
    private val scanner = BluetoothLeScannerCompat.getScanner()
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var listener: InternalListener
    private var info = ConnectInfo()
    private var needServiceMileage = false
    private var maxLength = 20
    private var isScanning = false

    private val pwdTimeout = Runnable { listener.onConnectStatusChanged(ConnectStatus.PWD_TIMEOUT) }
    private val stopScan = Runnable { scan(false) }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            listener.onDeviceFound(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { listener.onDeviceFound(it) }
        }

        override fun onScanFailed(errorCode: Int) {
            logE("Scan failed: $errorCode")
            isScanning = false
            Config.coreListener?.onScanStatusChanged(ScanStatus.STOP)
        }
    }

    init {
        manager.connectionObserver = object : ConnectionObserver {
            override fun onDeviceConnecting(device: BluetoothDevice) {
                listener.onConnectStatusChanged(ConnectStatus.CONNECTING)
            }

            override fun onDeviceConnected(device: BluetoothDevice) {}

            // Reported by the connect request, which also fails while Bluetooth is off
            override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {}

            override fun onDeviceReady(device: BluetoothDevice) {
                listener.afterConnect(info, needServiceMileage, handler, pwdTimeout)
            }

            override fun onDeviceDisconnecting(device: BluetoothDevice) {
                listener.onConnectStatusChanged(ConnectStatus.DISCONNECTING)
            }

            override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
                removeRunnable()
                listener.onConnectStatusChanged(ConnectStatus.DISCONNECTED)
            }
        }
    }

    override fun setListener(listener: InternalListener) {
        this.listener = listener
        manager.setListener(listener)
        SubPackageOnce.instance.setListener(listener)
    }

    override fun scan(isStart: Boolean) {
        handler.removeCallbacks(stopScan)
        if (isScanning) {
            scanner.stopScan(scanCallback)
            isScanning = false
            Config.coreListener?.onScanStatusChanged(ScanStatus.STOP)
        }
        if (isStart) {
            scanner.startScan(scanCallback)
            isScanning = true
            Config.coreListener?.onScanStatusChanged(ScanStatus.START)
            handler.postDelayed(stopScan, Ble.options().scanPeriod)
        }
    }

    override fun connect(info: ConnectInfo, needServiceMileage: Boolean) {
        this.info = info
        this.needServiceMileage = needServiceMileage
        @Suppress("DEPRECATION")
        manager.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(info.address))
            .useAutoConnect(false)
            // A device without the CMD and DATA channels is not a target device
            .fail { _, status ->
                listener.onConnectStatusChanged(
                    if (status == FailCallback.REASON_DEVICE_NOT_SUPPORTED) ConnectStatus.CONNECT_FAIL_TYPE_NOT_DEVICE
                    else ConnectStatus.CONNECT_FAILED
                )
            }
            .enqueue()
    }

    override fun disconnect() {
        manager.disconnect().enqueue()
    }

    override fun removeRunnable() {
        handler.removeCallbacks(pwdTimeout)
    }

    override fun sendData(data: ByteArray, isCmd: Boolean): Boolean {
        when {
            isCmd -> manager.writeCmd(data)
            data.size > maxLength -> manager.writeData(data) { listener.onSendFinish() }
            else -> manager.writeData(data)
        }
        return true
    }

    override fun setMaxLength(max: Int) {
        maxLength = max
    }
}
