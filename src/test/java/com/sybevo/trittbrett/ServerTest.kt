/*
 * Robolectric tests of the app's exchanges with a local Backend. Each test marks the device online
 * and launches MainActivity. It then drives the app through saved data, preferences or the
 * registration form, and checks the backend's stored trips, tracks, contacts, users and
 * registrations, plus its ordered request log. Requests are answered on other threads, so await
 * and settle pump the main looper between sleeps. Relaunching through Host.launch is how tests
 * trigger the uploads and updates the app runs at start.
 */
package com.sybevo.trittbrett

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.findNavController
import com.sybevo.trittbrett.host.Backend
import com.sybevo.trittbrett.host.Host
import com.sybevo.trittbrett.host.LenScooter
import com.sybevo.trittbrett.network.NetworkManager
import com.sybevo.trittbrett.model.Item
import com.sybevo.trittbrett.model.Track
import com.sybevo.trittbrett.model.TripService
import java.io.File
import java.time.LocalDate
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Jobs 13 (server side), 14, 15 and 16: the app's exchanges with the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own empty backend,
     * which stop() ends afterwards.
     */
    private val backend = Backend().start()
    private lateinit var activity: MainActivity
    /**
     * This is a getter, not a stored value, so it follows activity after each relaunch.
     */
    private val prefs get() = activity.sharedPref
    private val email = "eva@example.org"

    @Before
    fun online() {
        // Gives the active network the internet capability before launch, so the activity sees an
        // online device.
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        activity = Host.launch().get()
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun pastTripsAndUnsyncedTracksAreUploadedOnce() {
        // Today's trip must stay in the cache, while the past day's trip is uploaded and its cache
        // file removed.
        val today = LocalDate.now().toString()
        activity.saveTrip(TripService(dateString = "2024-03-01", mileage = 1200))
        activity.saveTrip(TripService(dateString = today))
        activity.saveTrack(Track(date = Date(), mileage = 3400))
        // The vehicle number is stored in lower case, and the backend must receive it upper-cased
        // as registration_id.
        prefs.edit().putString("email", email).putString("vehicleNumber", "wtb1234567890")
            .putBoolean("isPrivacyConfirmed", true).apply()
        // Relaunches so that the start-up uploads run with these preferences in place.
        activity = Host.launch().get()
        // Both uploads are finished when the past day's file is gone and the only track is marked
        // synced.
        await { !File(activity.cacheDir, "2024-03-01.json").exists() && activity.loadTracks().single().isSync }
        assertEquals(1200, backend.trips.values.single().getInt("mileage"))
        assertEquals("WTB1234567890", backend.tracks.values.single().getString("registration_id"))
        assertTrue(File(activity.cacheDir, "$today.json").exists())
        // Activating the email makes the next start fetch the user. The counts after settle then
        // show that neither the trip nor the track was sent a second time.
        backend.activate(email)
        activity = Host.launch().get()
        await { "GET users" in backend.requests }
        // Waits so that a late duplicate POST would already be in the request log before counting.
        settle()
        assertEquals(1, backend.requests.count { it == "POST tracks" })
        assertEquals(1, backend.requests.count { it == "POST trips" })
    }

    @Test
    fun nothingIsUploadedWithoutVehicleNumberOrConsent() {
        activity.saveTrip(TripService(dateString = "2024-03-01"))
        activity.saveTrack(Track(date = Date()))
        // Vehicle number without privacy consent: the contact may be looked up and posted, but the
        // track and trip posts must send nothing.
        prefs.edit().putString("email", email).putString("vehicleNumber", "WTB1234567890").apply()
        activity.updateRegistration()
        await { "POST contacts" in backend.requests }
        settle()
        // The reverse case: consent without a vehicle number must also block both uploads.
        prefs.edit().remove("vehicleNumber").putBoolean("isPrivacyConfirmed", true).apply()
        activity.postTracks()
        activity.postTrips()
        settle()
        // Compares the exact request list, so any upload or extra contact request fails the test.
        assertEquals(listOf("GET contacts/$email", "POST contacts"), backend.requests)
    }

    @Test
    fun deletingATrackDeletesItOnTheServerToo() {
        val track = Track(date = Date())
        activity.saveTrack(track)
        // Seeds the server copy under the track's id, so the delete shows as backend.tracks
        // becoming empty.
        backend.tracks[track.trackId] = JSONObject().put("track_id", track.trackId)
        activity.findNavController(R.id.nav_host_fragment).navigate(DashboardFragmentDirections.actionDashboardFragmentToTrackFragment())
        Host.idle()
        activity.findViewById<View>(R.id.delete_track_Button).performClick()
        await { backend.tracks.isEmpty() }
        assertTrue(activity.loadTracks().isEmpty())
    }

    @Test
    fun registeringCreatesThenUpdatesContactUserAndVehicleAndDeletingTheAccountRemovesThem() {
        val scooter = LenScooter().apply { vehicleNumber = "TBT4245" }
        assertTrue(Host.pair(activity, scooter))
        register("WTB1234567890")
        await { backend.contacts.containsKey(email) && backend.registrations.containsKey("WTB1234567890") }
        // the sliders were never moved: no age or weight was given
        assertEquals(listOf(0, 0), listOf(prefs.getInt("age", -1), prefs.getInt("weight", -1)))
        // After activation, the second registration creates the user and updates the existing
        // registration with a PUT.
        backend.activate(email)
        register("WTB1234567890")
        await { backend.users.size == 1 && backend.requests.contains("PUT registrations/WTB1234567890") }
        // the user was made after the vehicle's update: the next start gives the vehicle the user's id
        activity = Host.launch().get()
        await { backend.registrations["WTB1234567890"]?.optString("user_id") == prefs.getString("userId", null) }
        // The paired scooter's vehicle number TBT4245 shows up inside hw_version, while device
        // type and firmware version come from the scooter as well.
        assertEquals(listOf("LEN_v2_2019", "TBT4245_v2.0", "82568718"),
            backend.registrations.getValue("WTB1234567890").run { listOf("device_type", "hw_version", "fw_version").map(::optString) })
        assertTrue(Host.pair(activity, scooter))
        // A new vehicle number and nickname must rename the one user and move the contact's FIN
        // attribute. It must also replace the registration, leaving only the new key, bound to the
        // same user id.
        register("WTB1234567891", "evi")
        await { backend.users.values.single().optString("nick_name") == "evi" }
        await { backend.contacts.getValue(email).getJSONObject("attributes").getString("FIN") == "WTB1234567891" }
        assertEquals(setOf("WTB1234567891"), backend.registrations.keys)
        assertEquals(prefs.getString("userId", null), backend.registrations.values.single().getString("user_id"))

        openForm()
        // Deleting needs a second confirmation in the popup.
        form<Button>(R.id.delete_account_button).performClick()
        popup<Button>(R.id.delete_done_button).performClick()
        // The contact itself stays, since getValue(email) must still find it; only its list ids
        // are emptied and the user removed.
        await { backend.users.isEmpty() && backend.contacts.getValue(email).getJSONArray("listIds").length() == 0 }
        assertNull(prefs.getString("email", null))
        // Both defaults are true, so the check passes only if each key is stored as false, not
        // merely missing.
        assertFalse(prefs.getBoolean("isPrivacyConfirmed", true) || prefs.getBoolean("deleteReg", true))
        assertEquals("", form<EditText>(R.id.email_editText).text.toString())
        // the cleared boxes hold no consent: a new email and vehicle number alone don't allow registering
        form<EditText>(R.id.email_editText).setText(email)
        form<EditText>(R.id.vehicle_number_editText).setText("WTB1234567890")
        // Moves focus away so that the vehicle number field's focus-lost check runs.
        leave(R.id.vehicle_number_editText)
        assertFalse(form<Button>(R.id.register_button).isEnabled)
    }

    @Test
    fun theFormChecksEmailVinLengthAndConsent() {
        openForm()
        // An incomplete email is rejected through an alert popup when focus leaves the field.
        form<EditText>(R.id.email_editText).setText("eva@example")
        leave(R.id.email_editText)
        assertEquals(activity.getString(R.string.invalid_email), popup<TextView>(R.id.alert_message_textView).text)
        form<EditText>(R.id.email_editText).setText(email)
        // Six characters are rejected, while the 13-character number below passes.
        form<EditText>(R.id.vehicle_number_editText).setText("WTB123")
        leave(R.id.vehicle_number_editText)
        assertEquals(activity.getString(R.string.invalid_vin), popup<TextView>(R.id.alert_message_textView).text)
        form<EditText>(R.id.vehicle_number_editText).setText("WTB1234567890")
        leave(R.id.vehicle_number_editText)
        // Valid fields alone keep the button disabled; ticking the newsletter box enables it.
        assertFalse(form<Button>(R.id.register_button).isEnabled)
        tick(R.id.newsletter_checkBox)
        assertTrue(form<Button>(R.id.register_button).isEnabled)
    }

    @Test
    fun aFailedDeletionIsRetriedByTheNextUpdate() {
        // Server and preferences share user u1, marked active, so deleteRegistration has a user to
        // delete.
        backend.users["u1"] = JSONObject().put("user_id", "u1")
        prefs.edit().putString("userId", "u1").putString("email", email).putBoolean("isUserActive", true).apply()
        val serverUrl = NetworkManager.serverUrl
        // An unreachable server URL makes the delete request fail.
        NetworkManager.serverUrl = "http://localhost:1" // nothing answers there
        activity.deleteRegistration()
        // The failure sets deleteReg and keeps userId, so the deletion is still pending.
        await { prefs.getBoolean("deleteReg", false) }
        assertEquals("u1", prefs.getString("userId", null))
        // no newsletter question to a user being deleted
        activity = Host.launch().get()
        openForm()
        // Leaving the form with up navigation is where the newsletter question would appear; no
        // popup may be shown.
        activity.onSupportNavigateUp()
        Host.idle()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
        // Restores the URL before relaunching; the start-up update then retries the pending
        // deletion and clears deleteReg and userId.
        NetworkManager.serverUrl = serverUrl
        activity = Host.launch().get()
        await { backend.users.isEmpty() && !prefs.getBoolean("deleteReg", true) }
        assertNull(prefs.getString("userId", null))
    }

    @Test
    fun theNewsletterOptInReachesTheContact() {
        // The contact exists on the server with ACTIVEBOOL true and NEWSBOOL false.
        // updateRegistration reads it and marks the user active locally.
        backend.contacts[email] = JSONObject().put("email", email).put("listIds", JSONArray().put(6))
            .put("attributes", JSONObject().put("ACTIVEBOOL", true).put("FIN", "WTB1234567890").put("NEWSBOOL", false))
        prefs.edit().putString("email", email).putString("vehicleNumber", "WTB1234567890").apply()
        activity.updateRegistration()
        await { prefs.getBoolean("isUserActive", false) }
        openForm()
        // An active user who has not opted in gets the newsletter popup on leaving the form.
        // Confirming it must set NEWSBOOL on the contact and isNewsletterConfirmed locally.
        activity.onSupportNavigateUp()
        Host.idle()
        popup<Button>(R.id.newsletter_done_button).performClick()
        await { backend.contacts.getValue(email).getJSONObject("attributes").getBoolean("NEWSBOOL") }
        assertTrue(prefs.getBoolean("isNewsletterConfirmed", false))
    }

    /** Fills the registration form as a user would (model chosen in its popup) and confirms it. */
    private fun register(vehicleNumber: String, nickname: String = "eva") {
        openForm()
        form<Button>(R.id.model_button).performClick()
        val models = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // Finds the KALLE model by name, not by position in the list.
        val kalle = (0 until models.adapter.count).first { (models.adapter.getItem(it) as Item).name == "KALLE" }
        // performClick on a view taken from getView runs only a listener set on that row view, not
        // the ListView's item click listener.
        models.adapter.getView(kalle, null, models).performClick()
        Host.idle()
        form<EditText>(R.id.nickname_editText).setText(nickname)
        form<EditText>(R.id.email_editText).setText(email)
        form<EditText>(R.id.vehicle_number_editText).setText(vehicleNumber)
        // Clicking a box that is already ticked would untick it, so it is only clicked when clear.
        if (!form<CheckBox>(R.id.privacy_checkBox).isChecked) tick(R.id.privacy_checkBox)
        form<Button>(R.id.register_button).performClick()
        // Confirms the alert that follows the register tap, then lets the queued work run.
        popup<Button>(R.id.alert_done_button).performClick()
        Host.idle()
    }

    private fun openForm() {
        activity.findNavController(R.id.nav_host_fragment).navigate(DashboardFragmentDirections.actionDashboardFragmentToRegistrationFragment())
        Host.idle()
    }

    /**
     * The cast to T is unchecked, so a wrong type fails with ClassCastException where the result
     * is used.
     */
    private fun <T : View> form(id: Int): T = activity.findViewById(id)

    /**
     * Looks only in the most recently shown popup window.
     */
    private fun <T : View> popup(id: Int): T =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(id)

    /**
     * Focus goes to the field and then to the nickname field, which fires the first field's
     * focus-lost handling. Called with the nickname field itself, it would trigger nothing.
     */
    private fun leave(id: Int) {
        form<View>(id).requestFocus()
        form<View>(R.id.nickname_editText).requestFocus()
    }

    /**
     * Sets isPressed around the click, so a handler that checks isPressed treats it as a user's
     * tap.
     */
    private fun tick(id: Int) = form<CheckBox>(id).run {
        isPressed = true
        performClick()
        isPressed = false
    }

    /** Runs the main looper until [condition] holds, while the requests' threads answer. */
    private fun await(condition: () -> Boolean) {
        // 2000 rounds of at least 10 ms give the condition about 20 s or more before the test
        // fails.
        repeat(2000) {
            Host.idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Gives requests that might have been sent the time to arrive and be answered. */
    private fun settle() {
        // A fixed 300 ms pause and then one idle; a request still in flight after that is not
        // seen.
        Thread.sleep(300)
        Host.idle()
    }
}
