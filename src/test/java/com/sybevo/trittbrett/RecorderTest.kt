/*
 * Robolectric tests of the horn recorder, opened from the settings. The record button toggles a
 * take, and a take ends by itself after five seconds. Takes are named Horn, Horn-2, Horn-3 and so
 * on, newest first, and a taken number is skipped. Rows play and stop their horn, rename the file
 * when the name field loses focus, and delete after a second tap. The list diffs on a background
 * thread, so the test sleeps, idles and lays the list out before reading rows. The second test
 * checks that a take stopped by hand leaves no timer behind that would end the next take early.
 */
package com.sybevo.trittbrett

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import com.sybevo.trittbrett.host.Host
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class RecorderTest {
    @Test
    fun recordsForFiveSecondsAtMostListsNewestFirstPlaysRenamesAndDeletes() {
        // Every source reports 2000 ms, so the shadow players can prepare the recorded files.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(2000, 0) }
        val activity = openRecorder()
        val list = activity.findViewById<RecyclerView>(R.id.horn_list)
        // Reads the rows in display order from their name fields.
        fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<EditText>(R.id.horn_name_editText).text.toString() }
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<View>(id)
        // Laying out by hand makes the RecyclerView bind rows for the current list.
        fun frame() { list.measure(0, 0); list.layout(0, 0, 1000, 2000) }
        // the adapter diffs its list on a background thread
        fun layout() { repeat(5) { Thread.sleep(30); Host.idle() }; frame() }

        // Each click toggles between starting and stopping a take.
        fun record() = activity.findViewById<View>(R.id.horn_record_button).performClick()
        // a frame lands between the list's redraw and its diff, as on a device
        fun framed() { list.post { frame() }; layout() }

        // No second click: the take stops by itself after five seconds.
        record(); shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); layout()
        assertEquals(listOf("Horn"), names())
        // A second take, started and stopped by hand, is named Horn-2 and listed first.
        record(); Host.idle(); record(); framed()
        assertEquals(listOf("Horn-2", "Horn"), names())

        row(1, R.id.horn_play_imageButton).performClick(); layout()
        // While row 1 plays, the other rows' play buttons are disabled.
        assertFalse(row(0, R.id.horn_play_imageButton).isEnabled)
        assertTrue(row(1, R.id.horn_play_imageButton).isEnabled)
        // A second tap on the playing row stops it, which enables the other play buttons again.
        row(1, R.id.horn_play_imageButton).performClick(); layout()
        // with a name field still in edit, a drag on the slider of a row drawn several times plays
        // its horn once, as one tap does
        var players = 0; ShadowMediaPlayer.setCreateListener { _, _ -> players++ }
        row(0, R.id.horn_name_editText).requestFocus()
        (row(1, R.id.horn_slider) as Slider).apply { isPressed = true; value = 0.5f; isPressed = false }; layout()
        assertFalse(row(0, R.id.horn_play_imageButton).isEnabled)
        // One drag must create exactly one player, even though the row was bound several times.
        assertEquals(1, players)
        // Stops the playback that the drag started.
        row(1, R.id.horn_play_imageButton).performClick(); layout()

        row(0, R.id.horn_name_editText).apply { requestFocus(); (this as EditText).setText("Bell"); clearFocus() }; layout()
        // Renaming moves the file on disk.
        assertTrue(File(activity.audioDir, "Bell.m4a").exists())
        record(); Host.idle(); record(); framed()
        assertEquals(listOf("Horn-2", "Bell", "Horn"), names())
        // The first tap on delete asks for confirmation, and the second deletes.
        row(2, R.id.horn_delete_imageButton).run { performClick(); performClick() }; layout()
        // The deleted row's file is gone from the audio directory.
        assertFalse(File(activity.audioDir, "Horn.m4a").exists())
        assertEquals(listOf("Horn-2", "Bell"), names())
        // the next number is still taken: it is skipped, not overwritten
        record(); Host.idle(); record(); framed()
        assertEquals(listOf("Horn-3", "Horn-2", "Bell"), names())
    }

    @Test
    fun aTakeStoppedByHandLeavesNoTimeoutThatCutsTheNextOneShort() {
        val activity = openRecorder()
        val button = activity.findViewById<View>(R.id.horn_record_button)
        val looper = shadowOf(Looper.getMainLooper())
        // The first take is stopped by hand after three seconds, and a second starts at once.
        button.performClick(); looper.idleFor(Duration.ofSeconds(3)); button.performClick()
        button.performClick(); looper.idleFor(Duration.ofSeconds(3))
        // Six seconds after the first start, the second take must still be running, so the button
        // text still offers to stop.
        assertEquals(activity.getString(R.string.stop_recording), activity.findViewById<TextView>(R.id.record_textView).text)
    }

    /** Opens the recorder from the settings, as a user does. */
    private fun openRecorder() = Host.launch().get().also {
        // Navigates like a user would: dashboard, then settings, then recorder, idling after each
        // step.
        val nav = it.findNavController(R.id.nav_host_fragment)
        nav.navigate(R.id.action_dashboardFragment_to_settingsFragment); Host.idle()
        nav.navigate(R.id.action_settingsFragment_to_recorderFragment); Host.idle()
    }
}
