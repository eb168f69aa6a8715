/*
 * Robolectric tests of the scan screen. A tap on the bike button starts a BLE scan that lists only
 * the scooter under its alias and keeps its latest signal strength. The scan ends by itself after
 * 12 seconds, and a tap on the row opens the dashboard and connects. With Bluetooth off, the app
 * asks to enable it and registers no scan callback.
 */
package com.sybevo.trittbrett

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.sybevo.trittbrett.host.Host
import com.sybevo.trittbrett.host.LenScooter
import com.sybevo.trittbrett.network.BleManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @Test
    fun listsOnlyScootersByAliasAndRssiStopsAfter12sAndATapConnects() {
        val activity = Host.launch().get()
        val scooter = LenScooter()
        // A second advertiser with another name must be filtered out, since the list is expected
        // to hold exactly one row.
        LenScooter("C0:FF:EE:00:00:02", "Headphones").advertise()
        activity.findViewById<View>(R.id.bike_button).performClick(); Host.idle()
        val button = activity.findViewById<TextView>(R.id.scan_button)
        assertEquals(activity.getString(R.string.stop), button.text)
        // Two adverts from the same scooter must merge into one row that shows the later value,
        // -55 dBm, not -70.
        scooter.advertise(-70); scooter.advertise(-55); Host.idle()

        val list = activity.findViewById<RecyclerView>(R.id.device_list)
        // Lays the list out at full-screen size so that row 0 has a view holder to inspect.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Trittbrett (Scooter)", row.findViewById<TextView>(R.id.device_name).text)
        assertEquals("-55 dBm", row.findViewById<TextView>(R.id.device_rssi).text)
        assertTrue(Host.idleUntil { activity.findViewById<View>(R.id.sector_imageView).rotation != 0f })

        // Moves the main looper forward by 12 s of virtual time, which runs the scan's timeout.
        // The button label going back to scan shows that the scan stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertEquals(activity.getString(R.string.scan), button.text)

        row.performClick(); Host.idle()
        assertEquals(R.id.dashboardFragment, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertTrue(Host.idleUntil { BleManager.isConnected })
        scooter.switchOff(); Host.idle()
    }

    @Test
    fun withBluetoothOffAsksToSwitchItOnInsteadOfScanning() {
        val activity = Host.launch().get()
        val adapter = activity.getSystemService(BluetoothManager::class.java).adapter
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // Bluetooth is switched off after launch, so the check happens when the bike button is
        // tapped.
        shadowOf(adapter).setEnabled(false)
        activity.findViewById<View>(R.id.bike_button).performClick(); Host.idle()
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // An empty callback list on the shadow scanner means no LE scan was ever started.
        assertTrue(scanner.scanCallbacks.isEmpty())
    }
}
