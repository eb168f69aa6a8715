/*
 * Robolectric tests of app start. A launch lands on the dashboard with the action bar titled after
 * it, creates the tracks, photos and audios folders, and can store and read back a lock code.
 * Launched without grants, the app asks for the four runtime permissions.
 */
package com.sybevo.trittbrett

import android.Manifest
import androidx.navigation.findNavController
import com.sybevo.trittbrett.host.Host
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun opensOnTheDashboardWithItsFoldersAndEncryptedPreferences() {
        val activity = Host.launch().get()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.dashboardFragment, navController.currentDestination?.id)
        assertEquals(navController.currentDestination?.label, activity.supportActionBar?.title)
        // The folder name is the assertion message, so a failure names the missing folder.
        listOf("tracks", "photos", "audios").forEach { assertTrue(it, File(activity.filesDir, it).isDirectory) }
        activity.storeLockCode("1234")
        // Reading back the stored code shows the encrypted preferences work after launch.
        assertEquals("1234", activity.readLockCode())
    }

    @Test
    fun asksForTheRuntimePermissionsNotYetGranted() {
        val activity = Host.launch(granted = false).get()
        // Holds only the last permission request; containsAll lets it include more permissions
        // than these four.
        val requested = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(requested.containsAll(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)))
    }
}
