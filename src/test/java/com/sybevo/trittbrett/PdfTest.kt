/*
 * A Robolectric check that the info screen opens the PDF manual for the current model and the
 * quick start. Each document must show its title in the action bar, leave a copy in the cache
 * directory and load one page. The shared model number is reset in @After.
 */
package com.sybevo.trittbrett

import android.view.View
import androidx.navigation.findNavController
import com.github.barteksc.pdfviewer.PDFView
import com.sybevo.trittbrett.host.Host
import com.sybevo.trittbrett.model.ModelNumber
import com.sybevo.trittbrett.model.ScooterViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class PdfTest {
    @After
    fun resetModel() { ScooterViewModel.shared.modelNumber = "NA" }

    @Test
    fun opensTheManualOfTheScooterModelAndTheQuickStart() {
        // Makes AsyncTask work run inline, so the PDF has loaded by the time the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
        val activity = Host.launch().get()
        // The manual file is picked from this model number.
        ScooterViewModel.shared.modelNumber = ModelNumber.kalleV1.rawValue
        val nav = activity.findNavController(R.id.nav_host_fragment)
        nav.navigate(R.id.action_dashboardFragment_to_infoFragment); Host.idle()
        for ((button, file, title) in listOf(Triple(R.id.manual, "manual_kalle_v1.pdf", R.string.tb_manual),
                Triple(R.id.quick_start, "quickstart.pdf", R.string.quick_start))) {
            activity.findViewById<View>(button).performClick(); Host.idle()
            assertEquals(activity.getString(title), activity.supportActionBar?.title)
            assertTrue(file, File(activity.cacheDir, "$file-pdfview.pdf").exists())
            // One page means the copied file was opened and parsed.
            assertEquals(1, activity.findViewById<PDFView>(R.id.pdfView).pageCount)
            nav.popBackStack(); Host.idle()
        }
    }
}
