/*
 * Hosts the navigation graph and serves as the app's shared service layer: fragments call into it
 * for permission checks, local storage and server sync. Tracks, photos and horn audio live in
 * per-type folders under filesDir, daily trips as JSON in cacheDir, and the registration profile
 * in the plain SharedPreferences that the sync methods read and write. updateRegistration drives
 * the sync chain: pending deletion, contact lookup, user registration, then track and trip upload.
 * initZYDCore starts the Core SDK once and relays its callbacks to whichever dashboard and
 * firmware interfaces screens have registered.
 */
package com.sybevo.trittbrett

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.android.gms.maps.model.LatLng
import com.sybevo.trittbrett.model.Horn
import com.sybevo.trittbrett.model.Photo
import com.sybevo.trittbrett.model.Registration
import com.sybevo.trittbrett.model.RegistrationService
import com.sybevo.trittbrett.model.ScooterViewModel
import com.sybevo.trittbrett.model.StartType
import com.sybevo.trittbrett.model.Track
import com.sybevo.trittbrett.model.TrackService
import com.sybevo.trittbrett.model.TripService
import com.sybevo.trittbrett.model.UnitType
import com.sybevo.trittbrett.model.UserRegistrationService
import com.sybevo.trittbrett.model.UserService
import com.sybevo.trittbrett.model.ZYDViewModel
import com.sybevo.trittbrett.network.BleManager
import com.sybevo.trittbrett.network.NetworkManager
import com.sybevo.trittbrett.util.Constants
import com.sybevo.trittbrett.util.toString
import com.torveren.library.Core
import com.torveren.library.CoreListener
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.EscInfo
import com.torveren.library.bean.Monitor
import com.torveren.library.ext.copyAssetsFile
import com.torveren.library.help.DBUtils
import com.torveren.library.myenum.ClientMode
import com.torveren.library.myenum.ConnectStatus
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.nio.file.Files
import java.nio.file.Paths
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

/**
 * Name of the Android keystore, used to delete the master key when the encrypted preferences
 * cannot be opened.
 */
private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
/**
 * Also the name of the XML file removed from shared_prefs in that recovery path.
 */
private const val SECRET_PREFS_FILENAME = "secret_shared_prefs"

//Permission codes
private const val BLUETOOTH_PERMISSION_REQUEST_CODE = 1
private const val LOCATION_PERMISSION_REQUEST_CODE = 2
private const val AUDIO_PERMISSION_REQUEST_CODE = 3

/**
 * Request code for the batch asked by requestRuntimePermissions; onRequestPermissionsResult uses
 * these codes to pick which toast to show.
 */
private const val MULTIPLE_PERMISSIONS_REQUEST_CODE = 101

class MainActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback {
   /**
    * Plain preferences holding the registration profile, consent flags and sync flags that the
    * sync methods below read and write.
    */
   internal lateinit var sharedPref: SharedPreferences
    /**
     * Holds only the lock code; onCreate assigns it only when EncryptedSharedPreferences.create
     * succeeds.
     */
    private lateinit var encryptedSharedPref: SharedPreferences
    private lateinit var navController: NavController
    /**
     * Keeps the listener handed to Core referenced from the activity.
     */
    private var coreListener: CoreListener? = null
    /**
     * Set by the screen that wants Core events; while it is null those events are dropped.
     */
    var dashInterface: DashboardInterface? = null
    var fwInterface: FirmwareInterface? = null
    /**
     * Becomes true after the first initZYDCore run and keeps later calls from initialising Core
     * again.
     */
    var enableZYDSDK: Boolean = false
    /**
     * Set once in onCreate from requestRuntimePermissions; onRequestPermissionsResult does not
     * change it.
     */
    private var hasPermissions = false
    private val dateFormat: String = Constants.DATE_FORMAT
    lateinit var audioDir: File
    private lateinit var tempDir: File
    private lateinit var trackDir: File
    private lateinit var photoDir: File

    /**
     * One launcher is shared by requestEnableLocation and requestEnableBluetooth. It must be
     * registered as a field initializer, before the activity starts, as registerForActivityResult
     * requires.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode != RESULT_OK) {
                Toast.makeText(
                    applicationContext,
                    getString(R.string.bluetooth_request),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    fun isLocationEnabled(): Boolean {
        val locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Checks only the GPS provider, so network-only location counts as disabled.
        return locationManager.isProviderEnabled(
            LocationManager.GPS_PROVIDER
        )
    }
    fun isLocationGranted(): Boolean {
        // Either coarse or fine location is enough here; isFineLocationGranted is the stricter
        // check.
        return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    fun isFineLocationGranted(): Boolean {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    fun isCameraGranted(): Boolean {
        // A true result needs both camera access and storage read access.
        return hasPermission(Manifest.permission.CAMERA)
                && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
    fun isAudioGranted(): Boolean {
        return hasPermission(Manifest.permission.RECORD_AUDIO)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        this.navController = navHostFragment.navController
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        setupActionBarWithNavController(navController)
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        // Any exception while building the key or opening the store leads to the catch. The catch
        // wipes the store file and the master key so a later creation starts from scratch, and any
        // stored lock code is lost.
        try {
            val mainKey = MasterKey.Builder(applicationContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            encryptedSharedPref = EncryptedSharedPreferences.create(
                applicationContext,
                SECRET_PREFS_FILENAME,
                mainKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Drop the unreadable encrypted preferences and their master key
            val prefs = File("${filesDir.parent}/shared_prefs/$SECRET_PREFS_FILENAME.xml")
            if (::encryptedSharedPref.isInitialized) encryptedSharedPref.edit().clear().apply()
            if (prefs.exists()) prefs.delete()
            val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER)
            // The Android keystore must be loaded before entries can be deleted; null means no
            // load parameters.
            keyStore.load(null)
            keyStore.deleteEntry(MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            e.printStackTrace()
        }
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from API 31 (S), so
        // earlier versions skip this request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothPermission()
        }
        // Returns true only if every listed permission was already granted; otherwise a request
        // dialog is started and false is stored.
        hasPermissions = requestRuntimePermissions()
        // Trips are kept in the cache directory, which the system may clear; tracks, photos and
        // horns use filesDir.
        tempDir = cacheDir
        // The folders are created here once; the track, photo and horn methods write into them
        // directly and assume they exist.
        trackDir = File(filesDir, "tracks")
        if (!trackDir.exists()) trackDir.mkdir()
        photoDir = File(filesDir, "photos")
        if (!photoDir.exists()) photoDir.mkdir()
        audioDir = File(filesDir, "audios")
        if (!audioDir.exists()) audioDir.mkdir()
    }
    fun initZYDCore() {
        // This guard makes every call after the first a no-op.
        if (!enableZYDSDK) {
            val dbPath: String = filesDir.toString() + File.separator + "database" + File.separator + "firmwares.db3"
            val dbTemp: String = filesDir.toString() + File.separator + "database" + File.separator + "temp.db3"
            // With an installed database, the bundled copy is extracted to temp.db3 just to read
            // its version. The installed file is replaced only when the two versions differ, so an
            // unchanged bundle leaves it untouched.
            if (File(dbPath).exists()) {
                val versionOld = DBUtils.checkVersion(dbPath)
                assets.copyAssetsFile("firmwares.db3", File(dbTemp))
                val versionNew = DBUtils.checkVersion(dbTemp)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The temp copy is removed once its version has been read; Files.delete exists
                // only from API 26 (O), so older devices keep temp.db3.
                if (File(dbTemp).exists()) Files.delete(Paths.get(dbTemp))
            }
                if (versionOld != versionNew) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (File(dbTemp).exists()) Files.delete(Paths.get(dbTemp))
            }

                    assets.copyAssetsFile("firmwares.db3", File(dbPath))
                }
            }
            else {
                // No database yet, so the bundled one is copied straight to dbPath.
                assets.copyAssetsFile("firmwares.db3", File(dbPath))

            }

            // Core receives the database path prepared above, so the copy has to finish before
            // this call; Nordic client mode is passed here and set again by setClientMode.
            Core.instance.init(
                application,
                dbPath,
                10000L,
                true,
                ClientMode.Nordic,
                resources.openRawResource(R.raw.parameter)
            )
            Core.instance.setClientMode(ClientMode.Nordic)

            coreListener =  object : CoreListener() {
                // CONNECTING, CONNECTED and DISCONNECTED each rewrite BleManager's flags, so
                // isConnecting and isConnectedZYD are never both true. In all three, isConnected
                // and selectedDevice are cleared.
                override fun onConnectStatusChanged(status: ConnectStatus) {
                    when (status) {
                        ConnectStatus.CONNECTING -> {
                            BleManager.isConnected = false
                            BleManager.isConnectedZYD = false
                            BleManager.isConnecting = true
                            BleManager.selectedDevice = null
                        }
                        ConnectStatus.CONNECTED -> {
                            BleManager.isConnected = false
                            BleManager.isConnectedZYD = true
                            BleManager.isConnecting = false
                            BleManager.selectedDevice = null
                            dashInterface?.didConnectZYD()
                        }
                        ConnectStatus.DISCONNECTED -> {
                            BleManager.isConnected = false
                            BleManager.isConnectedZYD = false
                            BleManager.isConnecting = false
                            BleManager.selectedDevice = null
                            dashInterface?.didDisconnectZYD()
                        }
                        // A failed attempt leaves BleManager's flags as they were, so isConnecting
                        // may still be true; it only tells the dashboard about the disconnect.
                        ConnectStatus.CONNECT_FAILED -> {
                            dashInterface?.didDisconnectZYD()
                        }
                        else -> {}
                    }
                    // Runs after every status, failures included, so the view model mirrors
                    // isConnectedZYD.
                    ZYDViewModel.shared.isConnected = BleManager.isConnectedZYD
                }

                override fun onMonitorDataChanged(data: Monitor) {
                    super.onMonitorDataChanged(data)
                    dashInterface?.didUpdateMonitorData(data)
                }

                override fun onBaseParamsChanged(data: BaseParams) {
                    super.onBaseParamsChanged(data)
                    dashInterface?.didUpdateBaseParams(data)
                }

                override fun onEscInfoChanged(result: EscInfo) {
                    super.onEscInfoChanged(result)
                    // Stored on the view model before notifying, so a firmware screen registered
                    // later can still read the last ESC info.
                    ZYDViewModel.shared.escInfo = result
                    fwInterface?.didChangeEscInfo(result)
                }

                override fun onFirmwareFound(result: List<String>) {
                    super.onFirmwareFound(result)
                    // Replaces any earlier firmware list with a mutable copy of this one.
                    ZYDViewModel.shared.firmwares = result.toMutableList()
                }

                override fun onFirmwarePercentChanged(result: Int) {
                    super.onFirmwarePercentChanged(result)
                    fwInterface?.didChangeFirmwareProgress(result)
                }

                override fun onFirmwareStatusChanged(result: Boolean) {
                    super.onFirmwareStatusChanged(result)
                    fwInterface?.didChangeFirmwareStatus(result)
                }
            }
            Core.instance.setListener(coreListener)
            enableZYDSDK = true
        }
    }
    private fun hasPermission(permissionType: String): Boolean {
        // Uses the activity's own checkSelfPermission, available from API 23.
        return checkSelfPermission(permissionType) == PackageManager.PERMISSION_GRANTED
    }
    fun requestEnableLocation() {
        val locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Opens the location settings screen only when GPS is off; the user has to turn it on
        // there.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            activityResultLauncher.launch(intent)
        }
    }
    fun requestEnableBluetooth() {
        // On API 31+ any missing Bluetooth permissions are requested first; the enable prompt is
        // launched either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothPermission()
        }
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        activityResultLauncher.launch(intent)
    }
    private fun requestRuntimePermissions(): Boolean {
        // Collect the runtime permissions that have not been granted yet
        val permissions = ArrayList<String>()
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        )
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        )
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        if (checkSelfPermission(Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        )
            permissions.add(Manifest.permission.CAMERA)
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
        )
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        )
            permissions.add(Manifest.permission.RECORD_AUDIO)
        // Example: with only CAMERA missing, the array holds CAMERA alone and the method returns
        // false; with nothing missing no dialog is shown and it returns true.
        return if (permissions.isEmpty()) true else {
            requestPermissions(permissions.toTypedArray(), MULTIPLE_PERMISSIONS_REQUEST_CODE)
            false
        }
    }
    private fun requestBluetoothPermission() {
        // Asks for both permissions together whenever either one is missing.
        if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
            checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                ), BLUETOOTH_PERMISSION_REQUEST_CODE
            )
        }
    }
    fun requestLocationPermission() {
        requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ), LOCATION_PERMISSION_REQUEST_CODE
        )
    }

    fun requestAudioPermission() {
        requestPermissions(
            arrayOf(
                Manifest.permission.RECORD_AUDIO
            ), AUDIO_PERMISSION_REQUEST_CODE
        )
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each branch re-reads the current permission state instead of grantResults, so the toast
        // reflects what is still missing after the dialog.
        when (requestCode) {
            BLUETOOTH_PERMISSION_REQUEST_CODE -> {
                if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                ) {

                        Toast.makeText(applicationContext, getString(R.string.bluetooth_request), Toast.LENGTH_SHORT).show()

                }
            }
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // Location counts as denied unless both coarse and fine are granted, which is
                // stricter than isLocationGranted.
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {

                        Toast.makeText(applicationContext, getString(R.string.location_request), Toast.LENGTH_SHORT).show()

                }
            }
            AUDIO_PERMISSION_REQUEST_CODE -> {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                ) {
                    Toast.makeText(applicationContext, getString(R.string.audio_request), Toast.LENGTH_SHORT).show()
                }
            }
            MULTIPLE_PERMISSIONS_REQUEST_CODE -> {
                // Only the first missing group gets a toast, in the order location, camera,
                // storage, audio; for example, with camera and audio denied only camera_request
                // appears.
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {

                        Toast.makeText(applicationContext, getString(R.string.location_request), Toast.LENGTH_SHORT).show()


                } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(applicationContext, getString(R.string.camera_request), Toast.LENGTH_SHORT).show()

                } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(applicationContext, getString(R.string.photo_request), Toast.LENGTH_SHORT).show()

                } else if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                ) {
                    Toast.makeText(applicationContext, getString(R.string.audio_request), Toast.LENGTH_SHORT).show()
                }

            }
        }
    }
    fun loadHorns(): MutableList<Horn> {
        val horns: MutableList<Horn> = mutableListOf()
        // A missing or unreadable folder gives an empty list instead of failing.
        val audios = audioDir.listFiles() ?: return horns
        audios.forEach { horn ->
            val extension = ".${horn.extension}"
            // Example: honk.mp3 gives extension .mp3 and name honk; a file named recording, with
            // any extension, is skipped.
            val nameWithoutExtension = horn.name.removeSuffix(extension)
            if(nameWithoutExtension != "recording") horns.add(Horn(nameWithoutExtension, extension, horn.path, Date(horn.lastModified())))
        }

        // Newest first, by the file's last-modified time.
        return horns.sortedByDescending { it.createDate }.toMutableList()
    }
    fun saveTrack(track: Track) {
        val trackJson = JSONObject()
        trackJson.put("trackId", track.trackId)
        trackJson.put("trackName", track.trackName)
        trackJson.put("trackDescription", track.trackDescription)
        // A null date writes no date key, and decodeTrack then leaves the date unset.
        track.date?.let { trackJson.put("date", it.toString(dateFormat)) }
        trackJson.put("dateString", track.dateString)
        trackJson.put("mileage", track.mileage)
        // driveTime is stored under the duration key; decodeTrack reads it back from the same key.
        trackJson.put("duration", track.driveTime)
        trackJson.put("averageSpeed", track.averageSpeed)
        trackJson.put("startCapacity", track.startCapacity)
        trackJson.put("endCapacity", track.endCapacity)
        trackJson.put("isSync", track.isSync)
        // Empty coordinate or photo lists write no key at all, and decodeTrack then keeps Track's
        // defaults for them.
        if (track.coordinates.isNotEmpty()) {
            val jsonCoordinates = JSONArray()
            for (coordinate in track.coordinates) {
                val jsonCoordinate = JSONObject()
                jsonCoordinate.put("latitude", coordinate.latitude)
                jsonCoordinate.put("longitude", coordinate.longitude)
                jsonCoordinates.put(jsonCoordinate)
            }
            trackJson.put("coordinates", jsonCoordinates)
        }
        if (track.photos.isNotEmpty()) {
            val jsonPhotos = JSONArray()
            for (photo in track.photos) {
                val jsonPhoto = JSONObject()
                jsonPhoto.put("photoId", photo.photoId)
                jsonPhoto.put("photoDescription", photo.photoDescription)
                if (photo.coordinate != null) {
                    val jsonCoordinate = JSONObject()
                    jsonCoordinate.put("latitude", photo.coordinate!!.latitude)
                    jsonCoordinate.put("longitude", photo.coordinate!!.longitude)
                    jsonPhoto.put("coordinate", jsonCoordinate)
                }
                jsonPhotos.put(jsonPhoto)
            }
            trackJson.put("photos", jsonPhotos)
        }
        val trackData = trackJson.toString().toByteArray()
        // The file is named after the track id, so saving a track again overwrites its previous
        // file; postTracks relies on this to persist isSync.
        val trackFile = "${track.trackId}.json"
        saveData(trackDir, trackFile, trackData)
    }
    fun loadTracks(): MutableList<Track> {
        val tracks: MutableList<Track> = mutableListOf()
        val trackFiles = trackDir.listFiles() ?: return tracks
        for (file in trackFiles) {
            // Every file in the tracks folder is read as track JSON.
            val jsonString = String(file.readBytes())
            val trackJson = JSONObject(jsonString)
            // Tracks that decodeTrack rejects are skipped rather than failing the whole list.
            val track = decodeTrack(trackJson)
            track?.let { tracks.add(it) }
        }

        // Newest first; Kotlin orders null before any date, so undated tracks end up last.
        return tracks.sortedByDescending { it.date }.toMutableList()
    }
    fun loadTrack(trackId: String): Track? {
        val trackFile = "${trackId}.json"
        val file = File(trackDir, trackFile)
        // Returns null both for a missing file and for a track that decodeTrack rejects.
        if (file.exists()) {
            val jsonString = String(file.readBytes())
            val trackJson = JSONObject(jsonString)
            val track = decodeTrack(trackJson)
            return track
        }
        return null
    }
    private fun decodeTrack(trackJson: JSONObject): Track? {
        // At the top level only trackId is required, and a missing optional key keeps Track's
        // default. Each coordinate entry needs latitude and longitude, and each photo needs a
        // photoId; otherwise the whole track is dropped.
        val track = Track()
        try {
            track.trackId = trackJson.getString("trackId")
            if (trackJson.has("trackName")) track.trackName = trackJson.getString("trackName")
            if (trackJson.has("trackDescription")) track.trackDescription =
                trackJson.getString("trackDescription")
            // Parsed with the same dateFormat that saveTrack writes with, in the device's default
            // locale.
            if (trackJson.has("date")) track.date =
                SimpleDateFormat(dateFormat, Locale.getDefault()).parse(trackJson.getString("date"))
            if (trackJson.has("dateString")) track.dateString = trackJson.getString("dateString")
            if (trackJson.has("mileage")) track.mileage = trackJson.getInt("mileage")
            if (trackJson.has("duration")) track.driveTime = trackJson.getInt("duration")
            if (trackJson.has("averageSpeed")) track.averageSpeed =
                trackJson.getInt("averageSpeed")
            if (trackJson.has("startCapacity")) track.startCapacity =
                trackJson.getInt("startCapacity")
            if (trackJson.has("endCapacity")) track.endCapacity = trackJson.getInt("endCapacity")
            if (trackJson.has("isSync")) track.isSync = trackJson.getBoolean("isSync")
            if (trackJson.has("coordinates")) {
                val coordinates: MutableList<LatLng> = mutableListOf()
                val jsonCoordinates = trackJson.getJSONArray("coordinates")
                val coordinatesSize = jsonCoordinates.length()
                if (coordinatesSize > 0) {
                    for (i in 0 until coordinatesSize) {
                        val jsonCoordinate = jsonCoordinates.getJSONObject(i)
                        val coordinate = LatLng(
                            jsonCoordinate.getDouble("latitude"),
                            jsonCoordinate.getDouble("longitude")
                        )
                        coordinates.add(coordinate)
                    }
                }
                track.coordinates = coordinates
            }
            if (trackJson.has("photos")) {
                val photos: MutableList<Photo> = mutableListOf()
                val jsonPhotos = trackJson.getJSONArray("photos")
                val photosSize = jsonPhotos.length()
                if (photosSize > 0) {
                    for (i in 0 until photosSize) {
                        val jsonPhoto = jsonPhotos.getJSONObject(i)
                        var coordinate: LatLng? = null
                        if (jsonPhoto.has("coordinate")) {
                            val jsonCoordinate = jsonPhoto.getJSONObject("coordinate")
                            coordinate = LatLng(
                                jsonCoordinate.getDouble("latitude"),
                                jsonCoordinate.getDouble("longitude")
                            )
                        }
                        photos.add(
                            Photo(
                                photoId = jsonPhoto.getString("photoId"),
                                photoDescription = if (jsonPhoto.has("photoDescription")) jsonPhoto.getString(
                                    "photoDescription"
                                ) else null,
                                coordinate = coordinate
                            )
                        )
                    }
                }
                track.photos = photos
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any read or parse error, including a value of the wrong type, turns into a null
            // track.
            return null
        }
        return track
    }
    fun deleteTrack(track: Track) {
        val trackId = track.trackId
        // The server delete runs only when online and its outcome is ignored; the local JSON and
        // every photo the track references are deleted in all cases.
        if (NetworkManager.isConnected(applicationContext)) {
            NetworkManager.deleteTrack(trackId) { }
        }
        val trackFile = "${track.trackId}.json"
        deleteData(trackDir, trackFile)
        track.photos.map { it.photoId }.forEach {
            deletePhoto(it)
        }
    }
    @OptIn(ExperimentalSerializationApi::class)
    fun postTracks() {
        // Upload needs a stored vehicleNumber and the isPrivacyConfirmed flag; without both
        // nothing is sent.
        val registrationId = sharedPref.getString("vehicleNumber", null)
        val isTrackingConfirmed = sharedPref.getBoolean("isPrivacyConfirmed", false)
        if(registrationId != null && isTrackingConfirmed) {
            val tracks: List<Track> = loadTracks().filter{!it.isSync}
            // Only tracks with isSync false are sent, oldest first.
            val sortedTracks: List<Track> = tracks.sortedBy { it.date }
            for(track: Track in sortedTracks) {
                val trackService = TrackService(track)
                // The registration id is sent in upper case.
                trackService.registrationId = registrationId.uppercase()
                val trackBytes = runCatching { Json.encodeToString(TrackService.serializer(), trackService).toByteArray() }.getOrNull()
                if(trackBytes != null) {
                    // Only an HTTP 201 reply marks the track synced and rewrites its file; any
                    // other code leaves it for the next run.
                    NetworkManager.postTrack(trackBytes) { _, code ->
                        if(code == HttpURLConnection.HTTP_CREATED) {
                            track.isSync = true
                            saveTrack(track)
                        }
                    }
                }
            }
        }
    }
    fun resetTracks() {
        // Marking every stored track unsynced makes the next postTracks upload all of them again.
        val tracks: List<Track> = loadTracks()
        for(track: Track in tracks) {
            track.isSync = false
            saveTrack(track)
        }
    }
    fun saveTrip(trip: TripService) {
        // A trip without dateString, or one that fails to encode, is not saved. There is one file
        // per date, so a second save for the same date overwrites the first.
        val date: String = trip.dateString ?: return
        val tripData = runCatching { Json.encodeToString(TripService.serializer(), trip) }.getOrNull() ?: return
        val tripFile = "${date}.json"
        saveData(tempDir, tripFile, tripData.toByteArray())
    }
    @ExperimentalSerializationApi
    fun loadTrip(dateString: String): TripService? {
        val tripFile = "${dateString}.json"
        val file = File(tempDir, tripFile)
        if (file.exists()) {
            val jsonString = String(file.readBytes())
            // Lenient decoding: unknown keys are ignored, missing nullable fields become null, and
            // invalid values fall back to defaults where the class has them. prettyPrint only
            // affects encoding, and any failure gives null.
            val json = Json {
                ignoreUnknownKeys = true
                explicitNulls = false
                coerceInputValues = true
                prettyPrint = true
            }
            return runCatching { json.decodeFromString<TripService>(jsonString) }.getOrNull()
        }
        return null
    }
    @OptIn(ExperimentalSerializationApi::class)
    fun loadTrips(): MutableList<TripService> {
        val trips: MutableList<TripService> = mutableListOf()
        val tripFiles = tempDir.listFiles() ?: return trips
        for (file in tripFiles) {
            // Only .json files in the cache folder count as trips; other cache files are skipped,
            // and files that cannot be decoded are dropped.
            if(file.extension == "json") {
                val jsonString = String(file.readBytes())
                val json = Json {
                    ignoreUnknownKeys = true
                    explicitNulls = false
                    coerceInputValues = true
                    prettyPrint = true
                }
                val trip = runCatching { json.decodeFromString<TripService>(jsonString) }.getOrNull()
                trip?.let { trips.add(it) }
            }
        }
        return trips
    }
    fun postTrips() {
        val registrationId = sharedPref.getString("vehicleNumber", null)
        val isTrackingConfirmed = sharedPref.getBoolean("isPrivacyConfirmed", false)
        if(registrationId != null && isTrackingConfirmed) {
            // Midnight at the start of today in the device's zone; only trips dated strictly
            // before it are sent, so a trip for yesterday is posted while today's stays local.
            val currentDate = Date.from(LocalDateTime.of(LocalDate.now(), LocalTime.MIDNIGHT).atZone(
                ZoneId.systemDefault()).toInstant())
            // Must match the pattern used for dateString, because the parsed date decides whether
            // a trip is due.
            val dateFormat = SimpleDateFormat(Constants.SHORT_INV_DATE_FORMAT, Locale.getDefault())
            val trips: MutableList<TripService> = loadTrips()
            for(trip: TripService in trips) {
                val date = trip.dateString
                val tripDate = dateFormat.parse(date)
                if(date != null && tripDate != null && tripDate < currentDate) {
                    trip.registrationId = registrationId.uppercase()
                    val tripData = runCatching { Json.encodeToString(TripService.serializer(), trip).toByteArray() }.getOrNull()
                    if(tripData != null) {
                        // On HTTP 201 the trip's cache file is deleted, so each trip is uploaded
                        // once; a failed post keeps the file for the next call.
                        NetworkManager.postTrip(tripData) { _, code ->
                            if(code == HttpURLConnection.HTTP_CREATED) {
                                val tripFile = "${date}.json"
                                deleteData(tempDir, tripFile)
                            }
                        }
                    }
                }
            }
        }
    }
    fun savePhoto(bitmap: Bitmap, photoId: String) {
        val photoFile = "${photoId}.png"
        val file = File(photoDir, photoFile)
        if(!file.exists()) file.createNewFile()
        val out: FileOutputStream = FileOutputStream(file)
        // PNG is lossless, so the quality value of 100 is ignored; an existing photo with the same
        // id is overwritten.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        try {
            out.flush()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun loadPhoto(photoId: String): Bitmap? {
        val photoFile = "${photoId}.png"
        val photoData = loadData(photoDir, photoFile) ?: return null
        // Null for a missing file; decodeStream also returns null when the bytes are not a
        // decodable image.
        return BitmapFactory.decodeStream(photoData.inputStream())
    }
    fun getPhotoUri(photoId: String): Uri? {
        val photoFile = "${photoId}.png"
        val file = File(photoDir, photoFile)
        if(file.exists()) {
            return try {
                // The authority must match the FileProvider declared for the app, and the photos
                // folder must be among its configured paths; otherwise getUriForFile throws, which
                // is caught here and gives null.
                FileProvider.getUriForFile(this, "com.sybevo.trittbrett.fileprovider", file)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }
    fun getHornUri(fileName: String, fileExtension: String): Uri? {
        val audioFile = fileName + fileExtension
        val file = File(audioDir, audioFile)
        if(file.exists()) {
            // Returns a file Uri rather than a content Uri like getPhotoUri, and null when the
            // file is missing.
            return Uri.fromFile(file)
        }
        return null
    }
    fun deleteHorn(fileName: String, fileExtension: String) {
        val audioFile = fileName + fileExtension
        val file = File(audioDir, audioFile)
        if(file.exists()) {
            file.delete()
        }
    }
    /**
     * The extension is kept and only the base name changes; nothing happens when the source file
     * is missing.
     */
    fun renameHorn(fileName: String, newFileName: String, fileExtension: String) {
        val audioFile = fileName + fileExtension
        val file = File(audioDir, audioFile)
        if(file.exists()) {
            val newAudioFile = newFileName + fileExtension
            val newFile = File(audioDir, newAudioFile)
            if(!newFile.exists()) newFile.createNewFile()
            try {
                file.renameTo(newFile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    fun deletePhoto(photoId: String) {
        val photoFile = "${photoId}.png"
        val file = File(photoDir, photoFile)
        if(file.exists()) {
            file.delete()
        }
    }
    /**
     * Creates the file if needed, then replaces its whole content with bytes.
     */
    fun saveData(dir: File, fileName: String, bytes: ByteArray) {
        val file = File(dir, fileName)
        if(!file.exists()) file.createNewFile()
        file.writeBytes(bytes)
    }
    /**
     * Null means the file does not exist.
     */
    fun loadData(dir: File, fileName: String): ByteArray? {
        val file = File(dir, fileName)
        if(file.exists()) {
            return file.readBytes()
        }
        return null
    }
    fun deleteData(dir: File, fileName: String) {
        val file = File(dir, fileName)
        if(file.exists()) {
            file.delete()
        }
    }
    /**
     * Runs the whole sync chain: a retry of a pending deletion, then the contact check, then user
     * registration and track and trip upload depending on the contact's state.
     */
    @ExperimentalSerializationApi
    fun updateRegistration(forceUpdate: Boolean = false) {
        // Returns at once when offline, before any stored flag is read.
        val isConnected = NetworkManager.isConnected(applicationContext)
        if(!isConnected) return
        val deleteReg = sharedPref.getBoolean("deleteReg", false)
        val userId = sharedPref.getString("userId", null)
        // A pending deletion (deleteReg) is retried first; resetRegistration then records whether
        // it went through.
        if(userId != null && deleteReg) {
            unregisterUser(userId) { resetRegistration(it) }
        }
        // Without a stored email and vehicle number there is nothing to sync.
        val checkRegistration = checkRegistrationData()
        if(!checkRegistration) return
        // The callback receives whether the contact is active. registerUser runs whenever
        // isContactSync is set, and tracks and trips are uploaded only for an active contact.
        checkContactRegistration(forceUpdate) { isActive ->
            print("User isActive: $isActive")
            val isContactSync = sharedPref.getBoolean("isContactSync", false)
            if(isContactSync) {
                registerUser { }
            }
            if(isActive) {
                val enableNewsAlert = sharedPref.getBoolean("enableNewsAlert", false)
                if(!enableNewsAlert) {
                    sharedPref.edit().putBoolean("enableNewsAlert", false)
                }
                postTracks()
                postTrips()
            }
        }
    }
    fun checkRegistrationData(): Boolean {
        val email = sharedPref.getString("email", null)
        val model = sharedPref.getString("vehicleNumber", null)
        // Empty strings count as missing, just like absent keys.
        return email != null && model != null && email.isNotEmpty() && model.isNotEmpty()
    }
    @ExperimentalSerializationApi
    fun checkContactRegistration(forceUpdate: Boolean, callback: (Boolean) -> Unit) {
        val email = sharedPref.getString("email", null)
        if(email != null) {
            // A failed lookup or any reply other than 200 with data falls through to
            // createContact, which gives false without a request once isContactSync is set.
            NetworkManager.getContact(email) { data, code ->
                if(code != null && code == HttpURLConnection.HTTP_OK && data != null) {
                    val jsonString = String(data)
                    val jsonObj = runCatching { JSONObject(jsonString) }.getOrNull()
                    if(jsonObj != null) {
                        val lists = mutableListOf<Int>()
                        if(jsonObj.has("listIds")) {
                            val jsonLists = jsonObj.getJSONArray("listIds")
                            for (i in 0 until jsonLists.length()) {
                                lists.add(jsonLists.getInt(i))
                            }
                        }
                        // A contact that exists but is not on TB_USER_LIST_ID is treated as
                        // unknown and created.
                        if(lists.contains(Constants.TB_USER_LIST_ID)) {
                            val attributes = if(jsonObj.has("attributes")) {
                                jsonObj.getJSONObject("attributes")
                            } else null
                            val active: Boolean? = if(attributes != null && attributes.has("ACTIVEBOOL")) {
                                attributes.getBoolean("ACTIVEBOOL")
                            } else null
                            // Without an ACTIVEBOOL attribute the contact counts as inactive and
                            // nothing is stored.
                            if(attributes != null && active != null) {
                                sharedPref.edit().putBoolean("isUserActive", active).apply()
                                sharedPref.edit().putBoolean("isContactSync", true).apply()
                                val fin = if(attributes.has("FIN")) attributes.getString("FIN") else null
                                val newsBool: Boolean? = if(attributes.has("NEWSBOOL")) {
                                    attributes.getBoolean("NEWSBOOL")
                                } else null
                                // A false newsletter flag from the server replaces the local one
                                // unless forceUpdate is set, so forceUpdate keeps a local true
                                // from being overwritten.
                                if(newsBool != null && !newsBool && !forceUpdate) {
                                    sharedPref.edit().putBoolean("isNewsletterConfirmed", newsBool)
                                        .apply()
                                }
                                val registrationId = sharedPref.getString("vehicleNumber", null)
                                val isNewsletterConfirmed =
                                    sharedPref.getBoolean("isNewsletterConfirmed", false)
                                // The contact is updated when the server's FIN differs from the
                                // local vehicle number, compared case-insensitively, or when the
                                // newsletter flags differ. A missing FIN or NEWSBOOL is null, so
                                // it always counts as different.
                                if(registrationId != null && (registrationId.uppercase() != fin?.uppercase() || isNewsletterConfirmed != newsBool)) {
                                    updateContact { }
                                }
                                // Reports the server's active flag without waiting for the
                                // updateContact result.
                                callback(active)
                            } else {
                                callback(false)
                            }
                        } else {
                            createContact { isCreated -> callback(isCreated) }
                        }
                    } else {
                        callback(false)
                    }
                } else {
                    createContact { isCreated -> callback(isCreated) }
                }
            }
        } else {
            val active: Boolean = sharedPref.getBoolean("isUserActive", false)
            callback(active)
        }
    }
    @ExperimentalSerializationApi
    @Throws(MalformedURLException::class)
    fun createContact(callback: (Boolean) -> Unit) {
        val isContactSync = sharedPref.getBoolean("isContactSync", false)
        // An already synced contact is never created again; the callback gets false.
        if(isContactSync) callback(false)
        else {
            val email = sharedPref.getString("email", null)
            val registrationId = sharedPref.getString("vehicleNumber", null)
            val isNewsletterConfirmed = sharedPref.getBoolean("isNewsletterConfirmed", false)
            if(email != null && registrationId != null) {
                // A missing nickname or model name is sent as an empty string; the new contact
                // goes onto TB_USER_LIST_ID with updateEnabled set.
                val name = sharedPref.getString("nickname", "")
                val modelName = sharedPref.getString("modelName", "")
                val contactData = mapOf(
                    "attributes" to mapOf(
                        "NICKNAME" to name,
                        "FIN" to registrationId,
                        "MODELLNAME" to modelName,
                        "NEWSBOOL" to isNewsletterConfirmed
                    ),
                    "listIds" to listOf(Constants.TB_USER_LIST_ID),
                    "updateEnabled" to true,
                    "email" to email
                )
                val contact = JSONObject(contactData)
                val contactBytes = runCatching { contact.toString().toByteArray() }.getOrNull()
                if(contactBytes != null) {
                    // Only HTTP 201 counts as created.
                    NetworkManager.createContact(contactBytes) { _, code ->
                        callback(code == HttpURLConnection.HTTP_CREATED)
                    }
                } else callback(false)
            } else callback(false)
        }
    }
    @ExperimentalSerializationApi
    @Throws(MalformedURLException::class)
    fun updateContact(callback: (Boolean) -> Unit) {
        val email = sharedPref.getString("email", null)
        val registrationId = sharedPref.getString("vehicleNumber", null)
        val isNewsletterConfirmed = sharedPref.getBoolean("isNewsletterConfirmed", false)
        if(email != null && registrationId != null) {
            val name = sharedPref.getString("nickname", "")
            val modelName = sharedPref.getString("modelName", "")
            // Unlike createContact, the email sits in the attributes and the contact is put on
            // both TB_USER_LIST_ID and DOI_USER_LIST_ID.
            val contactData = mapOf(
                "attributes" to mapOf(
                    "EMAIL" to email,
                    "NICKNAME" to name,
                    "MODELLNAME" to modelName,
                    "FIN" to registrationId,
                    "NEWSBOOL" to isNewsletterConfirmed
                ),
                "listIds" to listOf(Constants.TB_USER_LIST_ID, Constants.DOI_USER_LIST_ID)
            )
            val contact = JSONObject(contactData)
            val contactBytes = runCatching { contact.toString().toByteArray() }.getOrNull()
            if(contactBytes != null) {
                // Only HTTP 204 counts as updated.
                NetworkManager.updateContact(email, contactBytes) { _, code ->
                    callback(code == HttpURLConnection.HTTP_NO_CONTENT)
                }
            } else callback(false)
        } else callback(false)
    }
    @ExperimentalSerializationApi
    fun removeContact(email: String, callback: (Boolean) -> Unit) {
        val contactData = mapOf(
            "emails" to listOf(email)
        )
        val contact = JSONObject(contactData)
        val contactBytes = runCatching { contact.toString().toByteArray() }.getOrNull()
        if(contactBytes != null) {
            var isRemoved = false
            // The unblock call is made first; its result is neither waited for nor checked.
            NetworkManager.unblockContact(email) { }
            // results counts replies across both list removals. The callback fires once, when the
            // last reply arrives, with true if any removal returned 201; for example, 201 then 400
            // gives callback(true) after the second reply. If a reply never arrives, the callback
            // never fires.
            var results = 0
            val lists = listOf(Constants.TB_USER_LIST_ID, Constants.DOI_USER_LIST_ID)
            lists.forEach {
                NetworkManager.removeContact(it, contactBytes) { _, code ->
                    results += 1
                    if(code == HttpURLConnection.HTTP_CREATED) isRemoved = true
                    if(results == lists.size) callback(isRemoved)
                }
            }
        } else callback(false)
    }
    @ExperimentalSerializationApi
    fun checkVehicleRegistration(vehicleNumber: String, callback: (Boolean) -> Unit) {
        NetworkManager.getRegistration(vehicleNumber) { data, code ->
            if(code != null && code == HttpURLConnection.HTTP_OK && data != null) {
                val jsonString = String(data)
                val json = Json {
                    ignoreUnknownKeys = true
                    explicitNulls = false
                    coerceInputValues = true
                    prettyPrint = true
                }
                val registrationResults = runCatching { json.decodeFromString<List<RegistrationService>>(jsonString) }.getOrNull()
                if(registrationResults != null) {
                    print(registrationResults)
                    // Only the first registration returned is considered.
                    val registration = registrationResults.firstOrNull()
                    val userId = sharedPref.getString("userId", null)
                    if(registration != null && userId != null) {
                        // isVehicleSync records whether that registration belongs to the stored
                        // user; callback(true) only means a registration was found while a userId
                        // is stored, not that the two match.
                        val isSync = registration.userId == userId
                        sharedPref.edit().putBoolean("isVehicleSync", isSync).apply()
                        callback(true)
                    } else callback(false)
                } else callback(false)
            } else callback(false)
        }
    }
    @ExperimentalSerializationApi
    private fun registerUser(callback: (Boolean) -> Unit) {
        NetworkManager.getUserId(sharedPref.getString("email", null), sharedPref.getString("vehicleNumber", null)) { data, code ->
            if(code != null && code == HttpURLConnection.HTTP_OK && data != null) {
                val jsonString = String(data)
                val json = Json {
                    ignoreUnknownKeys = true
                    explicitNulls = false
                    coerceInputValues = true
                    prettyPrint = true
                }
                val userRegistrationResults = runCatching { json.decodeFromString<List<UserRegistrationService>>(jsonString) }.getOrNull()
                val user = userRegistrationResults?.firstOrNull()
                val userId = user?.userId
                // A newly reported user id replaces the stored one and marks the user synced,
                // before UserService is built from the preferences below.
                if(user != null && userId != null && userId != sharedPref.getString("userId", null)) {
                    sharedPref.edit().putString("userId", userId).apply()
                    sharedPref.edit().putBoolean("isUserSync", true).apply()
                }
            }
            // Built from the preferences after the lookup above may have changed them; a failed
            // lookup still reaches this step.
            val userService = UserService(sharedPref)
            val userServiceData = runCatching { Json.encodeToString(UserService.serializer(), userService).toByteArray() }.getOrNull()
            if(userServiceData != null) {
                // An unsynced user is created with POST, where success is 201 and also sets
                // isUserSync; a synced user is updated with PUT under the stored userId, where
                // success is 200.
                if (!userService.isSync) {
                    NetworkManager.postUser(userServiceData) { _, postCode ->
                        val isPosted = postCode == HttpURLConnection.HTTP_CREATED
                        if(isPosted) sharedPref.edit().putBoolean("isUserSync", true).apply()
                        callback(isPosted)
                    }
                } else {
                    sharedPref.getString("userId", null)?.let { userId ->
                        NetworkManager.putUser(userId, userServiceData) { _, putCode ->
                            callback(putCode == HttpURLConnection.HTTP_OK)
                        }
                    }
                }
            } else callback(false)
        }
    }
    fun unregisterUser(userId: String, callback: (Boolean) -> Unit) {
        // Only HTTP 204 counts as deleted; the mail contact is then removed as well, without
        // waiting for that result.
        NetworkManager.deleteUser(userId) { code ->
            if(code != null && code == HttpURLConnection.HTTP_NO_CONTENT) {
                val email = sharedPref.getString("email", null)
                if(email != null) {
                    removeContact(email) { }
                }
                callback(true)
            } else callback(false)
        }
    }
    @OptIn(ExperimentalSerializationApi::class)
    fun registerVehicle(vehicleNumber: String, callback: (Boolean) -> Unit) {
        val registrationService = RegistrationService(sharedPref)
        // Device info prefers stored values and falls back to the live ScooterViewModel values
        // when a key is absent.
        registrationService.deviceType = sharedPref.getString("deviceType", null) ?: ScooterViewModel.shared.deviceType
        registrationService.fwVersion = sharedPref.getString("fwVersion", null) ?: ScooterViewModel.shared.fwVersion
        registrationService.hwVersion = sharedPref.getString("hwVersion", null) ?: ScooterViewModel.shared.hwVersion
        val registrationServiceData = runCatching { Json.encodeToString(RegistrationService.serializer(), registrationService).toByteArray() }.getOrNull()
        if(registrationServiceData != null) {
            // Same split as registerUser: POST expecting 201 for a new registration, PUT under
            // vehicleNumber expecting 200 once synced.
            if (!registrationService.isSync) {
                NetworkManager.postRegistration(registrationServiceData) { _, code ->
                    callback(code == HttpURLConnection.HTTP_CREATED)
                }
            } else {
                NetworkManager.putRegistration(vehicleNumber, registrationServiceData) { _, code ->
                    callback(code == HttpURLConnection.HTTP_OK)
                }
            }
        } else callback(false)
    }
    fun deleteRegistration() {
        val userId = sharedPref.getString("userId", null)
        // Offline or without a userId nothing happens and no pending flag is set;
        // updateRegistration retries only when deleteReg is already set.
        if(userId != null && NetworkManager.isConnected(applicationContext)) {
            unregisterUser(userId) { resetRegistration(it) }
        }
    }
    fun resetRegistration(delete: Boolean) {
        resetTracks()
        // Identity and sync flags are cleared only when the server deletion succeeded, so a failed
        // attempt keeps userId for the retry.
        if(delete) {
            sharedPref.edit().putString("userId", null).apply()
            sharedPref.edit().putString("email", null).apply()
            sharedPref.edit().putBoolean("isContactSync", false).apply()
            sharedPref.edit().putBoolean("isUserSync", false).apply()
            sharedPref.edit().putBoolean("isVehicleSync", false).apply()
            sharedPref.edit().putBoolean("isUserActive", false).apply()
        }
        // The pending flag is the inverse of success: a failed deletion sets deleteReg so
        // updateRegistration tries again, and success clears it. The profile and consent values
        // below are reset either way.
        sharedPref.edit().putBoolean("deleteReg", !delete).apply()
        sharedPref.edit().putString("nickname", null).apply()
        sharedPref.edit().putInt("age", 0).apply()
        sharedPref.edit().putInt("weight", 0).apply()
        sharedPref.edit().putBoolean("isPrivacyConfirmed", false).apply()
        sharedPref.edit().putBoolean("isTrackingConfirmed", false).apply()
        sharedPref.edit().putBoolean("isProfilingConfirmed", false).apply()
        sharedPref.edit().putBoolean("isMaintenanceConfirmed", false).apply()
        sharedPref.edit().putBoolean("isNewsletterConfirmed", false).apply()
        sharedPref.edit().putBoolean("enableNewsAlert", false).apply()
    }
    override fun onSupportNavigateUp(): Boolean {
        // Lets the navigation graph handle Up first; the superclass runs only if there is nothing
        // to pop.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }
    fun setActionBarTitle(title: String) {
        supportActionBar?.run {
            setTitle(title)
        }
    }
    /**
     * Null when no code was stored; needs the encrypted preferences opened in onCreate.
     */
    fun readLockCode(): String? {
        return encryptedSharedPref.getString("lockCode", null)
    }
    fun storeLockCode(code: String) {
        with(encryptedSharedPref.edit()) {
            putString("lockCode", code)
            // apply writes to disk asynchronously, but an immediate readLockCode already sees the
            // new value in memory.
            apply()
        }
    }
    /**
     * Replaces any earlier dashboard. The Core listener reads the field on each event, so
     * registering after initZYDCore still works.
     */
    fun setDashboardInterface(dashInterface: DashboardInterface) {
        this.dashInterface = dashInterface
    }
    fun setFirmwareInterface(fwInterface: FirmwareInterface) {
        this.fwInterface = fwInterface
    }
    /**
     * Callbacks for the dashboard screen; this activity itself calls only didUpdateMonitorData,
     * didUpdateBaseParams, didConnectZYD and didDisconnectZYD, all from the Core listener.
     */
    interface DashboardInterface {
        fun didUpdateMonitorData(data: Monitor)
        fun didUpdateBaseParams(data: BaseParams)
        fun didConnectZYD()
        fun didDisconnectZYD()
        fun didSetStartMode(startType: StartType)
        fun didSetUnit(unitType: UnitType)
        fun didSelectAudio(fileName: String)
        fun didDeselectAudio()
        fun didSelfCheck()
        fun didRegister(registration: Registration)
        fun didUpdateRegistration()
    }
    /**
     * Firmware-screen callbacks, all three called from the Core listener in initZYDCore.
     */
    interface FirmwareInterface {
        fun didChangeEscInfo(escInfo: EscInfo)
        fun didChangeFirmwareProgress(progress: Int)
        fun didChangeFirmwareStatus(status: Boolean)
    }
}
