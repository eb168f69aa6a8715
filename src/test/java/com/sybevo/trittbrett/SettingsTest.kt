/*
 * Robolectric tests of the settings screen and its lock code dialog. The helpers navigate to
 * settings and tap views with the pressed flag set. They also type a code digit by digit through
 * buttons found by resource name, and read the dialog's message. The tests check which switches
 * are enabled with and without a connected, unlocked scooter. They also cover setting and
 * confirming a code, switching it off with the code, changing it with the old code, and clearing
 * it with seven deletes.
 */
package com.sybevo.trittbrett

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.findNavController
import com.sybevo.trittbrett.host.Host
import com.sybevo.trittbrett.model.LockStatus
import com.sybevo.trittbrett.model.ScooterViewModel
import com.sybevo.trittbrett.network.BleManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Launched on first use and then kept for the whole test, like nav.
     */
    private val activity by lazy { Host.launch().get() }
    private val nav by lazy { activity.findNavController(R.id.nav_host_fragment) }

    private fun openSettings() { nav.navigate(R.id.action_dashboardFragment_to_settingsFragment); Host.idle() }
    private fun tap(id: Int) { activity.findViewById<View>(id).apply { isPressed = true; performClick(); isPressed = false }; Host.idle() }
    /**
     * Each digit d maps to the id named "button" plus d: "1234" taps button1, button2, button3 and
     * button4.
     */
    private fun enter(code: String) = code.forEach { d -> tap(activity.resources.getIdentifier("button$d", "id", activity.packageName)) }
    private fun message() = activity.findViewById<TextView>(R.id.message_textView).text.toString()
    /**
     * The dialog counts as open while its message view can be found.
     */
    private fun codeScreenOpen() = activity.findViewById<View?>(R.id.message_textView) != null

    @Test
    fun switchesAreEnabledOnlyWhenTheyApplyAndTheEntriesLeadOn() {
        openSettings()
        assertFalse(activity.findViewById<SwitchCompat>(R.id.start_mode_switch).isEnabled)
        assertFalse(activity.findViewById<SwitchCompat>(R.id.unit_switch).isEnabled)
        assertTrue(activity.findViewById<SwitchCompat>(R.id.code_switch).isEnabled)
        // Without a connection, the firmware entry stays on settings, while the horn recorder
        // entry opens the recorder.
        tap(R.id.fw_update)
        assertEquals(R.id.settingsFragment, nav.currentDestination?.id)
        tap(R.id.horn_recorder)
        assertEquals(R.id.recorderFragment, nav.currentDestination?.id)
        nav.popBackStack(); Host.idle()

        // Sets the shared connection and lock state directly; settings is then reopened so the
        // switches are set up again from them.
        BleManager.isConnected = true
        ScooterViewModel.shared.lockStatus = LockStatus.unlock
        nav.popBackStack(); openSettings()
        assertTrue(activity.findViewById<SwitchCompat>(R.id.start_mode_switch).isEnabled)
        assertTrue(activity.findViewById<SwitchCompat>(R.id.unit_switch).isEnabled)
    }

    @Test
    fun theCodeSwitchSetsAConfirmedCodeAndAsksForItToSwitchOff() {
        openSettings()
        tap(R.id.code_switch)
        // Cancelling the first dialog leaves the switch off and the dialog closed.
        tap(R.id.code_cancel_button)
        assertFalse(codeScreenOpen() || activity.findViewById<SwitchCompat>(R.id.code_switch).isChecked)
        tap(R.id.code_switch)
        assertEquals(activity.getString(R.string.enter_new_code), message())
        enter("1234")
        assertEquals(activity.getString(R.string.confirm_new_code), message())
        // The same four digits twice store the code and turn the switch on.
        enter("1234")
        assertFalse(codeScreenOpen())
        assertEquals("1234", activity.readLockCode())
        assertTrue(activity.findViewById<SwitchCompat>(R.id.code_switch).isChecked)

        tap(R.id.code_switch)
        // A wrong code keeps the dialog open and asks for the code again; the right one closes it
        // and turns the switch off.
        enter("0000")
        assertTrue(codeScreenOpen())
        assertEquals(activity.getString(R.string.enter_code), message())
        enter("1234")
        assertFalse(codeScreenOpen())
        assertFalse(activity.findViewById<SwitchCompat>(R.id.code_switch).isChecked)
    }

    @Test
    fun aChangeNeedsTheOldCodeAndSevenDeletesResetIt() {
        // A stored code with an unlocked scooter, so the switch opens a dialog offering the reset
        // button.
        activity.storeLockCode("1234")
        ScooterViewModel.shared.lockStatus = LockStatus.unlock
        openSettings()
        tap(R.id.code_switch)
        tap(R.id.code_reset_button)
        assertEquals(activity.getString(R.string.enter_old_code), message())
        // A wrong old code leaves the prompt unchanged; only the right one leads on to the new
        // code.
        enter("9999")
        assertEquals(activity.getString(R.string.enter_old_code), message())
        enter("1234")
        assertEquals(activity.getString(R.string.enter_new_code), message())
        enter("5678"); enter("5678")
        assertEquals("5678", activity.readLockCode())

        tap(R.id.code_switch)
        // Six deletes keep the dialog open; the seventh closes it and stores an empty code.
        repeat(6) { tap(R.id.delete_button) }
        assertTrue(codeScreenOpen())
        tap(R.id.delete_button)
        assertFalse(codeScreenOpen())
        assertEquals("", activity.readLockCode())
    }
}
