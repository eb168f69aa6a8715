/*
 * Robolectric tests of the firmware update screen. The first test links a ZydController, opens the
 * update from the settings and confirms the popup. It collects every progress text until "100 %".
 * It then checks the image the controller received against the firmware in DBUtils, and checks
 * that the app returns to the dashboard with live speed. The second test calls the activity's
 * fwInterface directly with a success, no link needed, and checks that leaving the screen at once
 * is not undone by the delayed return. The @After step disconnects through Core and waits for the
 * link to drop.
 */
package com.sybevo.trittbrett

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.sybevo.trittbrett.host.Host
import com.sybevo.trittbrett.host.ZydController
import com.sybevo.trittbrett.network.BleManager
import com.torveren.library.Core
import com.torveren.library.help.DBUtils
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirmwareTest {
    @After
    fun disconnect() {
        Core.instance.disconnect()
        Host.idleUntil { !BleManager.isConnectedZYD }
    }

    @Test
    fun updatesTheControllerFromTheSettingsWithProgress() {
        val activity = Host.launch().get()
        val zyd = ZydController()
        connectZyd(activity, zyd)
        activity.findViewById<View>(R.id.settings_button).performClick()
        Host.idle()
        activity.findViewById<View>(R.id.fw_update).performClick()
        // The button is enabled only after the controller's version is known, which the next check
        // reads as "ZYD10-H1".
        assertTrue(Host.idleUntil { activity.findViewById<View>(R.id.update_Button)?.isEnabled == true })
        val button = activity.findViewById<View>(R.id.update_Button)
        assertEquals("ZYD10-H1", activity.findViewById<TextView>(R.id.hw_version_textView).text)
        button.performClick()
        // Starting the update asks for confirmation in a popup first.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.disconnect_confirm_button).performClick()
        val progress = activity.findViewById<TextView>(R.id.progress_textView)
        val seen = mutableSetOf<String>()
        // Waits up to 20000 for "100 %". Each pass adds the current text, so intermediate steps
        // are recorded even if they show briefly.
        assertTrue(Host.idleUntil(20000) { seen += progress.text.toString(); progress.text == "100 %" })
        // These are sixths rounded down: 1/6 = 16.7 gives 16, 2/6 = 33.3 gives 33, 4/6 = 66.7
        // gives 66.
        assertTrue(seen.containsAll(listOf("16 %", "33 %", "50 %", "66 %", "83 %")))
        assertEquals(activity.getString(R.string.update_success), activity.findViewById<TextView>(R.id.update_status_textView).text)
        // The controller must end up holding exactly the second element that DBUtils returns for
        // this hardware and version.
        assertArrayEquals(DBUtils.getFirmware("ZYD10-H1", "V1.1.0")!![1], zyd.image)
        val nav = activity.findNavController(R.id.nav_host_fragment)
        assertTrue(Host.idleUntil { nav.currentDestination?.id == R.id.dashboardFragment })
        // A speed change after the update must reach the dashboard, so the link still works.
        zyd.speed = 19f
        assertTrue(Host.idleUntil { activity.findViewById<TextView>(R.id.speed_textView).text == "19" })
    }

    @Test
    fun leavingTheScreenRightAfterASuccessfulUpdateStaysWhereTheUserWent() {
        val activity = Host.launch().get()
        val nav = activity.findNavController(R.id.nav_host_fragment)
        nav.navigate(R.id.action_dashboardFragment_to_settingsFragment); Host.idle()
        nav.navigate(R.id.action_settingsFragment_to_firmwareFragment); Host.idle()
        // Reports a successful update directly, without a controller.
        activity.fwInterface!!.didChangeFirmwareStatus(true)
        // The two seconds cover the delayed return. The user's own navigate-up must still win.
        activity.onSupportNavigateUp(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(R.id.settingsFragment, nav.currentDestination?.id)
    }
}
