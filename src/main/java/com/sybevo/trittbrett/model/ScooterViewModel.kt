/*
 * Keeps one shared, mutable snapshot of a vehicle's telemetry and settings, fills it from the
 * library's Monitor and BaseParams objects, and builds or parses checksummed byte frames. The
 * setters for speed, capacity, batteryVoltage and modelNumber derive extra state as a side effect:
 * peaks, minimums, start values, averages and model details. Assigning through these setters keeps
 * those figures in step. resetTrack and storeTrack bracket one recorded track by first saving
 * counters and then subtracting them. updateTrip merges the current session with a previously
 * stored TripService.
 */
package com.sybevo.trittbrett.model

import android.graphics.Color
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import com.sybevo.trittbrett.util.Constants
import com.sybevo.trittbrett.util.checkSum
import com.sybevo.trittbrett.util.decodeHex
import com.sybevo.trittbrett.util.toHexString
import com.sybevo.trittbrett.util.toString
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.Monitor
import java.util.Date

class ScooterViewModel : ViewModel() {

    val vehicleNumberLength:Int = 13

    /**
     * Command frames are written as spaced hex text, and the spaces are stripped once at
     * construction; generateData turns any of them into bytes. The three *CodeString prefixes
     * carry no checksum; the generate*Data methods append a four-character code and a checksum to
     * them.
     */
    val confirmString = "FF 55 01 00 55".replace(" ","")
    val ackString = "FF A5 01 00 A5".replace(" ","")
    val v2019TwistedCarString = "FF 55 02 08 39 35 32 37 30 31 32 33 FB".replace(" ","")
    val v2019ScooterString = "FF 55 02 08 39 35 32 37 37 38 39 30 0D".replace(" ","")
    val v2020ScooterString = "FF 55 02 08 38 32 35 36 38 37 31 38 0B".replace(" ","")
    val vehicleString = "FF 55 02".replace(" ","")
    val registeredString = "FF 55 05 01 01 5B".replace(" ","")
    val notRegisteredString = "FF 55 05 01 00 5A".replace(" ","")

    val controllableString = "FF 55 06 01 01 5C".replace(" ","")
    val notControllableString = "FF 55 06 01 00 5B".replace(" ","")
    val electricString = "FF 55 10 01 01 66".replace(" ","")
    val boostString = "FF 55 10 01 02 67".replace(" ","")
    val cyclingString = "FF 55 10 01 03 68".replace(" ","")

    val cruiseONString = "FF 55 1D 01 01 73".replace(" ","")
    val cruiseOFFString = "FF 55 1D 01 02 74".replace(" ","")
    val unlockString = "FF 55 17 01 01 6D".replace(" ","")
    val lockString = "FF 55 17 01 02 6E".replace(" ","")
    val unlockCodeString = "FF 55 17 05 01".replace(" ","")
    val lockCodeString = "FF 55 17 05 02".replace(" ","")
    val resetCodeString = "FF 55 17 05 00".replace(" ","")
    val metricString = "FF 55 18 01 01 6E".replace(" ","")
    val mileString = "FF 55 18 01 02 6F".replace(" ","")
    val autoStartString = "FF 55 1A 01 01 70".replace(" ","")
    val rgbString = "FF 55 19 01 02 70".replace(" ","")
    val footKickString = "FF 55 1A 01 02 71".replace(" ","")

    val voltage24String = "FF 55 1B 01 01 71".replace(" ","")
    val voltage36String = "FF 55 1B 01 02 72".replace(" ","")
    val voltage48String = "FF 55 1B 01 03 73".replace(" ","")
    val voltage60String = "FF 55 1B 01 04 74".replace(" ","")
    val wheel5String = "FF 55 1C 02 00 32 A4".replace(" ","")
    val wheel6p5String = "FF 55 1C 02 00 41 B3".replace(" ","")
    val wheel8p5String = "FF 55 1C 02 00 55 C7".replace(" ","")
    val inspectString = "FF 55 1E 02 00 00 74".replace(" ","")
    val gearD1String = "FF 55 1F 01 02 76".replace(" ","")
    val gearD2String = "FF 55 1F 01 03 77".replace(" ","")
    val sportOFFString = "FF 55 1F 01 ED 61".replace(" ","")
    val sportONString = "FF 55 1F 01 EE 62".replace(" ","")
    val headlightONString = "FF 55 24 01 01 7A".replace(" ","")
    val headlightOFFString = "FF 55 24 01 00 79".replace(" ","")

    val noErrorString = "0000"
    val throttleErrorString = "0001"
    val brakeErrorString = "0002"
    val hallErrorString = "0004"
    val hardwareErrorString = "0008"
    val batteryErrorString = "0010"
    val lowBatteryErrorString = "0020"

    var modelNumber: String = "NA"
    set(value) {
        field = value
        if (value == ModelNumber.paul.rawValue) {

            this.modelName = "PAUL"
            this.deviceType = Constants.DEV_HW_V1
            this.hwVersion = "TBT4126_V1.1"
        }
        else if (value == ModelNumber.kalleV2.rawValue) {

            this.modelName = "KALLE"
            this.deviceType = Constants.DEV_LEN_V2
            this.hwVersion = "TBT4243_v2.0"
        }
        else if (value == ModelNumber.emmaV2.rawValue) {

            this.modelName = "EMMA"
            this.deviceType = Constants.DEV_LEN_V2
            this.hwVersion = "TBT4245_v2.0"
        }
        else if (value == ModelNumber.kalleV1.rawValue) {

            this.modelName = "KALLE / EMMA"
            this.deviceType = Constants.DEV_LEN_V1
            this.hwVersion = "TBT4130_v1.0"
        }
        else {
            this.modelName = "NA"
            this.deviceType = Constants.DEV_HW_V1
            this.hwVersion = "NA"
        }
    }
    var modelName = "NA"
    var deviceType = Constants.DEV_LEN_V2
    var hwVersion = "NA"
    var fwVersion = "NA"
    var isRegistered = true
    var isControllable = true
    var isLockable = true
    var capacity: Int = 0
    set(value) {
        field = value
        // startCapacity takes the first positive reading and stays fixed until it is set back to 0
        // elsewhere. A reading of 0 never sets it.
        if (value > 0 && startCapacity == 0) {
            startCapacity = value
        }
    }
    var startCapacity: Int = 0
    var speed: Int = 0
    set(value) {
        // This block runs before field is assigned, so speed here still holds the previous
        // reading. Zero readings are kept out of both averages but still restart the timer below.
        if (value > 0) {
            speedAverage.update(value.toFloat())
            trackSpeedAverage.update(value.toFloat())
        }
        if (value > maxSpeed) {
            maxSpeed = value
        }

        // Acceleration is measured only when speed rises, using the milliseconds since the
        // previous assignment; e.g. a rise of 3600 over 1000 ms gives 3600/(3.6*1000) = 1 after
        // truncation.
        if (value - speed > 0) {
            val duration = Date().time - startDate.time
            if (duration > 0) {
                val acceleration = ((value - speed)/(3.6f*duration)).toInt()
                System.out.print("Acceleration: $acceleration m/s2")
                peakAcceleration = maxOf(acceleration, peakAcceleration)
            }
        }
        // The timer restarts on every assignment, so the next rise is timed against this reading,
        // not against the session start.
        startDate = Date()

        field = value
    }
    var maxSpeed: Int = 0
    var peakAcceleration = 0
    var mileage: Int = 0
    var todayMileage: Int = 0
    var remainingMileage: Int = 0
    var totalMileage: Int = 0
    var maxMileage: Int = 25000
    var batteryVoltage: Int = 0
        set(value) {
            field = value
            if (value > peakVoltage) {
                peakVoltage = value
            }
            // A minVoltage of 0 means no reading yet, so the first value always replaces it.
            if (value < minVoltage || minVoltage == 0) {
                minVoltage = value
            }
        }
    var peakVoltage: Int = 0
    var minVoltage: Int = 0
    var batteryCurrent: Int = 0
    var operationMode: OperationType = OperationType.electric
    var temperature: Int = 0
    var duration: Int = 0
    var driveTime : Int = 0
    var remainingTime: Int = 0
    var headlightStatus: HeadlightStatus = HeadlightStatus.off
    var cruiseStatus: CruiseStatus = CruiseStatus.off
    var color:Color = Color.valueOf(Color.WHITE)
    /**
     * Masks Color.WHITE to its low 24 bits and formats it as six hex digits, giving "#FFFFFF".
     */
    var lightRGB = String.format("#%06X", 0xFFFFFF and Color.WHITE)
    var lockStatus: LockStatus = LockStatus.unknown
    var codeStatus: CodeStatus = CodeStatus.unknown
    var unitType: UnitType = UnitType.metric
    var lightType: AmbientLightType = AmbientLightType.mono
    var startType: StartType = StartType.zero
    var voltage: VoltageType = VoltageType.V36
    var wheelDiameter: WheelDiameterType = WheelDiameterType.diam8p5
    var gear: GearType = GearType.D1
    var selfCheck = SelfCheck()
    val speedUnitString: String
        get() = if (unitType == UnitType.mile) "MPH" else "KM/H"
    val unitString: String
        get() = if (unitType == UnitType.mile) " mi" else " km"
    var startDate: Date = Date()
    var startLocation: LatLng? = null
    var track:Track = Track()
    var speedAverage:MovingAverage = MovingAverage()
    var trackSpeedAverage:MovingAverage = MovingAverage()
    var trip:TripService = TripService()

    companion object {
        // One instance is created on first access under a lock, so every caller on any thread
        // shares the same state.
        val shared: ScooterViewModel by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ScooterViewModel()
        }
    }

    fun updateModel(monitor: Monitor) {
        capacity = monitor.electricity
        // Readings are multiplied by 1000, or by 1609.344 in mile mode, and truncated to Int; e.g.
        // a metric speed of 12.5 becomes 12500. unitType is whatever updateModel(BaseParams) last
        // set, so the factor follows the settings that arrived earlier. Assigning capacity, speed
        // and batteryVoltage here runs their setters, which update peaks and averages.
        speed = if (unitType == UnitType.metric) (monitor.speed * 1000).toInt() else (monitor.speed * 1609.344f).toInt()
        mileage = if (unitType == UnitType.metric) (monitor.mileage * 1000.0).toInt() else (monitor.mileage * 1609.344f).toInt()
        totalMileage = if (unitType == UnitType.metric) (monitor.totalMileage * 1000).toInt() else (monitor.totalMileage * 1609.3440055847168).toInt()
        temperature = monitor.escTemperature
        batteryVoltage = (monitor.voltage * 1000).toInt()
        batteryCurrent = (monitor.current * 1000).toInt()
    }

    fun updateModel(baseParams: BaseParams) {
        // Each flag maps to a two-state enum. Note the mapping direction: a true lockSw means
        // unlock, a true metricInchSw selects miles, and a true bootMode selects StartType.zero.
        lockStatus = if (baseParams.lockSw) LockStatus.unlock else LockStatus.lock
        unitType = if (baseParams.metricInchSw) UnitType.mile else UnitType.metric
        gear = if (baseParams.gearPosition == 0) GearType.D1 else GearType.D2
        startType = if (baseParams.bootMode) StartType.zero else StartType.nonZero
        headlightStatus = if (baseParams.headLightSw) HeadlightStatus.on else HeadlightStatus.off
        cruiseStatus = if (baseParams.cruiseControlSw) CruiseStatus.on else CruiseStatus.off
    }

    fun resetTrack() {
        // Stores the current running counters (mileage, driveTime) and capacity in the new track
        // as a baseline. storeTrack later replaces them with differences, so resetTrack must run
        // first for the result to mean anything.
        trackSpeedAverage = MovingAverage()
        track = Track()
        val date = Date()
        track.date = date
        track.dateString = date.toString(Constants.DATE_FORMAT)
        track.mileage = mileage
        track.driveTime = driveTime
        track.coordinates = ArrayList()
        track.photos = ArrayList()
        track.startCapacity = capacity
    }

    fun storeTrack() {
        // Turns the baseline into a delta clamped at zero; e.g. a reset at mileage 5000 and a
        // store at 7300 gives 2300, while a counter that dropped in between gives 0. A second call
        // without a reset would subtract the stored delta instead of the baseline.
        val trackMileage = track.mileage?:0
        track.mileage = maxOf(mileage - trackMileage, 0)
        val trackTime = track.driveTime?:0
        track.driveTime = maxOf(driveTime - trackTime, 0)
        // trackSpeedAverage is renewed by resetTrack and fed only positive readings by the speed
        // setter.
        track.averageSpeed = trackSpeedAverage.mean.toInt()
        track.endCapacity = capacity
    }

    fun resetTrip() {
        trip = TripService()
        trip.dateString = Date().toString(Constants.SHORT_INV_DATE_FORMAT)
    }

    fun updateTrip(tripService: TripService?):TripService {
        // Merges this session's values with a previously stored trip, which is null when there is
        // none. It writes into the shared trip object and returns that same object rather than a
        // new one.
        val tripId = tripService?.tripId
        if (tripId != null) {
            trip.tripId = tripId
        }
        trip.mileage = mileage + (tripService?.mileage?:0)
        trip.totalMileage = totalMileage
        trip.duration = duration + (tripService?.duration?:0)
        trip.tripTime = driveTime + (tripService?.tripTime?:0)
        // duration is raised to at least tripTime.
        trip.duration = maxOf(trip.duration?:0, trip.tripTime?:0)

        val tripTime = trip.tripTime
        if (tripTime != null && tripTime > 0) {
            val mileage = trip.mileage?:0
            // e.g. mileage 3000 over tripTime 15 gives 3000*60/15 = 12000. When tripTime is null
            // or 0, averageSpeed keeps its earlier value.
            trip.averageSpeed = (mileage.toFloat() * 60.0 / tripTime.toFloat()).toInt()
        }
        trip.peakAcceleration = maxOf(peakAcceleration, tripService?.peakAcceleration?:0)

        val serviceStartCapacity = tripService?.startCapacity
        // The larger of the stored and the current start capacity is kept. A null stored value
        // falls back to startCapacity.
        if (serviceStartCapacity != null && serviceStartCapacity > startCapacity) {
            trip.startCapacity = serviceStartCapacity
        }
        else {
            trip.startCapacity = startCapacity
        }
        trip.endCapacity = capacity

        trip.peakVoltage = maxOf(peakVoltage, tripService?.peakVoltage?:0)

        val minServiceVoltage = tripService?.minVoltage
        // Zero counts as no reading on both sides, so a minimum is taken only when both values are
        // positive; otherwise the positive one, or the session's value, is used.
        if (minServiceVoltage != null && minServiceVoltage > 0) {
            trip.minVoltage = if (minVoltage > 0) minOf(minVoltage, minServiceVoltage) else minServiceVoltage
        }
        else {
            trip.minVoltage = minVoltage
        }

        val sessionCount = tripService?.sessionCount?:0
        // Each call counts as one more session, so the count starts at 1 when no trip was stored.
        trip.sessionCount = sessionCount + 1

        val latitude = tripService?.startLatitude
        val longitude = tripService?.startLongitude
        // A stored start position wins. Otherwise startLocation is used, and both coordinates stay
        // null if it is unset.
        if (latitude != null && longitude != null) {
            trip.startLatitude = latitude
            trip.startLongitude = longitude
        }
        else {
            trip.startLatitude = startLocation?.latitude
            trip.startLongitude = startLocation?.longitude
        }

        return trip
    }

    fun parseData(bytes:ByteArray):RxData {
        val data = RxData()
        // The frame needs more than four bytes and a matching trailing checksum; otherwise an
        // RxData with default fields is returned. Byte 2 becomes the command type as "0x" plus its
        // hex digits.
        if (bytes.size > 4 && isDataValid(bytes)) {
            val commandType = byteArrayOf(bytes[2]).toHexString()

            data.isValid = true
            data.commandType = CommandType("0x" + commandType)
            // Byte 3 is compared as a signed Kotlin Byte, so a value of 0, or any value from 0x80
            // up, returns a valid frame with no payload.
            if (bytes[3] <= 0) {
                return data
            }

            // The payload is everything from index 4 up to, but not including, the checksum byte;
            // e.g. a 6-byte frame yields one payload byte. The byte-3 value is not used to size
            // it.
            data.payload = bytes.copyOfRange(4, bytes.size-1)
        }
        return data
    }

    fun generateUnlockData(code: String): ByteArray? {
        // The length check counts characters, and toByteArray encodes as UTF-8. A four-digit ASCII
        // code therefore adds four bytes after the five-byte prefix, and the frame ends with a
        // checksum over those nine bytes.
        if (code.length != 4) {
            return null
        }
        val codeData = code.toByteArray()
        if (codeData != null) {
            val dataBytes =  unlockCodeString.decodeHex()
            if (dataBytes != null) {
                val fullChunk = dataBytes + codeData
                val checkSum = fullChunk.checkSum()

                return fullChunk+checkSum
            }
        }
        return null
    }

    fun generateLockData(code: String): ByteArray? {
        // Uses the same layout as generateUnlockData; only the prefix differs.
        if (code.length != 4) {
            return null
        }
        val codeData = code.toByteArray()
        if (codeData != null) {
            val dataBytes =  lockCodeString.decodeHex()
            if (dataBytes != null) {
                val fullChunk = dataBytes + codeData
                val checkSum = fullChunk.checkSum()
                return fullChunk+checkSum
            }
        }
        return null
    }

    fun generateResetData(code: String): ByteArray? {
        // Uses the same layout as generateUnlockData, with the reset prefix.
        if (code.length != 4) {
            return null
        }
        val codeData = code.toByteArray()
        if (codeData != null) {
            val dataBytes =  resetCodeString.decodeHex()
            if (dataBytes != null) {
                val fullChunk = dataBytes + codeData
                val checkSum = fullChunk.checkSum()
                return fullChunk+checkSum
            }
        }
        return null
    }

    fun generateData(hexString: String): ByteArray? {
        // Converts any of the stripped hex constants above into raw bytes through the util
        // decodeHex.
        return hexString.decodeHex()
    }

    // The last byte is the checksum of all preceding bytes
    fun isDataValid(bytes: ByteArray): Boolean {
        // bytes must not be empty, because the last index is read directly; parseData ensures this
        // by checking the size first.
        return bytes[bytes.size - 1] == bytes.dropLast(1).toByteArray().checkSum()
    }
}
