/*
 * Runs one BLE link through Heaton library callbacks that follow a fixed chain. connect stores the
 * target, and onReady keeps the device and enables notifications. onNotifySuccess then requests an
 * MTU, and onMtuChanged reports it and hands on to afterConnect with the password timeout. Scan
 * results and link changes go to the InternalListener, while scan start and stop go to
 * Config.coreListener. setListener must run before any of these callbacks fire, because listener
 * is lateinit.
 */
package com.torveren.library.core

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Looper
import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.help.Constant
import com.torveren.library.myenum.ConnectStatus
import com.torveren.library.myenum.ScanStatus

/**
 * The Client for ClientMode.Heaton, over the Heaton BLE library set up by BleCore.initBle. After
 * connecting it turns on notifications, asks for the MTU, then goes on as NordicBleClient does.
 * Writes are cut to the length set by setMaxLength; notified bytes go through DataBuffer and
 * SubPackageOnce like MyBleManager's.
 */
class BleClient : Client {

    companion object {
        /**
         * One shared instance, created on first access under a lock.
         */
        val instance: BleClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BleClient() }
    }

    private val ble = Ble.getInstance()
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var listener: InternalListener
    /**
     * Set in onReady. Until then, sendData returns false and disconnect does nothing.
     */
    private var device: BleDevice? = null
    private var info = ConnectInfo()
    private var needServiceMileage = false
    /**
     * Bytes per write in sendData; 20 until setMaxLength changes it.
     */
    private var maxLength = 20

    /**
     * Posted by afterConnect when a password is sent, and cancelled through removeRunnable.
     */
    private val pwdTimeout = Runnable { listener.onConnectStatusChanged(ConnectStatus.PWD_TIMEOUT) }

    private val scanCallback = object : BleScanCallback() {
        override fun onStart() {
            Config.coreListener?.onScanStatusChanged(ScanStatus.START)
        }

        override fun onStop() {
            Config.coreListener?.onScanStatusChanged(ScanStatus.STOP)
        }

        override fun onLeScan(device: BleDevice, rssi: Int, scanRecord: ByteArray) {
            listener.onDeviceFound(device, rssi)
        }
    }

    private val mtuCallback = object : BleMtuCallback() {
        override fun onMtuChanged(device: BleDevice, mtu: Int, status: Int) {
            // The status is not checked. Whatever the outcome, the MTU is reported first and then
            // the connection goes on through afterConnect.
            listener.onGetMtu(mtu)
            listener.afterConnect(info, needServiceMileage, handler, pwdTimeout)
        }
    }

    private val notifyCallback = object : BleNotifyCallback() {
        override fun onChanged(device: BleDevice, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            val raw = characteristic.value
            // Drained like MyBleManager's notifications
            if (characteristic.uuid == Constant.AT_RX) {
                DataBuffer.instance.appendCmd(raw)
                // Each call that cuts one frame returns true. The loop keeps going until no whole
                // frame is left, so one notification carrying two replies delivers both.
                while (SubPackageOnce.instance.subCmd()) {}
            } else {
                DataBuffer.instance.append(raw)
                while (SubPackageOnce.instance.subData()) {}
            }
        }

        override fun onNotifySuccess(device: BleDevice) {
            // Requested only once notifications are on, so the MTU step always follows a working
            // notify channel.
            ble.setMTU(device.bleAddress, 99, mtuCallback)
        }
    }

    private val connectCallback = object : BleConnectCallback() {
        override fun onConnectionChanged(device: BleDevice) {
            when {
                // A connected state is not reported here. CONNECTED comes later, from
                // afterConnect.
                device.isConnecting -> listener.onConnectStatusChanged(ConnectStatus.CONNECTING)
                device.isDisconnected -> {
                    // Cancels any pending password timeout, so a dropped link does not report
                    // PWD_TIMEOUT afterwards.
                    removeRunnable()
                    listener.onConnectStatusChanged(ConnectStatus.DISCONNECTED)
                }
            }
        }

        override fun onReady(device: BleDevice) {
            this@BleClient.device = device
            ble.enableNotify(device, true, notifyCallback)
        }

        override fun onConnectFailed(device: BleDevice, errorCode: Int) {
            listener.onConnectStatusChanged(ConnectStatus.CONNECT_FAILED)
        }
    }

    /**
     * Used for every part except the last part of a DATA frame written in more than one piece, and
     * reports nothing.
     */
    private val writeCallback = object : BleWriteCallback() {}

    private val lastWriteCallback = object : BleWriteCallback() {
        override fun onWriteSuccess(device: BleDevice, characteristic: BluetoothGattCharacteristic) {
            listener.onSendFinish()
        }
    }

    override fun setListener(listener: InternalListener) {
        this.listener = listener
        // Frames cut from notifications reach the same listener as the link events.
        SubPackageOnce.instance.setListener(listener)
    }

    override fun scan(isStart: Boolean) {
        if (isStart) ble.startScan(scanCallback) else ble.stopScan()
    }

    override fun connect(info: ConnectInfo, needServiceMileage: Boolean) {
        // Stored before connecting, because afterConnect reads them only when the MTU callback
        // arrives.
        this.info = info
        this.needServiceMileage = needServiceMileage
        ble.connect(info.address, connectCallback)
    }

    override fun disconnect() {
        device?.let { ble.disconnect(it) }
    }

    override fun removeRunnable() {
        handler.removeCallbacks(pwdTimeout)
    }

    override fun sendData(data: ByteArray, isCmd: Boolean): Boolean {
        // Returns false only when no ready device has been kept yet. Otherwise the writes are
        // queued and true is returned without waiting for them.
        val device = device ?: return false
        var start = 0
        while (start < data.size) {
            // With 45 bytes and maxLength 20, the parts are bytes 0–20, 20–40 and 40–45. A DATA
            // frame that fits in one write starts at 0 and so gets writeCallback, which means no
            // onSendFinish.
            val end = minOf(start + maxLength, data.size)
            // A DATA frame longer than one write reports onSendFinish after its last part
            ble.writeByUuid(
                device,
                data.copyOfRange(start, end),
                if (isCmd) Constant.CMD_SERVICE else Constant.DATA_SERVICE,
                if (isCmd) Constant.AT_TX else Constant.DATA_TX,
                if (!isCmd && start > 0 && end == data.size) lastWriteCallback else writeCallback
            )
            start = end
        }
        return true
    }

    /**
     * Must be at least 1, because sendData moves start forward by up to this many bytes on each
     * pass.
     */
    override fun setMaxLength(max: Int) {
        maxLength = max
    }
}
