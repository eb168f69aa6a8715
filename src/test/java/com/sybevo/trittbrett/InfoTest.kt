/*
 * One Robolectric walk through the info screen. The test sets the shared model number to paul,
 * then reads the scooter details page. It opens the FAQ with no internet capability, where it must
 * stay put, and then with one, where it opens the web screen. It registers a mail handler for the
 * feedback send intent and checks the subject. Last, it reads the version from the about popup.
 * Each step navigates or taps, idles the looper and pops back before the next.
 */
package com.sybevo.trittbrett

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.sybevo.trittbrett.host.Host
import com.sybevo.trittbrett.model.ModelNumber
import com.sybevo.trittbrett.model.ScooterViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class InfoTest {
    @Test
    fun showsTheScooterDetailsTheOnlinePagesTheFeedbackMailAndTheAbout() {
        val activity = Host.launch().get()
        // The model number is set before any screen reads it. The details and the feedback subject
        // both come from it.
        ScooterViewModel.shared.modelNumber = ModelNumber.paul.rawValue
        val nav = activity.findNavController(R.id.nav_host_fragment)
        fun tap(id: Int) { activity.findViewById<View>(id).performClick(); Host.idle() }
        nav.navigate(R.id.action_dashboardFragment_to_infoFragment); Host.idle()

        tap(R.id.scooter_details)
        assertEquals(R.id.scooterDetailFragment, nav.currentDestination?.id)
        assertEquals("PAUL", activity.findViewById<TextView>(R.id.model_name_textView).text)
        // Weight and capacity are looked up from the model number.
        assertEquals("23 kg", activity.findViewById<TextView>(R.id.weight_textView).text)
        assertEquals("14.7 Ah", activity.findViewById<TextView>(R.id.capacity_textView).text)
        nav.popBackStack(); Host.idle()

        // offline the FAQ stays closed; online it opens in the web screen under its title
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        // An empty NetworkCapabilities has no INTERNET capability, so the app treats the network
        // as offline.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance())
        tap(R.id.faq)
        // With no internet the tap must not navigate away from the info screen.
        assertEquals(R.id.infoFragment, nav.currentDestination?.id)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, online)
        tap(R.id.faq)
        assertEquals(R.id.webFragment, nav.currentDestination?.id)
        assertEquals(activity.getString(R.string.faq), activity.supportActionBar?.title)
        nav.popBackStack(); Host.idle()

        // A resolver for a message/rfc822 send intent is registered, so the feedback tap finds a
        // mail app to start.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("message/rfc822"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Mail" } })
        tap(R.id.feedback)
        val mail = shadowOf(activity).nextStartedActivity
        // The subject is built from the model number and the app version.
        assertEquals("Feedback: Trittbrett ${ModelNumber.paul.rawValue}: v1.0.18", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        tap(R.id.about)
        val about = shadowOf(activity.application).latestPopupWindow.contentView
        // The about popup shows the bare version, with no "v" prefix.
        assertEquals("1.0.18", about.findViewById<TextView>(R.id.version_textView).text)
    }
}
