/*
 * Robolectric tests for a ZYD controller linked through Core. connectZyd advertises the
 * ZydController, opens the scan screen from the bike button, taps the one listed device and waits
 * until BleManager reports the ZYD link. The test waits with Host.idleUntil for each value to
 * arrive. It then drives the lock through the shared code keypad. The @After step disconnects
 * through Core and waits for the link to drop, so the next test starts unlinked.
 */
package com.sybevo.trittbrett

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybevo.trittbrett.host.Host
import com.sybevo.trittbrett.host.ZydController
import com.sybevo.trittbrett.network.BleManager
import com.torveren.library.Core
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Opens the scan screen from the dashboard and taps the ZYD controller, as a rider does; back on the dashboard once Core is connected. */
fun connectZyd(activity: MainActivity, zyd: ZydController) {
    // The controller must advertise before the bike button starts the scan, or the list stays
    // empty.
    zyd.advertise()
    activity.findViewById<View>(R.id.bike_button).performClick()
    // The lookup uses ?. because the list exists only once the scan screen is shown. Exactly one
    // row is expected.
    assertTrue(Host.idleUntil { activity.findViewById<RecyclerView>(R.id.device_list)?.childCount == 1 })
    activity.findViewById<RecyclerView>(R.id.device_list).getChildAt(0).performClick()
    // idleUntil returns false if the condition never holds, which fails the assertion.
    assertTrue(Host.idleUntil { BleManager.isConnectedZYD })
}

@RunWith(RobolectricTestRunner::class)
class DashboardZydTest {
    @After
    fun disconnect() {
        // Disconnects through Core, then waits for BleManager to see the link gone.
        Core.instance.disconnect()
        Host.idleUntil { !BleManager.isConnectedZYD }
    }

    @Test
    fun showsTheZydScootersSpeedBatteryAndLock() {
        val activity = Host.launch().get()
        val zyd = ZydController().apply { speed = 21f; battery = 64 }
        connectZyd(activity, zyd)
        val speed = activity.findViewById<TextView>(R.id.speed_textView)
        val lock = activity.findViewById<View>(R.id.lock_button)
        // The speed arrives through the link asynchronously, so the test waits for it. 21f shows
        // as "21".
        assertTrue(Host.idleUntil { speed.text == "21" })
        assertEquals("64 %", activity.findViewById<TextView>(R.id.battery_button).text)
        // A selected lock button means the controller reports itself locked.
        assertTrue(lock.isSelected)
        // Job 5: the code unlocks and locks through the controller's lock switch.
        activity.storeLockCode("1234")
        lock.performClick(); enterCode(activity, "1234")
        assertTrue(Host.idleUntil { !activity.findViewById<View>(R.id.lock_button).isSelected })
        activity.findViewById<View>(R.id.lock_button).performClick(); enterCode(activity, "1234")
        assertTrue(Host.idleUntil { activity.findViewById<View>(R.id.lock_button).isSelected })
    }
}
