/*
 * Robolectric UI tests that drive MainActivity the way a rider would. Each test launches the
 * activity through Host. Most of them also pair a LenScooter, configured by a lambda before
 * pairing. A test taps views and runs the main looper with Host.idle or idleFor. It then checks
 * view texts, shadow media players, popups and the frames the scooter recorded. Popups and list
 * pickers are found through the application shadow's latest popup window, so each check reads the
 * popup opened last. The @After step switches off any paired scooter, so the next test starts with
 * no link.
 */
package com.sybevo.trittbrett

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.slider.Slider
import com.sybevo.trittbrett.host.Host
import com.sybevo.trittbrett.host.LenScooter
import com.sybevo.trittbrett.host.ShadowMapView
import com.sybevo.trittbrett.model.CommandType
import com.sybevo.trittbrett.model.Item
import com.sybevo.trittbrett.model.ScooterViewModel
import com.sybevo.trittbrett.network.BleManager
import com.sybevo.trittbrett.util.decodeHex
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Types [code] on the keypad of the code screen that the last tap opened. */
fun enterCode(activity: MainActivity, code: String) {
    // The list is indexed by digit, so keys[d] is the button for d. digitToInt throws on any
    // character that is not 0 to 9.
    val keys = listOf(R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
        R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9)
    // Runs pending main-looper work first, so the code screen that the previous tap opened is in
    // place before its buttons are looked up.
    Host.idle()
    code.forEach { activity.findViewById<View>(keys[it.digitToInt()]).performClick() }
    // Lets the app handle the entered code before the caller checks what was sent or shown.
    Host.idle()
}

@RunWith(RobolectricTestRunner::class)
class DashboardLenTest {
    /**
     * Set by connect() or Host.launch(). Every test must set it before touching activity, or the
     * lateinit access throws.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private var scooter: LenScooter? = null
    /**
     * Used here only for parseData and confirmString, the frame that sent() filters out.
     */
    private val model = ScooterViewModel.shared

    /** Job 3: the scooter's values show in km/h and mph; the battery popup switches to voltage; the bike button disconnects. */
    @Test
    fun showsTheScootersValuesInKmhAndMphAndDisconnects() {
        // Values are given in base units and shown as rounded text: mileage 3400 shows as "3.4 km"
        // (3400 / 1000).
        connect { speed = 18.0; battery = 75; mileage = 3400 }
        // The texts come back in the order of the ids passed to texts().
        assertEquals(listOf("Scooter", activity.getString(R.string.connected), "-60 dBm", "18", "KM/H", "75 %", "3.4 km"),
            texts(R.id.device_name_textView, R.id.status_textView, R.id.rssi_textView, R.id.speed_textView,
                R.id.speed_unit_textView, R.id.battery_button, R.id.distance_textView))
        click(R.id.battery_button); pick("Voltage")
        assertEquals("36.0 V", texts(R.id.battery_button)[0])

        // The expected texts are the earlier km values in miles. 30 / 1.609 ≈ 18.6 shows as "19",
        // and 3.4 / 1.609 ≈ 2.1 shows as "2.1 mi". The needle follows the reported speed of 30.
        scooter!!.change(0x18, 2); scooter!!.speed = 30.0; scooter!!.report(); Host.idle()
        assertEquals(listOf("19", "MPH", "2.1 mi"), texts(R.id.speed_textView, R.id.speed_unit_textView, R.id.distance_textView))
        // Compared with a tolerance of 0.1 degrees, because rotation is a float.
        assertEquals(225f, activity.findViewById<View>(R.id.needle_imageView).rotation, 0.1f)

        // The bike button only opens a confirm popup. The link ends after the popup's confirm
        // button is clicked and the looper is idled.
        click(R.id.bike_button); popup().findViewById<View>(R.id.disconnect_confirm_button).performClick(); Host.idle()
        assertFalse(BleManager.isConnected)
        assertEquals(activity.getString(R.string.not_connected), texts(R.id.status_textView)[0])
    }

    /** Job 5: a new code locks, a wrong one sends nothing, the right one unlocks. */
    @Test
    fun locksAndUnlocksWithTheCode() {
        connect()
        // With no code stored, the first entry picks the code and the second confirms it. Only
        // then is a single frame sent.
        click(R.id.lock_button); enter("1234"); enter("1234")
        assertEquals(listOf("FF55170502313233343C"), sent())
        assertTrue(scooter!!.locked && activity.findViewById<View>(R.id.lock_button).isSelected)

        // A wrong code must send nothing, so the count of non-confirmation frames stays at one.
        click(R.id.lock_button); enter("9999")
        assertEquals(1, sent().size)
        enter("1234")
        // The unlock frame differs from the lock frame in one payload byte and in its trailing
        // byte.
        assertEquals("FF55170501313233343B", sent().last())
        assertFalse(scooter!!.locked || activity.findViewById<View>(R.id.lock_button).isSelected)
    }

    /** Seven deletes on an empty code reset the scooter's code to 1234 and unlock it two seconds later. */
    @Test
    fun aForgottenCodeIsResetAndTheScooterUnlocked() {
        // The scooter's code and the stored code differ, so the reset cannot rely on either of
        // them matching.
        connect { locked = true; code = "4711" }
        activity.storeLockCode("1111")
        click(R.id.lock_button)
        // Seven deletes with nothing entered start the reset path. No digit is typed.
        repeat(7) { activity.findViewById<View>(R.id.delete_button).performClick() }; Host.idle()
        assertEquals(listOf("FF55170500313233343A"), sent())
        // The unlock is posted with a delay, so the looper is advanced two seconds before the
        // second frame appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("FF55170501313233343B", sent().last())
        assertFalse(scooter!!.locked)
    }

    /** Job 6: headlight and gear from the dashboard, start mode and unit from the settings. */
    @Test
    fun sendsHeadlightGearStartModeAndUnit() {
        connect()
        // Each tap updates the button state at once: headlight selected and gear text "T".
        click(R.id.headlight_button); click(R.id.gear_button)
        assertTrue(activity.findViewById<View>(R.id.headlight_button).isSelected)
        assertEquals("T", texts(R.id.gear_button)[0])
        // The two settings switches react to touch events, not performClick, so touch() is used
        // for them.
        click(R.id.settings_button); touch(R.id.start_mode_switch); touch(R.id.unit_switch)
        val vm = ScooterViewModel()
        // The expected frames come from a fresh model's string properties, in tap order:
        // headlight, gear, start mode, unit.
        assertEquals(listOf(vm.headlightONString, vm.gearD2String, vm.footKickString, vm.mileString), sent())
    }

    /** Job 9: the settings' self-check shows the reply's error bits as fail, the rest as pass. */
    @Test
    fun selfCheckShowsPassAndFailFromTheReplyBits() {
        // 0x0002 or 0x0020 = 0x0022, which sets bits 1 and 5. The expected fails at list positions
        // 1 and 5 show that row i follows bit i.
        connect { errors = 0x0002 or 0x0020 }
        click(R.id.settings_button); click(R.id.self_check)
        assertEquals(ScooterViewModel().inspectString, sent().single())
        val seals = listOf(R.id.trottle_textView, R.id.brake_textView, R.id.hall_textView, R.id.hardware_textView,
            R.id.battery_textView, R.id.low_energy_textView).map { popup().findViewById<TextView>(it).compoundDrawables[2] }
        // Separate Drawable instances loaded from one resource share a constantState, so comparing
        // constantState tells which rows carry the fail seal.
        val fail = activity.getDrawable(R.drawable.xmark_seal)!!.constantState
        assertEquals(listOf(false, true, false, false, false, true), seals.map { it.constantState == fail })
    }

    /** Job 7: a long tap assigns a recorded horn, which plays; a tap plays it, also after a new start and a rename in the recorder. */
    @Test
    fun assignsAndPlaysAHorn() {
        controller = Host.launch()
        // 64 zero bytes are enough for the horn picker to list the file under its base name
        // "Honk".
        val honk = File(activity.audioDir, "Honk.m4a").apply { writeBytes(ByteArray(64)) }
        // Robolectric's media player shadow needs media info for a data source before it can
        // prepare it. Here every source reports 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val players = mutableListOf<ShadowMediaPlayer>()
        // Collects every player the app creates, in creation order, for the checks below.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        // A long tap opens the horn picker for that button, and pick() assigns the file.
        activity.findViewById<View>(R.id.center_horn_button).performLongClick(); Host.idle()
        pick("Honk")
        // Recreating the activity checks that the assignment survives a new start.
        controller.recreate(); Host.idle()
        click(R.id.center_horn_button); click(R.id.left_horn_button)
        val source = DataSource.toDataSource(activity, Uri.fromFile(honk))
        // Both taps create a player on Honk.m4a.
        assertEquals(listOf(source, source), players.map { it.dataSource })
        // players[1] is the player from the second tap.
        assertEquals(ShadowMediaPlayer.State.STARTED, players[1].state)

        click(R.id.settings_button); click(R.id.horn_recorder)
        // RecyclerView lays out no rows until it is measured and laid out, so the rows are created
        // here by hand.
        val horns = activity.findViewById<RecyclerView>(R.id.horn_list).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        // The rename takes effect when the name field loses focus.
        horns.getChildAt(0).findViewById<EditText>(R.id.horn_name_editText).apply { requestFocus(); setText("Tuut"); clearFocus() }
        // Two navigate-ups lead from the recorder back through the settings to the dashboard.
        activity.onSupportNavigateUp(); activity.onSupportNavigateUp(); Host.idle()
        click(R.id.center_horn_button)
        // The newest player must use the renamed file, so the horn assignment follows the rename.
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(File(activity.audioDir, "Tuut.m4a"))), players.last().dataSource)
    }

    /** Job 8: the motor sound chosen in the settings shows in the volume popup, whose slider and mute set the volume; it plays while riding. */
    @Test
    fun choosesTheMotorSoundAndSetsItsVolume() {
        // Gives every media source 200 ms of media info, so the motor sound player can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        connect()
        // The motor sound is picked from the settings list by its shown name.
        click(R.id.settings_button); click(R.id.motor_sound); pick("F1")
        activity.onSupportNavigateUp(); Host.idle()
        click(R.id.volume_button)
        assertEquals("F1", popup().findViewById<TextView>(R.id.audio_file_textView).text)
        // Setting the slider value fires its listeners like a drag would. The label and the stored
        // preference follow.
        popup().findViewById<Slider>(R.id.volume_slider).value = 40f
        assertEquals("40 %", popup().findViewById<TextView>(R.id.volume_textView).text)
        // The preference keeps the slider's 0 to 100 value.
        assertEquals(40f, activity.sharedPref.getFloat("volume", 0f))
        scooter!!.speed = 12.0; scooter!!.report(); Host.idle()
        val motor = players.single()
        // The player volume is the preference scaled to 0 to 1, so 40 gives 0.4. Riding at 12
        // starts the sound.
        assertEquals(listOf(R.raw.f1, 0.4f, ShadowMediaPlayer.State.STARTED), listOf(motor.sourceResId, motor.leftVolume, motor.state))
        scooter!!.speed = 0.0; scooter!!.report(); Host.idle()
        // Standing still releases the player, which the shadow shows as END, not PAUSED.
        assertEquals(ShadowMediaPlayer.State.END, motor.state)
        popup().findViewById<View>(R.id.mute_button).performClick()
        // Mute stores a volume of 0. The default of 100 in the read shows that a real 0 was
        // written.
        assertEquals(0f, activity.sharedPref.getFloat("volume", 100f))
        // a link that ends while riding: the next link, to a standing scooter, starts no sound
        scooter!!.speed = 24.0; scooter!!.report(); Host.idle()
        scooter!!.switchOff(); Host.idle()
        assertEquals(ShadowMediaPlayer.State.END, players[1].state)
        scooter!!.speed = 0.0
        // The re-paired scooter reports speed 0, so no third player may appear.
        assertTrue(Host.pair(activity, scooter!!))
        assertEquals(2, players.size)
    }

    /** Job 12: a recorded track keeps its GPS points and a geotagged photo, shows on the map, is saved and listed. */
    @Test
    fun recordsATrackWithGpsPointsAndAPhoto() {
        controller = Host.launch()
        click(R.id.record_button)
        val points = listOf(LatLng(52.52, 13.40), LatLng(52.53, 13.42))
        // The LocationManager shadow injects GPS fixes as if they came from the provider.
        val gps = shadowOf(activity.getSystemService(LocationManager::class.java))
        points.forEach {
            // The clock is advanced one second before each fix, so the fixes carry different
            // times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = it.latitude; longitude = it.longitude; time = System.currentTimeMillis()
                // Each fix is stamped with the current wall and elapsed time, so the app sees it
                // as fresh.
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        Host.idle()
        // Answers the camera intent with a 4 by 4 bitmap in the "data" extra, which is where
        // ACTION_IMAGE_CAPTURE puts its thumbnail.
        fun photo() {
            click(R.id.camera_button)
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))); Host.idle()
        }
        photo()
        // The map view's shadow holds the map, so the drawn polyline can be read back.
        val map = Shadow.extract<ShadowMapView>(activity.findViewById<MapView>(R.id.mapView)).map
        assertEquals(points, map.polylines.single().points)
        // The second tap on the record button ends the track, which saves it.
        click(R.id.record_button)

        // single() fails if zero or several tracks were saved.
        val track = activity.loadTracks().single()
        assertEquals(points, track.coordinates)
        // The photo is placed at the last fix before it was taken, points[1].
        assertEquals(points[1], track.photos.single().coordinate)
        // The photo is stored as a PNG named after its photoId.
        assertTrue(File(activity.filesDir, "photos/${track.photos[0].photoId}.png").exists())
        click(R.id.track_list_button)
        val list = activity.findViewById<RecyclerView>(R.id.track_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Only the first 10 characters are compared, so a difference in formatting later in the
        // string does not fail the check.
        assertEquals(track.dateString!!.take(10), list.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.date_textView).text.take(10))

        // a photo of the next track, before its first fix, has no place
        activity.onSupportNavigateUp(); Host.idle()
        // The track list is left first, then a second track gets a photo before any GPS fix.
        click(R.id.record_button); photo(); click(R.id.record_button)
        // The new track is the one with no coordinates, and its photo has a null coordinate.
        assertNull(activity.loadTracks().first { it.coordinates.isEmpty() }.photos.single().coordinate)
    }

    /** Only a whole frame with its checksum counts; a frame without payload has none. */
    @Test
    fun parseDataTakesOnlyWholeFramesWithTheirChecksum() {
        // A whole frame: header, type, length 02, two payload bytes and a trailing check byte.
        val data = model.parseData("FF550A024650F6".decodeHex())
        assertTrue(data.isValid)
        assertEquals(CommandType.speed, data.commandType)
        assertArrayEquals(byteArrayOf(0x46, 0x50), data.payload)
        // The same frame with only its last byte changed fails the check.
        assertFalse(model.parseData("FF550A024650F7".decodeHex()).isValid)
        // Three bytes are too short to hold a whole frame.
        assertFalse(model.parseData("FF5555".decodeHex()).isValid)
        // The confirmation frame carries no payload, so payload is null rather than empty.
        assertNull(model.parseData(model.confirmString.decodeHex()).payload)
    }

    @After
    fun switchOff() {
        // The ?. lets tests that never paired a scooter pass through.
        scooter?.switchOff(); Host.idle()
    }

    private fun connect(setup: LenScooter.() -> Unit = {}) {
        controller = Host.launch()
        // The setup lambda runs before pairing, so the first report already carries its values.
        // Host.pair returns false when the link fails.
        assertTrue(Host.pair(activity, LenScooter().apply(setup).also { scooter = it }))
    }

    /** The frames the app wrote, less the confirmations it repeats every second. */
    private fun sent() = scooter!!.received.filter { it != model.confirmString }

    /**
     * Every tap is followed by idling, so the app's reaction is visible to the next line.
     */
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick(); Host.idle()
    }

    /** A finger's tap, for switches that act only while pressed. */
    private fun touch(id: Int) {
        // A down event and an up event at the same time and position, inside the view's bounds.
        val view = activity.findViewById<View>(id)
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
        Host.idle()
    }

    private fun enter(code: String) = enterCode(activity, code)

    /**
     * The popup opened last, whichever view opened it.
     */
    private fun popup(): View = shadowOf(activity.application).latestPopupWindow.contentView

    /** Taps the row of the open list popup that shows [name]. */
    private fun pick(name: String) {
        // The cast fails if the latest popup is not a list.
        val list = popup() as ListView
        // first() throws if no row carries the name, which fails the test with a clear cause.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Item).name == name }
        // Clicks a row view freshly built by the adapter, not through the ListView's item-click
        // path.
        list.adapter.getView(position, null, list).performClick(); Host.idle()
    }

    /**
     * The texts come back in the order of ids, which lets whole screens be compared as lists.
     */
    private fun texts(vararg ids: Int) = ids.map { activity.findViewById<TextView>(it).text.toString() }
}
