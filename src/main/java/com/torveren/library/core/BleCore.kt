/*
 * Manages one BLE link to a controller: it sets up the BLE library and one of two client back
 * ends, loads parameter definitions from JSON, and turns the controller's replies into bean
 * objects passed to Config.coreListener. Incoming bytes arrive through
 * listener.onMessageResponseClient and are routed by DataType. AT text goes to parsingCmdBuf, and
 * data frames go to a coroutine parse task. Writes go through sendData, which keeps copies in
 * lastBuf and lastAtBuf. sendDataByTimeout also posts a main-looper timeout runnable, which
 * replays those copies in the way nowMode selects until a reply resets fail or a limit is reached.
 * The parse methods and the timeout runnables share nowMode, fail, paramsBuf and the flag fields,
 * and these are reset in connect and on CONNECTED.
 */
package com.torveren.library.core

import android.app.Application
import android.os.Handler
import android.os.Looper

import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.model.BleDevice

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.torveren.library.R
import com.torveren.library.bean.AdvParams
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.BatInfo
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.bean.EscInfo
import com.torveren.library.bean.FullAdvParams
import com.torveren.library.bean.Monitor
import com.torveren.library.bean.MyBleDevice
import com.torveren.library.bean.ParamsList
import com.torveren.library.ext.addHalf
import com.torveren.library.ext.getBit
import com.torveren.library.ext.logA
import com.torveren.library.ext.logD
import com.torveren.library.ext.logE
import com.torveren.library.ext.logI
import com.torveren.library.ext.logV
import com.torveren.library.ext.logW
import com.torveren.library.ext.readInt16BE
import com.torveren.library.ext.readUInt16BE
import com.torveren.library.ext.toHexString
import com.torveren.library.help.CRC16
import com.torveren.library.help.Common
import com.torveren.library.help.Constant
import com.torveren.library.help.DBUtils
import com.torveren.library.myenum.ClientMode
import com.torveren.library.myenum.ConnectStatus
import com.torveren.library.myenum.DataType
import com.torveren.library.myenum.EventMode

import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.Locale
import java.util.Stack

import kotlin.coroutines.CoroutineContext
import kotlin.experimental.inv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import no.nordicsemi.android.support.v18.scanner.ScanResult

object BleCore : CoroutineScope {

    /**
     * Default delay in milliseconds before a posted timeout runnable fires when no reply has
     * cancelled it; sendDataByTimeout and the two-byte sendCommand use it.
     */
    private const val mTimeout = 400L
    /**
     * Set to the wall-clock milliseconds when setFirmware starts.
     */
    internal var startTime = 0L

    /**
     * Every timeout and wait runnable is posted here on the main looper; disconnect and a
     * DISCONNECTED status drop all of its pending callbacks at once.
     */
    internal val mHandler = Handler(Looper.getMainLooper())

    //是否连接
    internal var isConnected = false
    //是否结算
    internal var isResultSuccess = false
    //升级失败
    internal var isUpdateFailed = false
    /**
     * Set true by setAdvParams and setFirmware, and cleared by connect, CONNECTED and the end of
     * parsingEscInfo.
     */
    internal var isIdleBusy = false
    internal var isWriting = false
    /**
     * Last service mileage value, from an address 74 frame in parsingParams or a mode 7 definition
     * in parsingSaveParams; it stays null until one arrives.
     */
    internal var limitService: Int? = null

    /**
     * Starts as the Nordic client; init and setClientMode can replace it, and each replacement
     * must be followed by setListener or replies are not routed here.
     */
    private var client: Client = NordicBleClient.instance
    /**
     * Filled by getParamsList; parsingSaveParams matches reply addresses against its entries.
     */
    internal var myParamsList = ParamsList()

    internal var escInfo = EscInfo()
    private var batInfo = BatInfo()

    /**
     * Holds a copy of the last frame whose first byte is 0x01 or the custom head; reSend replays
     * it after a timeout.
     */
    private var lastBuf = byteArrayOf()
    /**
     * Holds a copy of the last AT command; atTimeoutRunnable matches on its text and may resend
     * it.
     */
    private var lastAtBuf = byteArrayOf()
    /**
     * Image of the parameter registers, two bytes per register at byte offset address * 2, so
     * register 64 starts at byte 128; CONNECTED replaces it with a zeroed buffer.
     */
    private var paramsBuf = ByteArray(1024)
    /**
     * parsingEscInfo reads five 16-byte text fields from this buffer, at offsets 0, 16, 32, 48 and
     * 64.
     */
    internal var escInfoBuf = ByteArray(80)
    /**
     * parsingBatInfo reads all 16 bytes as one text field.
     */
    internal var batInfoBuf = ByteArray(16)
    /**
     * Filled by setDatas with framed firmware packets in send order; any earlier content is
     * cleared first.
     */
    internal var firmwarePacks = mutableListOf<ByteArray>()

    internal var baseParams = BaseParams()
    private var fullAdvParams = FullAdvParams()
    internal var monitor = Monitor()

    //单字节最大法允许次数
    internal const val failMax = 5
    //重发次数
    private var retryMax = 3
    /**
     * Counts timeouts since the last reply; timeoutRunnable adds one per firing, and parsingParams
     * and parsingSaveParams reset it to zero.
     */
    internal var fail = 0
    //重发计数
    internal var retry = 0
    //是否为多数据包
    internal var isNotFast = true
    /**
     * Set per connection by connect; while true, a successful password reply starts a mileage read
     * instead of reporting CONNECTED.
     */
    private var needServiceMileage = false
    /**
     * Cleared by connect and set at the end of parsingEscInfo.
     */
    private var hasInfo = false
    /**
     * Set true when the AT+PWD command is given up after retryMax attempts.
     */
    private var isExit = false
    /**
     * True when the negotiated MTU is above the default of 23.
     */
    private var isSuperBle = false
    //闲置发送索引
    internal var idleIndex = 0
    //自锁清除计时
    internal var idleCount = 0
    //超时调用标记
    internal var timeoutId = 0
    //注册区0
    internal var registerZero = 0

    internal var switchBits = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    /**
     * Selects how timeoutRunnable reacts. connect sets DEFAULT, CONNECTED sets GET_MONITORING,
     * setAdvParams sets SET_PARAMETER, and parsingEscInfo sets WAIT_COMMAND.
     */
    internal var nowMode: EventMode = EventMode.DEFAULT
    //参数每段长度
    private var paramsList: List<Stack<Int>> = ArrayList()

    // 获取列表
    private fun getParamsList(paramsJson: InputStream?) {
        // Only IOException is caught here, so a JSON parse error from Gson propagates to init.
        try {
            // With no stream supplied, the bundled raw resource default_parameter is used.
            val instream = paramsJson ?: Utils.getApp().resources.openRawResource(R.raw.default_parameter)
            // The whole stream is read, however little available() reports; the length is only
            // logged.
            val buffer = instream.readBytes()
            val length = buffer.size
            val json = String(buffer, StandardCharsets.UTF_8)
            instream.close()
            myParamsList = Gson().fromJson(json, ParamsList::class.java)
            logD("Parameter length:$length")
            for (p in myParamsList.parameter) {
                when (p.mode) {
                    3 -> {
                        // Mode 3 builds display values by scaling min, max and step by 10 into
                        // integers. For example, min 1.0, max 2.0 and step 0.5 give 10..20 step 5,
                        // which yields "1.0", "1.5" and "2.0". A step below 0.1 scales to 0, and a
                        // step of 0 makes the range throw.
                        for (i in (p.min * 10).toInt()..(p.max * 10).toInt() step ((p.step * 10).toInt())) {
                            p.values.add(String.format(Locale.ENGLISH, "%.1f", i / 10f))
                        }
                    }
                    5 -> {
                        // Mode 5 uses the same tenfold range but stores the integers themselves.
                        // For example, min 1, max 2 and step 0.5 give "10", "15" and "20".
                        for (i in (p.min * 10).toInt()..(p.max * 10).toInt() step ((p.step * 10).toInt())) {
                            p.values.add(i.toString())
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the mileage read on Dispatchers.IO; the CONNECTED report waits for its reply or for
     * its third timeout.
     */
    private fun getServiceMileage() {
        launch {
            getServiceMileageTask()
        }
    }

    /**
     * Must run before connect: it configures the BLE library, picks the client, wires the
     * listener, then loads definitions before grouping their addresses.
     */
    fun init(app: Application, scanPeriod: Long, clientMode: ClientMode = ClientMode.Nordic, paramsJson: InputStream? = null) {
        initBle(app, scanPeriod)
        // Only ClientMode.Heaton switches the client; any other value keeps the Nordic default.
        if (clientMode == ClientMode.Heaton) client = BleClient.instance
        client.setListener(listener)
        getParamsList(paramsJson)

        // Entries with address 255 are skipped; the remaining register addresses are sorted before
        // Common.consecutiveRuns.
        var list= mutableListOf<Int>()
        // Gathers each definition's register address.
        for (i in 0..myParamsList.parameter.count()-1){
            if (myParamsList.parameter[i].address!=255){
                list.add(myParamsList.parameter[i].address)
            }
        }
        list.sort()
        // After sorting, toMutableSet keeps the first-seen order while dropping duplicates. For
        // example, [70, 64, 65, 64] becomes [64, 64, 65, 70] and then [64, 65, 70] before
        // Common.consecutiveRuns.
        paramsList = Common.consecutiveRuns(list.toMutableSet().toIntArray())
    }

    /**
     * Options allow one device, no auto reconnect, a 3000 ms connect timeout and five retries, and
     * they bind the data service characteristics plus the command service.
     */
    private fun initBle(app: Application, scanPeriod: Long) {
        Ble.options().run {
            setLogBleEnable(false)
            setThrowBleException(false)
            setAutoConnect(false) // 自动重连
            setConnectFailedRetryCount(5) // 连接异常时重连次数
            setIgnoreRepeat(false) // 过滤已扫描设备
            setConnectTimeout(3000) // 连接超时时间
            setMaxConnectNum(1) // 最大连接设备
            setScanPeriod(scanPeriod) // 设置扫描时间
            setUuidService(Constant.DATA_SERVICE)
            setUuidWriteCha(Constant.DATA_TX)
            setUuidNotifyCha(Constant.DATA_RX)
            setUuidServicesExtra(arrayOf(Constant.CMD_SERVICE))
        }.create(app, InitBleCallback())
    }

    //解析AT
    private fun parsingCmdBuf(buf: ByteArray) {
        // Decoded with the platform default charset, and matched by substring so that surrounding
        // bytes do not matter.
        val str = String(buf)
        logV("Cmd parsing: $str")

        // Any AT reply cancels the pending AT timeout before matching, so even an unrecognised
        // reply stops the AT retries.
        mHandler.removeCallbacks(atTimeoutRunnable)

        // The first matching branch wins; an "ERR+AT" reply is treated the same as a correct
        // password.
        when {
            str.contains("OK+PWD:Y") || str.contains("ERR+AT") -> { // AT OK and Validate Success
                client.removeRunnable()
                // With needServiceMileage set, CONNECTED is held back. It is sent later by the
                // address 74 reply in parsingParams, or by the third SERVICE_MILEAGE timeout.
                if (needServiceMileage) getServiceMileage()
                else {
                    listener.onConnectStatusChanged(ConnectStatus.CONNECTED)
                }
            }
            str.contains("OK+PWD:N") -> {
                client.removeRunnable()
                listener.onConnectStatusChanged(ConnectStatus.PWD_FAILED)
            }
            // Password-change and name-change replies only notify Config.coreListener; they do not
            // alter the connection state.
            str.contains("OK+PWDM") -> {
                Config.coreListener?.onPwdChanged(true)
            }
            str.contains("OK+NAME:") -> {
                Config.coreListener?.onNameChanged(true)
            }
            str.contains("ERR+NAME:") -> {
                Config.coreListener?.onNameChanged(false)
            }
            str.contains("ERR+PWDM") -> {
                Config.coreListener?.onPwdChanged(false)
            }
            else -> logD("Ble result : $str")
        }
    }

    //解析数据
    private fun parsingDataBuf(buf: ByteArray) {
        launch {
            parsingDataTask(buf)
        }
    }

    /**
     * Reads a register block reply. Bytes 2-3 hold the start address big-endian, byte 4 holds a
     * byte count, and the data starts at byte 5. Shifting byte 4 right by one and doubling it
     * rounds the count down to an even number. For example, address 64 with byte 4 = 0x14 copies
     * 20 bytes from buf[5] into paramsBuf[128..147].
     */
    internal fun parsingParams(buf: ByteArray) {
        fail = 0
        val address = buf.readUInt16BE(2)
        val value = buf[4].toInt() shr 1
        val offset = address * 2
        val length = value * 2
        // A count byte of 0x80 or above is negative after toInt, which gives a negative length and
        // is rejected. A block that runs past the 1024-byte image or past the received frame is
        // also dropped, without resetting anything else.
        if (length < 0 || offset + length > paramsBuf.size || 5 + length > buf.size) {
            logE("Params frame out of range, address: $address count: $value size: ${buf.size}")
            return
        }
        System.arraycopy(buf, 5, paramsBuf, offset, length)

        // The offsets below are absolute byte offsets into paramsBuf, so byte 4 is register 2 and
        // byte 148 is register 74. Their values come from whichever frames filled those registers
        // since the last CONNECTED reset, and are zero otherwise.
        if (address == 64) {
            registerZero = paramsBuf.readInt16BE()
            val it = registerZero
            fullAdvParams.run {
                cruiseSw = it.getBit(9) == 1
                metric = it.getBit(6) == 1
                zeroStart = it.getBit(5) == 1
                // These use integer arithmetic that truncates. For example, raw 21845 gives a
                // depth of 50, and a raw throttle value of 15000 gives 15000 * 10 / 30000 = 5.
                maxModulationDepth = paramsBuf.readInt16BE(4) * 50 / 21845
                motorPolePairs = paramsBuf.readInt16BE(8)
                acceleratedThrottleResponse = paramsBuf.readInt16BE(18) * 10 / 30000
                acceleratorBrakeResponse = paramsBuf.readInt16BE(20) * 10 / 30000
                // Raw currents are divided by 64 before addHalf. For example, raw 640 gives 10.0.
                // The diameter below uses raw * 10 / 254, so raw 254 gives 10.0.
                maxDischargeCurrent =
                    ((paramsBuf.readInt16BE(22) / 64.0).addHalf()).toFloat()
                maxBrakingCurrent =
                    ((paramsBuf.readInt16BE(24) / 64.0).addHalf()).toFloat()
                voltageProtection = ((paramsBuf.readInt16BE(38) / 10.0).addHalf()).toFloat()
                limitedSpeedValue = ((paramsBuf.readInt16BE(64) / 10.0).addHalf()).toFloat().toInt()
                motorDiameter = (((paramsBuf.readInt16BE(46) * 10.0) / 254.0).addHalf()).toFloat()
                pwmFrequency = paramsBuf.readInt16BE(66)
                cruiseTime = paramsBuf.readInt16BE(102)
                shutdownTime = paramsBuf.readInt16BE(104)
                serviceMileage = paramsBuf.readInt16BE(148)
            }
            Config.coreListener?.onFullAdvParamsChanged(fullAdvParams)
        } else if (address == 74) {
            // An 11-byte frame carries the mileage at byte 7, and any other length carries it at
            // byte 5.
            val it = if (buf.size == 11) buf.readUInt16BE(7) else buf.readUInt16BE(5)
            fullAdvParams.serviceMileage = it
            limitService = it
            // Only the first mileage reply after connect, if no third timeout came first, clears
            // the flag, stops the parameter polling and reports CONNECTED. Later replies only
            // notify the listener.
            if (needServiceMileage) {
                needServiceMileage = false
                stopGetAdvParams()
                listener.onConnectStatusChanged(ConnectStatus.CONNECTED)
            }
            // Index 15 identifies the mileage value to Config.coreListener.
            Config.coreListener?.onAdvParamsChanged(AdvParams(15, it))
        }
    }

    /**
     * Handles the reply to a single-register write. Bytes 2-3 hold the address and bytes 5-6 hold
     * the value. Every definition that shares the address is updated, so several switch bits held
     * in register 0 are all reported from one reply.
     */
    internal fun parsingSaveParams(buf: ByteArray) {
        fail = 0
        val address = buf.readUInt16BE(2)
        // Only an address 0 reply refreshes registerZero. Bit definitions under any other address
        // read whatever registerZero already holds.
        if (address == 0) registerZero = buf.readUInt16BE(5)
        val list = mutableListOf<ParamsList.Parameter>()
        for (p in myParamsList.parameter) {
            if (p.address == address) list.add(p)
        }
        if (list.isNotEmpty()) {
            list.forEach {
                when (it.mode) {
                    0, 1 -> {
                        it.now = registerZero.getBit(it.bit)
                        when (it.no) {
                            0 -> fullAdvParams.cruiseSw = it.now == 1
                            1 -> fullAdvParams.metric = it.now == 1
                            2 -> fullAdvParams.zeroStart = it.now == 1
                        }
                        Config.coreListener?.onAdvParamsChanged(AdvParams(it.no, it.now == 1))
                    }
                    2 -> {
                        // Scales the raw value by max over real. For example, raw 15000 with max
                        // 10 and real 30000 gives 5.
                        it.now = buf.readUInt16BE(5) * it.max / it.real
                        when (it.no) {
                            3 -> fullAdvParams.maxModulationDepth = it.now
                            5 -> fullAdvParams.acceleratedThrottleResponse = it.now
                            6 -> fullAdvParams.acceleratorBrakeResponse = it.now
                        }
                        if (it.now == 0) LogUtils.d("")
                        Config.coreListener?.onAdvParamsChanged(AdvParams(it.no, it.now))
                    }
                    3, 5 -> {
                        // Mode 3 divides the raw value by opv. For example, raw 640 with opv 64
                        // gives 10 before addHalf. Mode 5 multiplies both sides by 10 first.
                        val value = if (it.mode == 3) {
                            (buf.readUInt16BE(5) / it.opv).addHalf()
                        } else {
                            ((buf.readUInt16BE(5) * 10F) / (it.opv * 10F)).addHalf()
                        }.toFloat()
                        when (it.no) {
                            7 -> fullAdvParams.maxDischargeCurrent = value
                            8 -> fullAdvParams.maxBrakingCurrent = value
                            9 -> fullAdvParams.voltageProtection = value
                            10 -> fullAdvParams.limitedSpeedValue = value.toInt()
                            11 -> fullAdvParams.motorDiameter = value
                        }
                        // Definition 10 is the speed limit, and it is reported as an Int to match
                        // fullAdvParams.limitedSpeedValue.
                        if (it.no == 10) {
                            Config.coreListener?.onAdvParamsChanged(AdvParams(it.no, value.toInt()))
                        } else {
                            Config.coreListener?.onAdvParamsChanged(AdvParams(it.no, value))
                        }
                    }
                    4 -> {
                        when (it.no) {
                            4 -> {
                                // 电机极对数
                                it.now = buf.readUInt16BE(5)
                                fullAdvParams.motorPolePairs = it.now
                            }
                            13 -> {
                                // 巡航提示时间
                                it.now = buf.readUInt16BE(5)
                                fullAdvParams.cruiseTime = it.now
                            }
                            14 -> {
                                // 自动关机时间
                                it.now = buf.readUInt16BE(5)
                                fullAdvParams.shutdownTime = it.now
                            }
                        }
                        Config.coreListener?.onAdvParamsChanged(AdvParams(it.no, it.now))

                    }
                    6 -> {
                        // PWM频率
                        it.now = buf.readUInt16BE(5)
                        fullAdvParams.pwmFrequency = it.now
                        Config.coreListener?.onAdvParamsChanged(AdvParams(it.no, it.now))
                    }
                    7 -> {
                        // 保养里程
                        it.now = if (buf.size == 11) {
                            buf.readUInt16BE(7)
                        } else {
                            buf.readUInt16BE(5)
                        }
                        fullAdvParams.serviceMileage = it.now
                        limitService = it.now
                        Config.coreListener?.onAdvParamsChanged(AdvParams(it.no, it.now))
                    }
                }
            }
        }
    }

    /**
     * Receives every callback from whichever client is current. Config.coreListener is told of a
     * status change before this object updates its own flags.
     */
    private val listener = object : InternalListener {
        override fun onConnectStatusChanged(status: ConnectStatus) {
            logA("Core Connect status changed: $status")
            Config.coreListener?.onConnectStatusChanged(status)
            when(status) {
                // Each CONNECTED report starts a fresh session: it clears the register image and
                // the parameter beans, switches to monitoring and sends the keep frame, so the old
                // values are gone by the time polling resumes.
                ConnectStatus.CONNECTED -> {
                    isConnected = true
                    isIdleBusy = false
                    nowMode = EventMode.GET_MONITORING
                    paramsBuf = ByteArray(1024)
                    baseParams = BaseParams()
                    fullAdvParams = FullAdvParams()
                    monitor = Monitor()
                    sendKeep()
                }
                ConnectStatus.DISCONNECTED -> {
                    isConnected = false
                    // Cancels every pending timeout, AT timeout and wait runnable, so no retry
                    // fires after the link drops.
                    mHandler.removeCallbacksAndMessages(null)
                }
                // A wrong password or a password timeout closes the link.
                ConnectStatus.PWD_FAILED -> disconnect()
                ConnectStatus.PWD_TIMEOUT -> disconnect()
                else -> {}
            }
        }

        override fun onDeviceFound(result: ScanResult) {
            Config.coreListener?.onDeviceFound(
                MyBleDevice(
                    result.device.name,
                    result.device.address,
                    result.rssi
                )
            )
        }

        override fun onDeviceFound(result: BleDevice, rssi: Int) {
            Config.coreListener?.onDeviceFound(MyBleDevice(result.bleName, result.bleAddress, rssi))
        }

        // One write carries the MTU less the 3-byte ATT header; the default MTU of 23 gives 20.
        override fun onGetMtu(mtu: Int) {
            isSuperBle = mtu > 23
            client.setMaxLength(mtu - 3)
        }

        override fun onMessageResponseClient(msg: ByteArray, dataType: DataType) {
            // Empty messages are only logged and never reach either parser.
            if (msg.isNotEmpty()) {
                when (dataType) {
                    DataType.Cmd -> parsingCmdBuf(msg)
                    DataType.Data -> parsingDataBuf(msg)
                }
            } else {
                logE("onMessageResponseClient data empty, mode: $nowMode")
            }
        }

        override fun onSendFinish() {
            // When the client reports a send as finished, a stop-pack mode frame follows, guarded
            // by a 500 ms timeout.
            sendStopPack()
        }

        override fun onServiceMileage() {
            getServiceMileage()
        }
    }

    private val atTimeoutRunnable = Runnable {
        // AT 命令可能含密码，不输出内容
        logW("AT超时， 没读取到数据 timeoutId: $timeoutId mode: $nowMode last: [${lastAtBuf.size} bytes]")
        val context = String(lastAtBuf)
        // Chooses the action from the text of the last AT command, not from nowMode.
        when {
            // A missing reply to a password or name change is reported as success.
            context.contains("AT+PWDM") -> {
                Config.coreListener?.onPwdChanged(true)
            }
            context.contains("AT+NAME") -> {
                Config.coreListener?.onNameChanged(true)
            }
            context.contains("AT+PWD[") -> {
                // With retryMax 3, timeouts 1 and 2 resend the command. Timeout 3 resets the
                // counter, sets isExit and disconnects. Nothing shown resets retry on success.
                retry++
                if (retry < retryMax) {
                    sendDataByTimeout(true, lastAtBuf)
                } else {
                    retry = 0
                    isExit = true
                    disconnect()
                }
            }
        }
    }

    /**
     * Runs on the main looper and then hops to Dispatchers.IO. Each timeout adds one to fail, and
     * the controller's replies reset it. The retry limit is failMax, and 3 for the service
     * mileage. Because the limits are checked with ==, timeouts after the limit do nothing more.
     */
    internal val timeoutRunnable = Runnable {
        launch {
            logW("超时， 没读取到数据 timeoutId: $timeoutId mode: $nowMode last[$fail]: ${lastBuf.toHexString()}")
            // fail goes up before the check. With failMax 5, timeouts 1-4 retry, timeout 5 acts
            // once, and any later timeouts do nothing.
            fail++
            when(nowMode) {
                // In these modes a timeout only increments fail.
                EventMode.WAIT_COMMAND -> {}
                EventMode.ESC_INFO -> {
                    if (fail < failMax) {
                        // The mode frame starts with 0xA5, so unless the custom head has that
                        // value, sendData leaves lastBuf holding the frame that reSend then
                        // replays.
                        sendTran()
                        delay(50)
                        reSend()
                    } else if (fail == failMax) {
                        logE("超时次数过多 fail: $fail Max: $failMax")
                        disconnect()
                    }
                }
                EventMode.GET_MONITORING -> {}
                EventMode.SET_PARAMETER -> {
                    if (fail < failMax) {
                        sendTran()
                        delay(50)
                        reSend()
                    } else if (fail == failMax) {
                        logE("超时次数过多 fail: $fail Max: $failMax")
                        disconnect()
                    }
                }
                // 设置升级起始地址
                EventMode.SET_FIRMWARE_HAND -> {
                    if (fail < failMax) {
                        // During firmware setup, lastBuf is replayed without a preceding mode
                        // frame.
                        reSend()
                    } else if (fail == failMax) {
                        logE("超时次数过多 fail: $fail Max: $failMax")
                        delay(100)
                        isUpdateFailed = true
                        Config.coreListener?.onFirmwareStatusChanged(false)
                    }
                }
                // 擦除Flash
                EventMode.SET_FIRMWARE_ERASE -> {
                    if (fail < failMax) {
                        reSend()
                    } else if (fail == failMax) {
                        logE("超时次数过多 fail: $fail Max: $failMax")
                        delay(100)
                        isUpdateFailed = true
                        Config.coreListener?.onFirmwareStatusChanged(false)
                    }
                }
                // 写入程序数据
                EventMode.SET_FIRMWARE -> {
                    if (fail < failMax) {
                        sendFirmware()
                    } else if (fail == failMax) {
                        logE("超时次数过多 fail: $fail Max: $failMax")
                        // The failure task runs in its own coroutine, separate from this timeout's
                        // coroutine.
                        launch {
                            timeoutFailureTask()
                        }
                    }
                }
                EventMode.BOOT_EXIT -> {
                    // After 100 ms the mode returns to DEFAULT; the exit frame is not resent.
                    delay(100)
                    nowMode = EventMode.DEFAULT
                }
                EventMode.SERVICE_MILEAGE -> {
                    // This mode gives up after three timeouts and still reports CONNECTED, as the
                    // mileage reply does, so a missing reply never blocks the connection and a late
                    // one does not connect again.
                    if (fail < 3) {
                        sendTran()
                        delay(50)
                        reSend()
                    } else if (fail == 3) {
                        logE("超时次数过多 fail: $fail Max: $failMax")
                        needServiceMileage = false
                        stopGetAdvParams()
                        listener.onConnectStatusChanged(ConnectStatus.CONNECTED)
                    }
                }
                else -> {
                    // Any other mode, including DEFAULT, has no fail limit here, so it keeps
                    // retrying until a reply cancels the timeout.
                    sendTran()
                    delay(50)
                    reSend()
                }
            }
        }
    }

    /**
     * Posted right after the ESC info is parsed. It is removed by disconnect and by setFirmware.
     */
    internal val waitRunnable = WaitRunnable()

    /**
     * Marks the retry with timeoutId 11 and replays lastBuf with the default 400 ms timeout. This
     * posts timeoutRunnable again, so the chain continues until a reply arrives or a limit is
     * reached.
     */
    internal fun reSend() {
        timeoutId = 11
        sendDataByTimeout(false, lastBuf)
    }

    //参数区 监控
    internal fun sendCommand(command: Byte, address: Int, count: Int) {
        if (isConnected) {
            val data = ByteArray(8)
            data[0] = if (Config.isCustomHead) Config.customHeadEsc else 0x01
            data[1] = command
            data[2] = (address shr 8).toByte()
            data[3] = (address and 0xff).toByte()
            data[4] = (count shr 8).toByte()
            data[5] = (count and 0xff).toByte()
            val crc = CRC16.MODBUS(data, 0, 6)
            // toByte keeps the low 8 bits of the CRC, and the shift by 8 supplies the high byte.
            data[6] = crc.toByte()
            data[7] = (crc shr 8).toByte()
            try {
                sendDataByTimeout(false, data, 1500L)
            } catch (error: Exception) {
                logE("sendCommand error.")
                error.printStackTrace()
            }
        } else {
            // When not connected, nothing is written and no timeout is posted.
            logE("Ble Device isn't connected")
        }
    }

    // 发送 A5 ... 5A 帧命令
    private fun sendModeCommand(command: Byte, isTimeout: Boolean = false) {
        if (isConnected) {
            val data = byteArrayOf(0xA5.toByte(), command, (command.inv()), 0x00, 0x00, 0x00, 0x00, 0x5A)
            try {
                // Without isTimeout, the frame is written with no timeout, so a lost frame is not
                // retried.
                if (!isTimeout) sendData(false, data)
                else sendDataByTimeout(false, data, 500)
            } catch (error: Exception) {
                logE("sendCommand error.")
                error.printStackTrace()
            }
        } else {
            logE("Ble Device isn't connected")
        }
    }


    //发送命令以即时间
    internal fun sendCommand(head: Byte, command: Byte, timeout: Long = mTimeout) {
        if (isConnected) {
            val data = ByteArray(4)
            data[0] = head
            data[1] = command
            val crc = CRC16.MODBUS(data, 0, 2)
            data[2] = (crc and 0x00FF).toByte()
            data[3] = (crc shr 8).toByte()
            try {
                sendDataByTimeout(false, data, timeout)
            } catch (error: Exception) {
                logE("sendCommand error.")
                error.printStackTrace()
            }
        } else {
            logE("Ble Device isn't connected")
        }
    }

    /**
     * Always returns true, so a failure inside client.sendData does not appear in the result.
     */
    internal fun sendData(isATCmd: Boolean, value: ByteArray): Boolean {
        // AT 命令可能含密码，不输出内容
        logI("isCmd: $isATCmd mode: $nowMode Write[${value.size}]: ${if (isATCmd) "***" else value.toHexString()}")
        DataBuffer.instance.init()
        client.sendData(value, isATCmd)
        // Frames that start with 0xA5 and AT text do not replace lastBuf, so a retry after a mode
        // frame still replays the last register or firmware frame.
        if (value[0] == 0x01.toByte() || value[0] == Config.customHeadEsc) lastBuf = value.copyOf()
        if (isATCmd) lastAtBuf = value.copyOf()
        return true
    }

    //发送命令时间间隔
    internal fun sendDataByTimeout(isATCmd: Boolean, value: ByteArray, timeout: Long = mTimeout) {
        sendData(isATCmd, value)
        if (isATCmd) mHandler.postDelayed(atTimeoutRunnable, timeout)
        else mHandler.postDelayed(timeoutRunnable, timeout)
    }

    //升级
    internal fun sendFirmware() {
        launch {
            sendFirmwareTask()
        }
    }

    //监控
    internal fun sendKeep() {
        logD("Keep Monitor Mode")
        // The keep frame is written without a timeout. When not connected, only the mode is reset
        // to DEFAULT.
        if (isConnected) {
            try {
                // Short keep frame; 0xFD is the inverse of 0x02, following the same pattern as
                // sendModeCommand.
                sendData(false, byteArrayOf(0xA5.toByte(), 0x02, 0xFD.toByte(), 0x5A))
            } catch (error: Exception) {
                logE("sendCommand error.")
                error.printStackTrace()
            }
        } else {
            logE("Ble Device isn't connected, lastCommand: 2")
            nowMode = EventMode.DEFAULT
        }
    }

    private fun sendMonitor(
        value: Byte,
        limitCruise: Int,
        limitMode1: Int,
        limitMode2: Int,
        limitMode3: Int
    ) {
        // Runs the monitor write on Dispatchers.IO with the packed switch byte and the four
        // limits.
        launch {
            sendMonitorTask(value, limitCruise, limitMode1, limitMode2, limitMode3)
        }
    }

    //升级
    internal fun sendPack() {
        logD("Start Pack Mode")
        // Start and stop both use mode command 1. Start posts no timeout, while stop sets
        // timeoutId 10 and posts a 500 ms timeout.
        sendModeCommand(1)
    }

    private fun sendStopPack() {
        logD("Stop Pack Mode")
        timeoutId = 10
        sendModeCommand(1, true)
    }

    internal fun sendStopTran() {
        logD("Stop UF Mode")
        sendModeCommand(-1)
    }

    //搜索，监控……
    //data会监听到
    internal fun sendTran() {
        logD("Keep UF Mode")
        sendModeCommand(0)
    }

    /**
     * Splits firmware into packets of at most 512 bytes. For example, 1300 bytes give 512, 512 and
     * 276; 1024 gives two full packets, and an empty array leaves firmwarePacks empty. Each packet is 8 +
     * len bytes: head, 0x50, packet index (not byte offset) high/low, len high/low, data, CRC
     * low/high.
     */
    internal fun setDatas(data: ByteArray) {
        // A remainder of zero means the last packet is full; 1024 bytes give count 2 and remainder
        // 0.
        val remainder = data.size % 512
        val count =
            if (remainder > 0) data.size / 512 + 1 else data.size / 512 // 总包数
        var blockIndex = 0
        var len: Int
        var result: Int
        var item: ByteArray
        firmwarePacks.clear()

        for (i in 0 until count) {
            // 如果是最后一包数据 len就为剩余字节长度  否则为512
            len = if (remainder > 0 && i == count - 1)
                remainder
            else 512

            item = ByteArray(8 + len)
            item[0] = if (Config.isCustomHead) Config.customHeadEsc else 0x01 // 头
            item[1] = 0x50 // 固定包序
            // The packet index takes two bytes, so indices above 65535 would wrap.
            item[2] = (i shr 8).toByte() // 高位偏移地址
            item[3] = (i and 0xff).toByte() // 低位偏移地址
            item[4] = (len shr 8).toByte() // 高位长度
            item[5] = (len and 0xff).toByte() // 低位长度
            // blockIndex advances by len after each copy, so packet i starts at data offset i *
            // 512.
            System.arraycopy(data, blockIndex, item, 6, len)
            // The CRC covers the six header bytes and the data, and it is appended low byte first.
            result = CRC16.MODBUS(item, 0, 6 + len)
            item[6 + len] = (result and 0x00FF).toByte()
            item[7 + len] = (result shr 8).toByte()
            firmwarePacks.add(item)
            blockIndex += len
        }
    }

    internal fun startIdle() {
        launch {
            startIdleTask()
        }
    }

    /**
     * Resets the per-connection state and stops scanning before asking the client to connect.
     * isConnected stays unchanged until the client reports CONNECTED through the listener.
     */
    fun connect(info: ConnectInfo, needServiceMileage: Boolean = false) {
        hasInfo = false
        isIdleBusy = false
        this.needServiceMileage = needServiceMileage
        escInfo = EscInfo()
        batInfo = BatInfo()
        nowMode = EventMode.DEFAULT
        stopScan()
        client.connect(info, needServiceMileage)
    }

    /**
     * Sets isConnected false at once, before the client reports DISCONNECTED, so sends made
     * meanwhile only log. removeCallbacksAndMessages(null) also covers waitRunnable.
     */
    fun disconnect() {
        mHandler.removeCallbacks(waitRunnable)
        mHandler.removeCallbacksAndMessages(null)
        isConnected = false
        client.disconnect()
    }

    /**
     * A new Job is built on every access, so each launch runs under its own job, and no single
     * cancel stops all tasks started here.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.IO

    fun getEscInfo() {
        launch { escInfoTask() }
    }

    /**
     * The busy flag and the mode are set before the launch, so a timeout during the save uses the
     * SET_PARAMETER retry and limit.
     */
    fun setAdvParams(data: AdvParams) {
        isIdleBusy = true
        nowMode = EventMode.SET_PARAMETER
        logD("Save params: $data")
        launch { setAdvParamsTask(data) }
    }

    /**
     * pos 0-10 依次对应 gearPosition … limitMode3
     */
    fun setBaseParams(pos: Int, value: Any) {
        // Works on a clone, so baseParams itself is not changed here. A value of the wrong type
        // throws ClassCastException, and a pos outside 0-10 resends the current values.
        val params = (baseParams.clone() as BaseParams).also {
            when(pos) {
                0 -> it.gearPosition = value as Int
                1 -> it.headLightSw = value as Boolean
                2 -> it.atmosphereLightSw = value as Boolean
                3 -> it.cruiseControlSw = value as Boolean
                4 -> it.bootMode = value as Boolean
                5 -> it.metricInchSw = value as Boolean
                6 -> it.lockSw = value as Boolean
                7 -> it.limitCruise = value as Int
                8 -> it.limitMode1 = value as Int
                9 -> it.limitMode2 = value as Int
                10 -> it.limitMode3 = value as Int
            }
        }
        // Packs the switches into one byte: the array is reversed so lockSw becomes the top bit
        // and gear bit 0 the lowest. For example, gear 2 with only the headlight on gives
        // "00000110", which is 6. Adding lock gives "10000110", which is 134 and becomes -122 as a
        // Byte.
        sendMonitor(
            BigInteger(
                intArrayOf(
                    params.gearPosition.getBit(0),
                    params.gearPosition.getBit(1),
                    if (params.headLightSw) 1 else 0,
                    if (params.atmosphereLightSw) 1 else 0,
                    if (params.cruiseControlSw) 1 else 0,
                    if (params.bootMode) 1 else 0,
                    if (params.metricInchSw) 1 else 0,
                    if (params.lockSw) 1 else 0
                ).reversedArray().joinToString(separator = "")
                , 2).toByte(), params.limitCruise, params.limitMode1, params.limitMode2, params.limitMode3
        )
    }

    /**
     * The reply is handled in parsingCmdBuf; with no reply within 400 ms, atTimeoutRunnable
     * reports success.
     */
    fun setBleName(name: String) {
        val cmd = "AT+NAME[$name]"
        sendDataByTimeout(
            true,
            cmd.toByteArray()
        )
    }

    fun setBlePwd(pwd: String) {
        val cmd = "AT+PWDM[$pwd]"
        sendDataByTimeout(
            true,
            cmd.toByteArray()
        )
    }

    /**
     * Only switches while disconnected, and returns true only when the client actually changes;
     * asking for the current mode returns false.
     */
    fun setClientMode(clientMode: ClientMode = ClientMode.Nordic): Boolean {
        if (!isConnected) {
            if (client is BleClient) {
                if (clientMode != ClientMode.Heaton) {
                    client = NordicBleClient.instance
                    client.setListener(listener)
                    return true
                }
            } else {
                if (clientMode != ClientMode.Nordic) {
                    client = BleClient.instance
                    client.setListener(listener)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Records the start time and removes the pending wait runnable before the upgrade task starts.
     */
    fun setFirmware(version: String) {
        startTime = System.currentTimeMillis()
        isIdleBusy = true
        mHandler.removeCallbacks(waitRunnable)
        launch {
            setFirmwareTask(version)
        }
    }

    fun startGetAdvParams() {
        launch { startGetAdvParamsTask() }
    }

    fun startScan() {
        client.scan(true)
    }

    fun stopGetAdvParams() {
        launch { stopGetAdvParamsTask() }
    }

    fun stopScan() {
        client.scan(false)
    }

    /**
     * Decodes 16 bytes and trims characters at or below space from both ends, which includes NUL
     * padding. For an all-blank buffer, start climbs to 16 while end stays at 15, so substring(16,
     * 16) yields an empty string.
     */
    internal fun parsingBatInfo() {
        var start = 0
        var end: Int
        var buffer = ByteArray(16)
        var flag = false

        // 电池信息
        System.arraycopy(batInfoBuf, 0, buffer, 0, buffer.size)
        var string = String(buffer)
        end = string.length - 1

        while (start <= end) {
            if (!flag) {
                // 确认开头位置
                if (string[start] > ' ') {
                    flag = true
                } else {
                    start++
                }
            } else {
                // 确认结尾位置
                if (string[end] <= ' ') {
                    end--
                } else {
                    break
                }
            }
        }
        // 截取首尾空格后的字符串
        batInfo.info = string.substring(start, end + 1)
    }

    /**
     * Each field is trimmed the same way as in parsingBatInfo, and a field that is all padding
     * becomes an empty string.
     */
    internal fun parsingEscInfo() {
        var start: Int
        var end: Int
        var flag: Boolean
        var buffer = ByteArray(16)

        // ESC型号
        start = 0
        flag = false
        System.arraycopy(escInfoBuf, 0, buffer, 0, buffer.size)
        var string = String(buffer)
        end = string.length - 1

        while (start <= end) {
            if (!flag) {
                // 确认开头位置
                if (string[start] > ' ') {
                    flag = true
                } else {
                    start++
                }
            } else {
                // 确认结尾位置
                if (string[end] <= ' ') {
                    end--
                } else {
                    break
                }
            }
        }
        // 截取首尾空格后的字符串
        escInfo.model = string.substring(start, end + 1)

        // ESC硬件版本
        start = 0
        flag = false
        System.arraycopy(escInfoBuf, 16, buffer, 0, buffer.size)
        string = String(buffer)
        end = string.length - 1

        while (start <= end) {
            if (!flag) {
                // 确认开头位置
                if (string[start] > ' ') {
                    flag = true
                } else {
                    start++
                }
            } else {
                // 确认结尾位置
                if (string[end] <= ' ') {
                    end--
                } else {
                    break
                }
            }
        }
        // 截取首尾空格后的字符串
        escInfo.hardware = string.substring(start, end + 1)

        // ESC bootloader版本
        start = 0
        flag = false
        System.arraycopy(escInfoBuf, 32, buffer, 0, buffer.size)
        string = String(buffer)
        end = string.length - 1

        while (start <= end) {
            if (!flag) {
                // 确认开头位置
                if (string[start] > ' ') {
                    flag = true
                } else {
                    start++
                }
            } else {
                // 确认结尾位置
                if (string[end] <= ' ') {
                    end--
                } else {
                    break
                }
            }
        }
        // 截取首尾空格后的字符串
        escInfo.boot = string.substring(start, end + 1)

        // ESC软件版本
        start = 0
        flag = false
        System.arraycopy(escInfoBuf, 48, buffer, 0, buffer.size)
        string = String(buffer)
        end = string.length - 1

        while (start <= end) {
            if (!flag) {
                // 确认开头位置
                if (string[start] > ' ') {
                    flag = true
                } else {
                    start++
                }
            } else {
                // 确认结尾位置
                if (string[end] <= ' ') {
                    end--
                } else {
                    break
                }
            }
        }
        // 截取首尾空格后的字符串
        escInfo.firmware = string.substring(start, end + 1)

        // ESC唯一识别码
        start = 0
        flag = false
        System.arraycopy(escInfoBuf, 64, buffer, 0, buffer.size)
        string = String(buffer)
        end = string.length - 1

        while (start <= end) {
            if (!flag) {
                // 确认开头位置
                if (string[start] > ' ') {
                    flag = true
                } else {
                    start++
                }
            } else {
                // 确认结尾位置
                if (string[end] <= ' ') {
                    end--
                } else {
                    break
                }
            }
        }
        // 截取首尾空格后的字符串
        escInfo.uniquecode = string.substring(start, end + 1)

        // The firmware lookup uses the trimmed hardware string, so the hardware field must be
        // parsed before this call.
        DBUtils.getFirmwareVersion(escInfo.hardware).let {
            Config.coreListener?.onFirmwareFound(it)
        }

        Config.coreListener?.onEscInfoChanged(escInfo)

        // The listeners are notified before the flags change. After that, the link leaves the busy
        // state, waits for commands and posts waitRunnable at once.
        hasInfo = true
        isIdleBusy = false
        nowMode = EventMode.WAIT_COMMAND
        mHandler.post(waitRunnable)
    }

    /**
     * The arguments are passed to sendCommandTask in the order value, address, which is the
     * reverse of this method's parameters.
     */
    internal fun sendCommand(address: Int, value: ByteArray) {
        launch {
            sendCommandTask(value, address)
        }
    }

    fun setBaseParams(
        gearPosition: Int? = null,
        headLightSw: Boolean? = null,
        atmosphereLightSw: Boolean? = null,
        cruiseControlSw: Boolean? = null,
        bootMode: Boolean? = null,
        metricInchSw: Boolean? = null,
        lockSw: Boolean? = null,
        limitCruise: Int? = null,
        limitMode1: Int? = null,
        limitMode2: Int? = null,
        limitMode3: Int? = null) {
        // A null argument keeps the current value, and the byte is packed exactly as in the
        // pos-based setBaseParams.
        val params = (baseParams.clone() as BaseParams).also {
            it.gearPosition = gearPosition ?: it.gearPosition
            it.headLightSw = headLightSw ?: it.headLightSw
            it.atmosphereLightSw = atmosphereLightSw ?: it.atmosphereLightSw
            it.cruiseControlSw = cruiseControlSw ?: it.cruiseControlSw
            it.bootMode = bootMode ?: it.bootMode
            it.metricInchSw = metricInchSw ?: it.metricInchSw
            it.lockSw = lockSw ?: it.lockSw
            it.limitCruise = limitCruise ?: it.limitCruise
            it.limitMode1 = limitMode1 ?: it.limitMode1
            it.limitMode2 = limitMode2 ?: it.limitMode2
            it.limitMode3 = limitMode3 ?: it.limitMode3
        }
        sendMonitor(
            BigInteger(
                intArrayOf(
                    params.gearPosition.getBit(0),
                    params.gearPosition.getBit(1),
                    if (params.headLightSw) 1 else 0,
                    if (params.atmosphereLightSw) 1 else 0,
                    if (params.cruiseControlSw) 1 else 0,
                    if (params.bootMode) 1 else 0,
                    if (params.metricInchSw) 1 else 0,
                    if (params.lockSw) 1 else 0
                ).reversedArray().joinToString(separator = "")
                , 2).toByte(), params.limitCruise, params.limitMode1, params.limitMode2, params.limitMode3
        )
    }
}
