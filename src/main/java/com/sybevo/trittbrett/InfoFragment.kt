/*
 * Builds the info screen: each row of the inflated layout gets a click handler that either
 * navigates through InfoFragmentDirections, opens a popup or starts a mail intent. The PDF and web
 * destinations receive a file name or URL plus a localized title as navigation arguments. onResume
 * picks the manual file from the shared ScooterViewModel's model number, so a later click on the
 * manual row opens that file. The view binding only exists between onCreateView and onDestroyView.
 */
package com.sybevo.trittbrett

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.sybevo.trittbrett.databinding.InfoFragmentBinding
import com.sybevo.trittbrett.model.ModelNumber
import com.sybevo.trittbrett.model.ScooterViewModel
import com.sybevo.trittbrett.network.NetworkManager

class InfoFragment : Fragment() {
    private var _binding: InfoFragmentBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws through the !!.
     */
    private val binding get() = _binding!!

    /**
     * A single shared instance, so the model number read in onResume and sendFeedback is whatever
     * was last stored there.
     */
    private val scooterModel = ScooterViewModel.shared

    private val serviceEmail = "service@shop.example"
    private val faqUrl = "https://www.shop.example/faq/"
    private val privacyUrl = "https://www.shop.example/app_privacy/"
    /**
     * A var because onResume overwrites it; the paul manual stays the default when no model branch
     * matches.
     */
    private var manualFileName: String = "manual_paul.pdf"
    private val quickstartFileName = "quickstart.pdf"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = InfoFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.registration.setOnClickListener { findNavController().navigate(InfoFragmentDirections.actionInfoFragmentToRegistrationFragment()) }
        binding.scooterDetails.setOnClickListener {
            findNavController().navigate(InfoFragmentDirections.actionInfoFragmentToScooterDetailFragment())
        }
        binding.manual.setOnClickListener {
            val action = InfoFragmentDirections.actionInfoFragmentToPdfFragment(manualFileName, getString(R.string.tb_manual))
            findNavController().navigate(action)
        }
        binding.faq.setOnClickListener {
            val currentContext = context
            // With no context or no connection the click does nothing, and no message is shown.
            if (currentContext != null && NetworkManager.isConnected(currentContext)) {
                val action = InfoFragmentDirections.actionInfoFragmentToWebFragment(faqUrl, getString(R.string.faq))
                findNavController().navigate(action)
            }
        }

        binding.feedback.setOnClickListener { sendFeedback() }
        binding.privacy.setOnClickListener {
            val currentContext = context
            // Same online guard as the FAQ row: offline taps are ignored.
            if (currentContext != null && NetworkManager.isConnected(currentContext)) {
                val action = InfoFragmentDirections.actionInfoFragmentToWebFragment(privacyUrl, getString(R.string.privacy))
                findNavController().navigate(action)
            }
        }
        binding.quickStart.setOnClickListener {
            val action = InfoFragmentDirections.actionInfoFragmentToPdfFragment(quickstartFileName, getString(R.string.quick_start))
            findNavController().navigate(action)
        }
        binding.about.setOnClickListener { showAboutPopup() }
    }

    override fun onResume() {
        super.onResume()

        // The first matching branch wins: an exact match on the kalleV1 raw value, then any model
        // number containing TBT424, then an exact paul match. Anything else keeps the previous
        // file name; for example, after a kalleV1 scooter the manual stays manual_kalle_v1.pdf.
        when {
            scooterModel.modelNumber == ModelNumber.kalleV1.rawValue -> manualFileName = "manual_kalle_v1.pdf"
            scooterModel.modelNumber.contains("TBT424") -> manualFileName = "manual_kalle_v2.pdf"
            scooterModel.modelNumber == ModelNumber.paul.rawValue -> manualFileName = "manual_paul.pdf"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment object
        // itself lives on.
        _binding = null
    }

    private fun showAboutPopup() {
        // Returns quietly when the fragment has no view yet or no view any more.
        val anchor = view ?: return
        val aboutPopUp = AboutPopUp()

        // Only show the popup while the view is visible and attached
        if (anchor.visibility == View.VISIBLE && anchor.isAttachedToWindow) {
            aboutPopUp.show(anchor, "1.0.18")
        }
    }

    private fun sendFeedback() {
        val recipients = arrayOf(serviceEmail)
        // The subject embeds the current model number as read at click time, so it follows
        // whatever the shared view model holds.
        val emailSubject = "Feedback: Trittbrett " + scooterModel.modelNumber + ": v1.0.18"

        val intent = Intent(Intent.ACTION_SEND).apply {
            data = Uri.parse("mailto:")
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, recipients)
            putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            putExtra(Intent.EXTRA_TEXT, "")
        }
        // The host activity must be MainActivity or the cast throws. When no installed app accepts
        // the intent, a toast is shown instead of calling startActivity, which would otherwise
        // throw ActivityNotFoundException.
        if (intent.resolveActivity((activity as MainActivity).packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(requireContext(), getString(R.string.mail_unavailable), Toast.LENGTH_SHORT).show()
        }
    }
}
