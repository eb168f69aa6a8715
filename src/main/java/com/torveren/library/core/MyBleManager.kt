/*
 * Manages a BLE link that has a command channel and a data channel, each with one write
 * characteristic and one notify characteristic. When services are discovered, the four
 * characteristics are looked up and stored in fields. initialize then sets up both notification
 * handlers and runs one atomic queue that requests the MTU and enables both notifications.
 * Incoming bytes go to DataBuffer and are split into packets by SubPackageOnce. Outgoing bytes go
 * through writeCmd or writeData, and disconnect or invalidated services clear the stored
 * characteristics.
 */
package com.torveren.library.core

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import com.torveren.library.ext.logD
import com.torveren.library.ext.logE
import com.torveren.library.ext.logI
import com.torveren.library.ext.toAsciiString
import com.torveren.library.ext.toHexString
import com.torveren.library.help.Constant
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.callback.SuccessCallback

class MyBleManager(val ctx: Context) : BleManager(ctx) {

    /**
     * Both flags are set to true only by the done handlers in the atomic queue in initialize. The
     * queue's final done handler reads them to decide whether to keep the link.
     */
    private var isCmdReady = false
    private var isDataReady = false

    private var cmdWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var dataWriteCharacteristic: BluetoothGattCharacteristic? = null
    private var cmdReadCharacteristic: BluetoothGattCharacteristic? = null
    private var dataReadCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Starts at 20 and is replaced by the MTU value that the MTU request reports back.
     */
    private var nowMtu = 20
    /**
     * setListener must run before initialize reaches the MTU callback. Reading an unset lateinit
     * property throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: InternalListener

    fun setListener(listener: InternalListener) {
        this.listener = listener
    }

    override fun getGattCallback(): BleManagerGattCallback = GattCallback()

    /**
     * split() breaks the array into chunks of MTU minus 3 bytes. For example, with an MTU of 99 a
     * 200-byte command goes out as 96, 96 and 8 bytes. A caller's SuccessCallback takes the place
     * of the default success log, but failures are always logged.
     */
    fun writeCmd(data: ByteArray, successCallback:SuccessCallback? = null) {
        if(successCallback == null) {
            writeCharacteristic(cmdWriteCharacteristic, data)
                .fail { device, status ->
                    logE("writeCmd fail. status:$status")
                }
                .split()
                .done { device ->
                    logD("writeCmd successful. data[${data.size}]=${data.toAsciiString()}")
                }
                .enqueue()
        } else {
            writeCharacteristic(cmdWriteCharacteristic, data)
                .fail { device, status ->
                    logE("writeCmd fail. status:$status")
                }
                .split()
                .done(successCallback)
                .enqueue()
        }
    }

    /**
     * Works the same way as writeCmd but on the data characteristic, and the success log shows the
     * bytes as hex instead of ASCII.
     */
    fun writeData(data: ByteArray, successCallback:SuccessCallback? = null) {
        if(successCallback == null) {
            writeCharacteristic(dataWriteCharacteristic, data)
                .fail { device, status ->
                    logE("writeData fail. status:$status")
                }
                .split()
                .done { device ->
                    logD("writeData successful. data[${data.size}]=${data.toHexString()}")
                }
                .enqueue()
        } else {
            writeCharacteristic(dataWriteCharacteristic, data)
                .fail { device, status ->
                    logE("writeData fail. status:$status")
                }
                .split()
                .done(successCallback)
                .enqueue()
        }
    }

    protected inner class GattCallback: BleManagerGattCallback() {
        /**
         * The flags are reset so a new connection cannot inherit readiness from an earlier one.
         * The notification handlers are registered before notifications are enabled, so the first
         * packet is not lost.
         */
        override fun initialize() {
            isCmdReady = false
            isDataReady = false

            //监听CMD收到的数据
            setNotificationCallback(cmdReadCharacteristic).with { device, data ->
                data.value?.let { raw ->
                    logD("cmd notification. data[${raw.size}]=${raw.toHexString()}")
                    // The loop keeps calling subCmd while it returns true. This lets a single
                    // notification lead to several parse passes over the buffer.
                    DataBuffer.instance.appendCmd(raw)
                    // 解析
                    var res = true
                    while (res) {
                        res = SubPackageOnce.instance.subCmd()
                    }
                }
            }

            //监听DATA收到的数据
            setNotificationCallback(dataReadCharacteristic).with { device, data ->
                data.value?.let { raw ->
                    logD("data notification. data[${raw.size}]=${raw.toHexString()}")
                    // This path uses the data buffer and subData, kept apart from the command path
                    // above.
                    DataBuffer.instance.append(raw)
                    // 解析
                    var res = true
                    while (res) {
                        res = SubPackageOnce.instance.subData()
                    }
                }
            }

            //请求MTU并开启两个通道的通知，失败则断开
            beginAtomicRequestQueue()
                .add(
                    requestMtu(99)
                        .with { device, mtu ->
                            logD("nowMtu: $mtu")
                            // The request asks for 99, and the value reported here is what the
                            // link actually uses.
                            nowMtu = mtu
                            listener.onGetMtu(mtu)
                        }
                )
                .add(
                    enableNotifications(cmdReadCharacteristic)
                        .fail { device, status ->
                            logE("Could not subscribe: $status")
                            // This runs inside an atomic queue, so no other request can slip in
                            // between the MTU request and the two subscriptions.
                            disconnect().enqueue()
                        }
                        .done {
                            isCmdReady = true
                        })
                .add(
                    enableNotifications(dataReadCharacteristic)
                        .fail { device, status ->
                            logE("Could not subscribe: $status")
                            disconnect().enqueue()
                        }
                        .done {
                            isDataReady = true
                        }
                )
                .done {
                    logI("Target initialized. cmd: $isCmdReady data: $isDataReady")
                    // This check is a second guard after the per-request fail handlers, which also
                    // disconnect. The link is kept only when both subscriptions succeeded.
                    if (!isCmdReady || !isDataReady) {
                        disconnect().enqueue()
                    }
                }.enqueue()
        }

        /**
         * The characteristics are stored as a side effect for later use. A missing service or
         * characteristic gives properties of 0, so the check fails. A write characteristic that
         * offers only PROPERTY_WRITE_NO_RESPONSE also fails, because PROPERTY_WRITE is required.
         */
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {

            val cmdService = gatt.getService(Constant.CMD_SERVICE)
            val dataService = gatt.getService(Constant.DATA_SERVICE)
            cmdReadCharacteristic = cmdService?.getCharacteristic(Constant.AT_RX)
            dataReadCharacteristic = dataService?.getCharacteristic(Constant.DATA_RX)
            cmdWriteCharacteristic = cmdService?.getCharacteristic(Constant.AT_TX)
            dataWriteCharacteristic = dataService?.getCharacteristic(Constant.DATA_TX)


            val cmdReadProperties = cmdReadCharacteristic?.properties?:0
            val dataReadProperties = dataReadCharacteristic?.properties?:0
            val cmdWriteProperties = cmdWriteCharacteristic?.properties?:0
            val dataWriteProperties = dataWriteCharacteristic?.properties?:0

            val isSupported = (cmdReadProperties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 &&
                    (dataReadProperties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 &&
                    (cmdWriteProperties and BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 &&
                    (dataWriteProperties and BluetoothGattCharacteristic.PROPERTY_WRITE) != 0

            return isSupported
        }

        /**
         * The stored characteristics are cleared so that a later connection looks them up again in
         * isRequiredServiceSupported instead of reusing old ones.
         */
        override fun onDeviceDisconnected() {
            // 清理所有引用
            cmdReadCharacteristic = null
            dataReadCharacteristic = null
            cmdWriteCharacteristic = null
            dataWriteCharacteristic = null

        }
        /**
         * Invalidated services clear the same four references as a disconnect.
         */
        override fun onServicesInvalidated() {
            // 服务失效时，清理所有引用
            cmdReadCharacteristic = null
            dataReadCharacteristic = null
            cmdWriteCharacteristic = null
            dataWriteCharacteristic = null

        }


    }
}
