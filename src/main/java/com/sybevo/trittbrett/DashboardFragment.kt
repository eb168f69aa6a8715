/*
 * Runs the start screen for two kinds of scooter: for a LEN scooter it opens the GATT link itself,
 * decodes notification frames into the shared ScooterViewModel and writes hex command frames; for
 * a ZYD scooter it takes Core's monitor and parameter data from the activity and sends changes
 * through Core.instance.setBaseParams. Control paths end in updateView, which redraws the readings
 * from the model and starts or stops the looping motor sound. It also records a GPS track with
 * photos on the map, plays horns, stores each session into the trip of its day and syncs the
 * registration through MainActivity and NetworkManager.
 */
package com.sybevo.trittbrett

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.SharedPreferences
import android.location.LocationListener
import android.location.LocationManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlayOptions
import com.sybevo.trittbrett.adapter.PopupListAdapter
import com.sybevo.trittbrett.databinding.DashboardFragmentBinding
import com.sybevo.trittbrett.model.BatteryType
import com.sybevo.trittbrett.model.CommandType
import com.sybevo.trittbrett.model.Device
import com.sybevo.trittbrett.model.DistanceType
import com.sybevo.trittbrett.model.EnergyType
import com.sybevo.trittbrett.model.GearType
import com.sybevo.trittbrett.model.HeadlightStatus
import com.sybevo.trittbrett.model.Item
import com.sybevo.trittbrett.model.LockStatus
import com.sybevo.trittbrett.model.Photo
import com.sybevo.trittbrett.model.Registration
import com.sybevo.trittbrett.model.RegistrationService
import com.sybevo.trittbrett.model.ScooterViewModel
import com.sybevo.trittbrett.model.SelfCheck
import com.sybevo.trittbrett.model.StartType
import com.sybevo.trittbrett.model.TripService
import com.sybevo.trittbrett.model.UnitType
import com.sybevo.trittbrett.model.ZYDViewModel
import com.sybevo.trittbrett.network.BleManager
import com.sybevo.trittbrett.network.NetworkManager
import com.sybevo.trittbrett.util.Constants
import com.sybevo.trittbrett.util.TransferService
import com.sybevo.trittbrett.util.decodeHex
import com.sybevo.trittbrett.util.getDurationString
import com.sybevo.trittbrett.util.toHexString
import com.torveren.library.Core
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.Monitor
import java.util.Timer
import java.util.UUID
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

/**
 * The start screen. It drives a LEN scooter (BleManager.selectedDevice) over GATT itself and shows
 * what Core reports of a ZYD scooter through MainActivity.DashboardInterface.
 */
class DashboardFragment : Fragment(), MainActivity.DashboardInterface, OnMapReadyCallback {

    /**
     * Opened in onCreate; holds the audio, volume and horn choices, the registration fields and
     * the sync and alert flags this screen reads and writes.
     */
    internal lateinit var sharedPref: SharedPreferences
    private var _binding: DashboardFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; updateView and onLowMemory read _binding
     * instead, so they can run while the view is gone.
     */
    private val binding get() = _binding!!
    /**
     * The container the view was inflated into; showCode replaces its content with the code screen
     * and does nothing while it is null.
     */
    private var mContainer: ViewGroup? = null
    /**
     * Null when the fragment is detached or hosted by another activity, so every activity call
     * here goes through ?.
     */
    internal val mActivity: MainActivity? get() = activity as? MainActivity

    /**
     * Shared instances, so values written here outlive this fragment and are the same objects
     * other code reads.
     */
    val scooterModel = ScooterViewModel.shared
    private val zydViewModel = ZYDViewModel.shared
    /**
     * GATT callbacks, ZYD callbacks and deferred popups are posted here so that state and views
     * change on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /** The LEN scooter and its link; writeCharacteristic is set once notifications are on. */
    var device: Device? = null
    /**
     * send drops frames while this is null; closeGatt clears it.
     */
    var writeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * The open LEN link; closeGatt uses its null state so it acts only once per link.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Repeats the confirm frame while connected; replaced in didConnect and cancelled in
     * closeGatt.
     */
    private var writeTimer: Timer? = null
    /**
     * Kept so a connect, a failure or a disconnect of either kind of scooter can dismiss the
     * connecting popup.
     */
    private var connectPopup: PopupWindow? = null

    /**
     * Which recorded horn each horn button plays; null means no horn is assigned to that button.
     */
    var centerHornFileName: String? = null
    var leftHornFileName: String? = null
    var rightHornFileName: String? = null
    /**
     * Looked up in MOTOR_SOUNDS; null or a name missing from the map means no motor sound.
     */
    var audioFileName: String? = null
    /**
     * Kept in percent; players receive volume / 100, so 60 becomes 0.6 on each channel.
     */
    private var volume = 100f
    private var mediaPlayer: MediaPlayer? = null
    private var motorPlayer: MediaPlayer? = null
    /**
     * The raw resource the motor player is playing, or null; updateMotorSound compares against it
     * so the player is rebuilt only when the wanted sound changes.
     */
    private var motorSound: Int? = null

    /**
     * Which reading each of the three value buttons shows; changed through the list popups and not
     * stored.
     */
    private var batteryType = BatteryType.capacity
    private var distanceType = DistanceType.mileage
    private var energyType = EnergyType.driveTime
    /** Mileage of the trips stored earlier today, added to the session's for "Trip Today". */
    private var tripMileage = 0
    /**
     * Set when an inspection reply arrives and cleared when its popup is shown, so a reply that
     * came while the view was away is shown from onResume.
     */
    private var selfCheckPending = false

    /**
     * True between startRecording and stopRecording; gates photos and enables the camera button.
     */
    private var isRecording = false
    /**
     * The latest fix of the current recording, null until the first one arrives, so a photo taken
     * before it gets a null coordinate.
     */
    private var lastLocation: LatLng? = null
    private var map: GoogleMap? = null
    /**
     * The map line of the recorded track; null before onMapReady and after onDestroyView, so line
     * updates are skipped then.
     */
    private var route: Polyline? = null

    /**
     * Each fix extends the model's track, sets the start location on the first fix, redraws the
     * whole line from the track's point list and centres the map on the fix at zoom 15.
     */
    private val locationListener = LocationListener { location ->
        val coordinate = LatLng(location.latitude, location.longitude)
        lastLocation = coordinate
        if (scooterModel.startLocation == null) scooterModel.startLocation = coordinate
        scooterModel.track.coordinates.add(coordinate)
        route?.points = scooterModel.track.coordinates
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 15f))
    }

    /** A photo taken while recording is stored with the last GPS point and added to the track. */
    private val takePhoto = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null && isRecording) {
            // The bitmap is saved under the photo's id, which ties the saved image to the Photo
            // added to the track.
            val photo = Photo(coordinate = lastLocation)
            mActivity?.savePhoto(bitmap, photo.photoId)
            scooterModel.track.photos.add(photo)
        }
    }

    /**
     * A real stack calls these on a binder thread, so each one hands its work to the main looper.
     */
    private val gattCallback = object : BluetoothGattCallback() {
        // STATE_CONNECTED leads through service discovery and the descriptor write to didConnect;
        // a disconnect by either side ends in closeGatt. The status argument is not looked at.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            handler.post {
                if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices()
                else if (newState == BluetoothProfile.STATE_DISCONNECTED) closeGatt()
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            handler.post {
                // A device without the LEN service stays connected but never reaches didConnect.
                val service = gatt.getService(TransferService.LEN_SERVICE_UUID) ?: return@post
                // Prints the UUIDs of the service's characteristics to standard output.
                print("Characteristics: " + service.characteristics.joinToString(transform = CharacteristicUuidFormatter))
                val readCharacteristic = service.getCharacteristic(TransferService.LEN_READ_CHAR_UUID)
                writeCharacteristic = service.getCharacteristic(TransferService.LEN_WRITE_CHAR_UUID)
                // Notifications need both the local flag and the CCCD write on the device;
                // completion of that write is what triggers didConnect.
                gatt.setCharacteristicNotification(readCharacteristic, true)
                val descriptor = readCharacteristic.getDescriptor(CCCD_UUID)
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(descriptor)
            }
        }

        // Any descriptor write completion, whatever its status, counts as the link being ready.
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            handler.post { didConnect(gatt) }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Notifications without a value are dropped; only the bytes are handed to the main
            // thread.
            val bytes = characteristic.value ?: return
            handler.post { didReceive(bytes) }
        }
    }

    /**
     * Opens preferences, registers as the activity's dashboard interface, queues the registration
     * sync and opens the GATT link if a device is waiting to connect.
     */
    @OptIn(ExperimentalSerializationApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPref = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        // From here the activity forwards ZYD, settings and registration events to this fragment.
        mActivity?.setDashboardInterface(this)
        // After the activity's own start, which opens its preferences and folders.
        handler.post {
            mActivity?.updateRegistration()
            // Once the user exists, the vehicle's record on the server is to carry the user's id.
            sharedPref.getString("vehicleNumber", null)?.let { vehicleNumber ->
                mActivity?.checkVehicleRegistration(vehicleNumber) { isFound ->
                    if (isFound && !sharedPref.getBoolean("isVehicleSync", false)) registerVehicle(vehicleNumber)
                }
            }
        }

        // Restored so the motor sound and playback volume match the last session.
        audioFileName = sharedPref.getString("audioFileName", null)
        volume = sharedPref.getFloat("volume", volume)

        // ScanFragment sets the device and isConnecting before it opens this screen.
        val selectedDevice = BleManager.selectedDevice
        if (BleManager.isConnecting && selectedDevice != null) {
            device = selectedDevice
            // autoConnect is false, so the stack tries a direct connection; its progress arrives
            // in gattCallback.
            gatt = selectedDevice.btDevice.connectGatt(requireContext(), false, gattCallback)
            selectedDevice.gatt = gatt
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mContainer = container
        _binding = DashboardFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The recorder may have renamed or deleted a horn since the last view.
        centerHornFileName = sharedPref.getString("centerHornFileName", null)
        leftHornFileName = sharedPref.getString("leftHornFileName", null)
        rightHornFileName = sharedPref.getString("rightHornFileName", null)

        // MapView needs its lifecycle forwarded: onCreate here, onResume, onPause, onDestroy and
        // onLowMemory below.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.getMapAsync(this)

        // With either kind of scooter linked the button offers to disconnect; otherwise it opens
        // the scan screen.
        binding.bikeButton.setOnClickListener {
            if (isConnected() || isConnectedZYD()) showDisconnectAlert()
            else findNavController().navigate(DashboardFragmentDirections.actionDashboardFragmentToScanFragment())
        }
        binding.infoButton.setOnClickListener {
            findNavController().navigate(DashboardFragmentDirections.actionDashboardFragmentToInfoFragment())
        }
        binding.settingsButton.setOnClickListener {
            findNavController().navigate(DashboardFragmentDirections.actionDashboardFragmentToSettingsFragment())
        }
        binding.trackListButton.setOnClickListener {
            findNavController().navigate(DashboardFragmentDirections.actionDashboardFragmentToTrackFragment())
        }
        binding.batteryButton.setOnClickListener { anchorView ->
            val list = BatteryType.values().map { Item(it.rawValue, null, it == batteryType) }.toMutableList()
            showListPopup(anchorView, anchorView.width, list) {
                BatteryPopupItemClickListener(list, BatteryType.capacity.rawValue, this,
                    BatteryType.voltage.rawValue, BatteryType.current.rawValue, it)
            }
        }
        binding.distanceButton.setOnClickListener { anchorView ->
            val list = DistanceType.values().map { Item(it.rawValue, null, it == distanceType) }.toMutableList()
            showListPopup(anchorView, anchorView.width, list) {
                DistancePopupItemClickListener(list, DistanceType.mileage.rawValue, this, DistanceType.todayMileage.rawValue,
                    DistanceType.remainingMileage.rawValue, DistanceType.totalMileage.rawValue, it)
            }
        }
        binding.energyButton.setOnClickListener { anchorView ->
            val list = EnergyType.values().map { Item(it.rawValue, null, it == energyType) }.toMutableList()
            showListPopup(anchorView, anchorView.width, list) {
                EnergyPopupItemClickListener(list, EnergyType.driveTime.rawValue, this,
                    EnergyType.remainingTime.rawValue, EnergyType.temperature.rawValue, it)
            }
        }
        binding.lockButton.setOnClickListener { showCode() }
        binding.headlightButton.setOnClickListener {
            // A tap toggles: off requests on, any other status requests off. A LEN scooter gets a
            // hex frame, a ZYD scooter a parameter set, and with no link nothing is sent.
            // headlightStatus is not set here; it changes when the scooter's data updates the
            // model.
            val on = scooterModel.headlightStatus == HeadlightStatus.off
            if (isConnected()) send(if (on) scooterModel.headlightONString else scooterModel.headlightOFFString)
            else if (isConnectedZYD()) Core.instance.setBaseParams(headLightSw = on)
        }
        binding.gearButton.setOnClickListener {
            // True in D1, so the tap asks for D2; from any other gear it asks for D1. For ZYD,
            // gearPosition 1 stands for D2 and 0 for D1.
            val d2 = scooterModel.gear == GearType.D1
            if (isConnected()) send(if (d2) scooterModel.gearD2String else scooterModel.gearD1String)
            else if (isConnectedZYD()) Core.instance.setBaseParams(gearPosition = if (d2) 1 else 0)
        }
        // A tap plays the horn assigned to the button, a long tap assigns one.
        listOf(binding.centerHornButton, binding.leftHornButton, binding.rightHornButton).forEach { button ->
            button.setOnClickListener { hornFileName(it)?.let { name -> playHorn(name) } }
            // Returning true consumes the long tap, so no click follows it.
            button.setOnLongClickListener { showHornPopup(it); true }
        }
        binding.volumeButton.setOnClickListener { anchorView ->
            val popUp = VolumePopUp()
            popUp.callback = { value ->
                volume = value
                sharedPref.edit().putFloat("volume", value).apply()
                mediaPlayer?.setVolume(volume / 100, volume / 100)
                motorPlayer?.setVolume(volume / 100, volume / 100)
            }
            popUp.show(anchorView, volume, audioFileName)
        }
        binding.recordButton.setOnClickListener { if (isRecording) stopRecording() else startRecording() }
        binding.cameraButton.setOnClickListener {
            // Photos are taken only during a recording and with camera permission; otherwise the
            // tap is ignored.
            if (isRecording && mActivity?.isCameraGranted() == true) takePhoto.launch(null)
        }
        binding.trackButton.setOnClickListener { binding.trackView.isVisible = !binding.trackView.isVisible }
        binding.gaugeButton.setOnClickListener {
            binding.needleImageView.isVisible = !binding.needleImageView.isVisible
            // The cockpit image follows the needle, so both show or hide together.
            binding.cockpitImageView.isVisible = binding.needleImageView.isVisible
        }

        // Draws the current model values at once, e.g. when returning to this screen while a link
        // stands.
        updateView()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
        // Back from a firmware update the SDK is to monitor again, as the settings do it.
        if (zydViewModel.isConnected && zydViewModel.comStatus != ZYDViewModel.ComStatus.Monitor) {
            Core.instance.stopGetAdvParams()
        }
        // Popups need the view attached to its window, which it is only after this pass.
        handler.post {
            showConnectAlert()
            showSelfCheck()
            showNewsletterAlert()
        }
    }

    override fun onPause() {
        binding.mapView.onPause()
        super.onPause()
    }

    /**
     * map and route are dropped with the view so later fixes do not draw into the destroyed
     * MapView; with _binding null, updateView only updates the motor sound.
     */
    override fun onDestroyView() {
        binding.mapView.onDestroy()
        super.onDestroyView()
        map = null
        route = null
        _binding = null
    }

    /**
     * The motor sound can outlive the view, so its player is released with the fragment.
     */
    override fun onDestroy() {
        motorPlayer?.release()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        _binding?.mapView?.onLowMemory()
    }

    /**
     * Both link flags live on BleManager, not on this fragment.
     */
    fun isConnected(): Boolean = BleManager.isConnected

    fun isConnectedZYD(): Boolean = BleManager.isConnectedZYD

    /**
     * With no open gatt nothing is written.
     */
    fun writeCharacteristicValue(characteristic: BluetoothGattCharacteristic, bytes: ByteArray) {
        characteristic.value = bytes
        gatt?.writeCharacteristic(characteristic)
    }

    /**
     * Turns a command hex string from the model into bytes with decodeHex; dropped while the write
     * characteristic is not known.
     */
    private fun send(hexString: String) {
        writeCharacteristic?.let { writeCharacteristicValue(it, hexString.decodeHex()) }
    }

    /**
     * Called by the popup listeners; the choice lasts as long as this fragment.
     */
    fun setBatteryType(type: BatteryType) {
        batteryType = type
        updateView()
    }

    fun setDistanceType(type: DistanceType) {
        distanceType = type
        updateView()
    }

    fun setEnergyType(type: EnergyType) {
        energyType = type
        updateView()
    }

    /**
     * Looks the name up among the activity's recorded horns; an unknown name or a missing file
     * returns before the current player is released, so a playing horn goes on. Otherwise the old
     * player is released first, so only one horn sounds at a time.
     */
    fun playHorn(fileName: String) {
        val activity = mActivity ?: return
        val horn = activity.loadHorns().firstOrNull { it.fileName == fileName } ?: return
        val uri = activity.getHornUri(horn.fileName, horn.fileExtension) ?: return
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(activity, uri)?.apply {
            setVolume(volume / 100, volume / 100)
            start()
        }
    }

    /**
     * Any view other than the center and left buttons maps to the right horn.
     */
    private fun hornFileName(button: View): String? = when (button.id) {
        R.id.center_horn_button -> centerHornFileName
        R.id.left_horn_button -> leftHornFileName
        else -> rightHornFileName
    }

    /**
     * Notifications are on: the link stands. confirmString goes first, and the timer repeats it
     * every second while connected to keep the link.
     */
    private fun didConnect(gatt: BluetoothGatt) {
        // The flags are set first, so updateView and the click handlers see the link as up.
        BleManager.isConnected = true
        BleManager.isConnecting = false
        connectPopup?.dismiss()
        // A LEN scooter locks with frames built from the code; a ZYD controller has a lock switch.
        scooterModel.isLockable = true
        // startTrip resets the session and loads today's stored mileage before any reply updates
        // the model.
        startTrip()
        send(scooterModel.confirmString)
        // An earlier timer is cancelled so a reconnect never leaves two timers writing.
        writeTimer?.cancel()
        writeTimer = Timer()
        // The task runs on the Timer's own thread, first after one second and then every second.
        writeTimer?.schedule(GattWriteTask(gatt, this, scooterModel.confirmString.decodeHex()), 1000, 1000)
        updateView()
    }

    /** Ends the LEN link, whether the app or the scooter closed it. */
    private fun closeGatt() {
        // Returns at once with no open link, so the disconnect callback that follows disconnect()
        // does not close or store a second time.
        val gatt = gatt ?: return
        // Cleared before anything else so a re-entry returns early.
        this.gatt = null
        writeTimer?.cancel()
        writeCharacteristic = null
        gatt.close()
        // A trip is stored only if the link had fully come up; a connect that never finished
        // stores nothing.
        if (BleManager.isConnected) storeTrip()
        BleManager.isConnected = false
        BleManager.isConnecting = false
        BleManager.selectedDevice = null
        device = null
        connectPopup?.dismiss()
        updateView()
    }

    /**
     * With a LEN link the app disconnects and closes at once rather than waiting for the callback;
     * otherwise the ZYD link is ended through Core.
     */
    private fun disconnect() {
        BleManager.isConnecting = false
        if (gatt != null) {
            gatt?.disconnect()
            closeGatt()
        } else Core.instance.disconnect()
    }

    /**
     * Payloads are big-endian unsigned numbers in the model's units; on/off settings are one byte,
     * version and vehicle number ASCII.
     */
    private fun didReceive(bytes: ByteArray) {
        // Frames that parseData marks invalid, or that carry no payload, are ignored and cause no
        // redraw.
        val data = scooterModel.parseData(bytes)
        val payload = data.payload
        if (!data.isValid || payload == null) return
        // Big-endian fold with each byte masked, so 0xFF adds 255, not -1: payload 0x01 0x2C gives
        // (1 shl 8) or 0x2C = 300. With more than four bytes the earlier bytes are shifted out of
        // the Int and only the last four count.
        val value = payload.fold(0) { acc, byte -> (acc shl 8) or (byte.toInt() and 0xFF) }
        when (data.commandType) {
            CommandType.version -> {
                scooterModel.fwVersion = String(payload, Charsets.US_ASCII)
                sharedPref.edit().putString("fwVersion", scooterModel.fwVersion).apply()
            }
            CommandType.vehicleNumber -> {
                scooterModel.modelNumber = String(payload, Charsets.US_ASCII)
                // Stores the model's deviceType and hwVersion, read after modelNumber has been
                // set.
                sharedPref.edit().putString("deviceType", scooterModel.deviceType).putString("hwVersion", scooterModel.hwVersion).apply()
            }
            CommandType.register -> scooterModel.isRegistered = value == 1
            CommandType.control -> scooterModel.isControllable = value == 1
            CommandType.speed -> scooterModel.speed = value
            CommandType.mileage -> scooterModel.mileage = value
            CommandType.totalMileage -> scooterModel.totalMileage = value
            CommandType.battery -> scooterModel.capacity = value
            CommandType.batteryVoltage -> scooterModel.batteryVoltage = value
            CommandType.temperature -> scooterModel.temperature = value
            CommandType.remainingMileage -> scooterModel.remainingMileage = value
            CommandType.driveTime -> scooterModel.driveTime = value
            // Only 1 and 2 are known codes; any other value shows as unknown, with the lock button
            // unselected.
            CommandType.lock -> scooterModel.lockStatus = when (value) {
                1 -> LockStatus.unlock
                2 -> LockStatus.lock
                else -> LockStatus.unknown
            }
            // Only 2 means miles; every other value, 0 included, means metric. The start mode
            // follows the same rule, with 2 meaning non-zero start.
            CommandType.unit -> scooterModel.unitType = if (value == 2) UnitType.mile else UnitType.metric
            CommandType.start -> scooterModel.startType = if (value == 2) StartType.nonZero else StartType.zero
            // Values other than 2 and 3 leave the gear as it was.
            CommandType.gear -> when (value) {
                2 -> scooterModel.gear = GearType.D1
                3 -> scooterModel.gear = GearType.D2
            }
            CommandType.headlight -> scooterModel.headlightStatus = if (value == 1) HeadlightStatus.on else HeadlightStatus.off
            CommandType.inspection -> {
                // Each error string is a hex mask tested against the whole payload value: mask
                // "04" is 4, and a value of 0x06 has that bit set, so that error is reported.
                fun hasError(errorString: String) = (value and errorString.toInt(16)) != 0
                scooterModel.selfCheck = SelfCheck(
                    errorString = payload.toHexString(),
                    hasThrottleError = hasError(scooterModel.throttleErrorString),
                    hasBrakeError = hasError(scooterModel.brakeErrorString),
                    hasHallError = hasError(scooterModel.hallErrorString),
                    hasHardwareError = hasError(scooterModel.hardwareErrorString),
                    hasBatteryError = hasError(scooterModel.batteryErrorString),
                    hasLowEnergyError = hasError(scooterModel.lowBatteryErrorString)
                )
                // Lets onResume show a reply that came while the view was away; showSelfCheck
                // clears the flag.
                selfCheckPending = true
                showSelfCheck()
            }
            else -> {}
        }
        // Runs for every valid frame, including command types not handled above.
        updateView()
    }

    @OptIn(ExperimentalSerializationApi::class)
    private fun startTrip() {
        // Resets the session trip and speed; tripMileage is the mileage already stored for the
        // trip's date, or 0 when there is no date, no activity or no stored trip.
        scooterModel.resetTrip()
        scooterModel.speed = 0
        tripMileage = scooterModel.trip.dateString?.let { mActivity?.loadTrip(it)?.mileage } ?: 0
    }

    /** Adds the session to the trip of its day; called once per session. */
    @OptIn(ExperimentalSerializationApi::class)
    private fun storeTrip() {
        // Without a date or an activity nothing is saved and the session trip is kept.
        val date = scooterModel.trip.dateString ?: return
        val activity = mActivity ?: return
        // Merges the session into the trip loaded for that date and saves the result, then gives
        // the model a fresh TripService.
        activity.saveTrip(scooterModel.updateTrip(activity.loadTrip(date)))
        scooterModel.trip = TripService()
    }

    /**
     * Clears the track and, only with location permission, asks for GPS fixes every second with no
     * minimum distance; without permission the track records no points.
     */
    private fun startRecording() {
        scooterModel.resetTrack()
        isRecording = true
        lastLocation = null
        if (mActivity?.isLocationGranted() == true) {
            val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, locationListener)
        }
        // Redraws the line from the emptied track.
        route?.points = scooterModel.track.coordinates
        updateView()
    }

    private fun stopRecording() {
        isRecording = false
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The track is stored in the model and saved through the activity, even when it has no
        // points.
        locationManager.removeUpdates(locationListener)
        scooterModel.storeTrack()
        mActivity?.saveTrack(scooterModel.track)
        updateView()
    }

    /**
     * Tiles from OsmTileProvider are drawn over the base map, and the location dot only with
     * permission. The line starts from any points recorded before the map was ready.
     */
    override fun onMapReady(map: GoogleMap) {
        this.map = map
        map.addTileOverlay(TileOverlayOptions().tileProvider(OsmTileProvider()))
        if (mActivity?.isLocationGranted() == true) map.isMyLocationEnabled = true
        route = map.addPolyline(PolylineOptions().addAll(scooterModel.track.coordinates).width(10f)
            .color(ContextCompat.getColor(requireContext(), R.color.tbCyan)))
    }

    /** The chosen motor sound loops while the scooter rides, at the volume popup's volume. */
    private fun updateMotorSound() {
        // A sound is wanted only while speed is above 0 and a scooter is linked; speed 0 gives
        // null, which releases the player below.
        val activity = mActivity ?: return
        val sound = audioFileName?.let { MOTOR_SOUNDS[it] }?.takeIf { scooterModel.speed > 0 && (isConnected() || isConnectedZYD()) }
        // An unchanged wanted sound keeps the running player, so frequent redraws do not restart
        // the loop.
        if (sound == motorSound) return
        motorSound = sound
        motorPlayer?.release()
        motorPlayer = sound?.let { MediaPlayer.create(activity, it) }?.apply {
            isLooping = true
            setVolume(volume / 100, volume / 100)
            start()
        }
    }

    private fun updateView() {
        updateMotorSound()
        // The motor sound is updated even without a view; the rest needs the binding.
        val binding = _binding ?: return
        val connected = isConnected() || isConnectedZYD()
        // The model keeps speeds in m/h and distances in m, whatever the unit.
        val conversionFactor = if (scooterModel.unitType == UnitType.mile) Constants.INVERSE_MILE_FACTOR else 1f
        // 25000 m/h gives 25 km/h, shown as "25" in metric or as 25 times INVERSE_MILE_FACTOR in
        // miles.
        val kmh = scooterModel.speed * 0.001f
        binding.speedTextView.text = String.format("%.0f", kmh * conversionFactor)
        binding.speedUnitTextView.text = scooterModel.speedUnitString
        // SPEED_ANGLE is in radians per km/h.
        binding.needleImageView.rotation = Math.toDegrees((kmh * Constants.SPEED_ANGLE).toDouble()).toFloat()

        binding.batteryButton.text = when (batteryType) {
            BatteryType.capacity -> "${scooterModel.capacity} %"
            // Voltage and current are kept in thousandths: 36500 shows as "36.5 V".
            BatteryType.voltage -> String.format("%.1f V", scooterModel.batteryVoltage * 0.001f)
            BatteryType.current -> String.format("%.1f A", scooterModel.batteryCurrent * 0.001f)
        }
        // Recomputed on each redraw: 1200 m this session plus 3400 m stored earlier today gives
        // 4600 m.
        scooterModel.todayMileage = scooterModel.mileage + tripMileage
        val distance = when (distanceType) {
            DistanceType.mileage -> scooterModel.mileage
            DistanceType.todayMileage -> scooterModel.todayMileage
            DistanceType.remainingMileage -> scooterModel.remainingMileage
            DistanceType.totalMileage -> scooterModel.totalMileage
        }
        binding.distanceButton.text = distanceType.rawValue
        // Meters to kilometres or miles: 4600 m in metric shows "4.6" followed by the unit string.
        binding.distanceTextView.text = String.format("%.1f", distance * 0.001f * conversionFactor) + scooterModel.unitString
        // Time left at the average speed so far, in minutes like the drive time.
        val meanSpeed = scooterModel.speedAverage.mean
        // Only with a positive mean; otherwise remainingTime keeps its last value. With the mean
        // in m/h like speed, 12000 m left at 24000 m/h gives 12000 * 60 / 24000 = 30 minutes.
        if (meanSpeed > 0) scooterModel.remainingTime = (scooterModel.remainingMileage * 60 / meanSpeed).toInt()
        binding.energyButton.text = energyType.rawValue
        binding.energyTextView.text = when (energyType) {
            EnergyType.driveTime -> getDurationString(scooterModel.driveTime)
            EnergyType.remainingTime -> getDurationString(scooterModel.remainingTime)
            EnergyType.temperature -> "${scooterModel.temperature} °C"
        }

        val device = device
        binding.deviceNameTextView.text = device?.btDevice?.name ?: getString(R.string.tb_alias)
        binding.rssiTextView.text = if (device != null) "${device.lastRSSI} dBm" else ""
        // Maps RSSI to percent: -100 dBm gives 0, -70 dBm gives 60, -50 dBm gives 100, and values
        // beyond are clamped to 0 and 100.
        binding.signalLevelTextView.text = if (device != null) "${((device.lastRSSI + 100) * 2).coerceIn(0, 100)} %" else getString(R.string.signal)
        // Either kind of link counts as connected; "connecting" shows only before a link is up.
        binding.statusTextView.setText(when {
            connected -> R.string.connected
            BleManager.isConnecting -> R.string.connect_device
            else -> R.string.not_connected
        })

        binding.lockButton.isSelected = scooterModel.lockStatus == LockStatus.lock
        binding.headlightButton.isSelected = scooterModel.headlightStatus == HeadlightStatus.on
        binding.gearButton.text = scooterModel.gear.rawValue
        binding.recordButton.isSelected = isRecording
        binding.cameraButton.isEnabled = isRecording
    }

    /**
     * The listener factory receives the popup itself, so the listener can act on it when a row is
     * tapped.
     */
    private fun showListPopup(
        anchorView: View, width: Int, list: MutableList<Item>,
        listener: (ListPopupWindow) -> PopupListAdapter.OnItemClickListener
    ) {
        val popupWindow = ListPopupWindow(requireContext())
        popupWindow.width = width
        popupWindow.anchorView = anchorView
        popupWindow.setAdapter(PopupListAdapter(requireActivity(), list, listener(popupWindow)))
        popupWindow.show()
    }

    /** The recorded horns and "-" for none; the horn of this button is marked. */
    private fun showHornPopup(anchorView: View) {
        // "-" comes first and is marked when the button has no horn, followed by the horns in the
        // order loadHorns returns them.
        val fileName = hornFileName(anchorView)
        val list = mutableListOf(Item("-", null, fileName == null))
        mActivity?.loadHorns()?.forEach { list.add(Item(it.fileName, null, it.fileName == fileName)) }
        // The horn list is half the screen's width, not the width of the button.
        showListPopup(anchorView, binding.root.width / 2, list) {
            HornPopupItemClickListener(list, anchorView, this, it)
        }
    }

    /** The code screen; its result locks, unlocks or resets the scooter. */
    private fun showCode() {
        // The code screen replaces this screen in the same container and returns with back;
        // without a container nothing opens.
        val container = mContainer ?: return
        val codeFragment = CodeFragment()
        codeFragment.confirmString = mActivity?.readLockCode() ?: ""
        // Reset is offered only while the scooter reports unlocked.
        codeFragment.enableResetButton = scooterModel.lockStatus == LockStatus.unlock
        codeFragment.completionHandler = LockCodeResultHandler(this)
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.replace(container.id, codeFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Shown only while a connect is in progress; its callback calls disconnect, and the returned
     * window is kept so connect and disconnect events can dismiss it.
     */
    private fun showConnectAlert() {
        val view = view ?: return
        if (BleManager.isConnecting && view.isVisible && view.isAttachedToWindow) {
            val popUp = ConnectPopUp()
            popUp.callback = { disconnect() }
            connectPopup = popUp.show(view)
        }
    }

    /**
     * The callback receives whether the user confirmed; only a confirmation disconnects.
     */
    private fun showDisconnectAlert() {
        val view = view ?: return
        val popUp = DisconnectPopUp()
        popUp.callback = DisconnectAlertCallback { confirmed -> if (confirmed) disconnect() }
        if (view.isVisible && view.isAttachedToWindow) {
            popUp.show(view, getString(R.string.disconnect_message), getString(R.string.disconnect))
        }
    }

    /** Shows the last inspection reply once the view is there to show it on. */
    private fun showSelfCheck() {
        val view = view ?: return
        if (selfCheckPending && view.isVisible && view.isAttachedToWindow) {
            selfCheckPending = false
            InspectionPopUp().show(view, scooterModel.selfCheck)
        }
    }

    /**
     * Asked once of an active contact who has not opted in; enableNewsAlert marks it as asked.
     */
    @OptIn(ExperimentalSerializationApi::class)
    private fun showNewsletterAlert() {
        val view = view ?: return
        // Skipped for inactive users, users who already opted in, users already asked and when
        // deleteReg is set.
        if (!sharedPref.getBoolean("isUserActive", false) || sharedPref.getBoolean("isNewsletterConfirmed", false)
            || sharedPref.getBoolean("enableNewsAlert", false) || sharedPref.getBoolean("deleteReg", false)) return
        if (view.isVisible && view.isAttachedToWindow) {
            // Marked as asked before the popup shows, so closing it without an answer still counts
            // as asked.
            sharedPref.edit().putBoolean("enableNewsAlert", true).apply()
            val popUp = NewsletterPopUp()
            popUp.callback = NewsletterAlertCallback { confirmed ->
                if (confirmed) {
                    sharedPref.edit().putBoolean("isNewsletterConfirmed", true).apply()
                    // A yes stores the opt-in, then calls updateRegistration with true.
                    mActivity?.updateRegistration(true)
                }
            }
            popUp.show(view)
        }
    }

    /**
     * The models are set on the calling thread; only the redraw is posted to the main thread.
     */
    override fun didUpdateMonitorData(data: Monitor) {
        zydViewModel.monitor = data
        scooterModel.updateModel(data)
        handler.post { updateView() }
    }

    override fun didUpdateBaseParams(data: BaseParams) {
        zydViewModel.baseParams = data
        scooterModel.updateModel(data)
        handler.post { updateView() }
    }

    /**
     * Mirrors didConnect for a ZYD link: a new trip and no LEN lock frames, but no keep-alive
     * timer.
     */
    override fun didConnectZYD() {
        handler.post {
            connectPopup?.dismiss()
            scooterModel.isLockable = false
            startTrip()
            updateView()
        }
    }

    /**
     * Every ZYD disconnect stores the session's trip.
     */
    override fun didDisconnectZYD() {
        handler.post {
            connectPopup?.dismiss()
            storeTrip()
            updateView()
        }
    }

    /**
     * Zero start maps to autoStartString or bootMode true; non-zero start to footKickString or
     * bootMode false.
     */
    override fun didSetStartMode(startType: StartType) {
        if (isConnected()) send(if (startType == StartType.zero) scooterModel.autoStartString else scooterModel.footKickString)
        else if (isConnectedZYD()) Core.instance.setBaseParams(bootMode = startType == StartType.zero)
    }

    /**
     * metricInchSw is true for miles.
     */
    override fun didSetUnit(unitType: UnitType) {
        if (isConnected()) send(if (unitType == UnitType.metric) scooterModel.metricString else scooterModel.mileString)
        else if (isConnectedZYD()) Core.instance.setBaseParams(metricInchSw = unitType == UnitType.mile)
    }

    override fun didSelectAudio(fileName: String) {
        audioFileName = fileName
        sharedPref.edit().putString("audioFileName", fileName).apply()
    }

    /**
     * putString with null removes the key, so the next read returns null.
     */
    override fun didDeselectAudio() {
        audioFileName = null
        sharedPref.edit().putString("audioFileName", null).apply()
    }

    /**
     * Only LEN scooters are asked; the reply arrives in didReceive as an inspection frame.
     */
    override fun didSelfCheck() {
        if (isConnected()) send(scooterModel.inspectString)
    }

    /**
     * Stores the registration where RegistrationFragment, UserService and RegistrationService read
     * it, then checks the vehicle's record and registers the vehicle. A changed VIN of a new model
     * is a new vehicle; of the same model it updates the registration made under the old VIN.
     */
    @OptIn(ExperimentalSerializationApi::class)
    override fun didRegister(registration: Registration) {
        // The old values are read before they are overwritten, to detect a changed vehicle number.
        val oldVehicleNumber = sharedPref.getString("vehicleNumber", null)
        val oldModelNumber = sharedPref.getString("modelNumber", null)
        with(sharedPref.edit()) {
            putString("nickname", registration.nickname)
            putString("email", registration.email)
            putString("vehicleNumber", registration.vehicleNumber)
            putString("modelName", registration.modelName)
            putString("modelNumber", registration.modelNumber)
            // A missing age or weight is stored as 0.
            putInt("age", registration.age ?: 0)
            putInt("weight", registration.weight ?: 0)
            putBoolean("isPrivacyConfirmed", registration.isPrivacyConfirmed)
            putBoolean("isTrackingConfirmed", registration.isTrackingConfirmed)
            putBoolean("isProfilingConfirmed", registration.isProfilingConfirmed)
            putBoolean("isMaintenanceConfirmed", registration.isMaintenanceConfirmed)
            putBoolean("isNewsletterConfirmed", registration.isNewsletterConfirmed)
            apply()
        }
        // Without a vehicle number only the profile is stored.
        val vehicleNumber = registration.vehicleNumber ?: return
        // The comparison ignores case, so a change in case alone is not a new vehicle. With a
        // changed number, a different model number posts a new registration and the same model
        // number puts under the old number.
        if (oldVehicleNumber != null && !oldVehicleNumber.equals(vehicleNumber, true)) {
            // apply has already updated the preferences in memory, so RegistrationService, built
            // from them, sees the new values.
            val bytes = Json.encodeToString(RegistrationService.serializer(), RegistrationService(sharedPref)).toByteArray()
            if (oldModelNumber != registration.modelNumber) NetworkManager.postRegistration(bytes, NewModelRegistrationCallback)
            else NetworkManager.putRegistration(oldVehicleNumber, bytes, SameModelRegistrationCallback)
        } else {
            // Registers whatever the check reports, unlike onCreate, which registers only a
            // vehicle reported as found.
            mActivity?.checkVehicleRegistration(vehicleNumber) { registerVehicle(vehicleNumber) }
        }
    }

    /**
     * isVehicleSync is set only on success, so onCreate tries again on a later creation.
     */
    private fun registerVehicle(vehicleNumber: String) {
        mActivity?.registerVehicle(vehicleNumber) { isRegistered ->
            if (isRegistered) sharedPref.edit().putBoolean("isVehicleSync", true).apply()
        }
    }

    @OptIn(ExperimentalSerializationApi::class)
    override fun didUpdateRegistration() {
        mActivity?.updateRegistration()
    }

    /**
     * updateMotorSound looks audioFileName up in MOTOR_SOUNDS; a name missing from the map plays
     * nothing.
     */
    companion object {
        /** The client characteristic configuration descriptor, which switches notifications on. */
        private val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /** The motor sounds offered in the settings, by name. */
        private val MOTOR_SOUNDS = mapOf(Constants.BIKE_REVVING to R.raw.bike_revving, Constants.CHAINSAW to R.raw.chainsaw,
            Constants.CHOPPER to R.raw.chopper, Constants.E_SCOOTER to R.raw.e_scooter, Constants.F1 to R.raw.f1,
            Constants.FUTURISTIC_RISER to R.raw.futuristic_riser, Constants.MOTOCROSS to R.raw.motocross,
            Constants.MOTOR_IGNITION to R.raw.motor_ignition, Constants.SPACESHIP to R.raw.spaceship,
            Constants.SUPERBIKE_START to R.raw.superbike_start)
    }
}
