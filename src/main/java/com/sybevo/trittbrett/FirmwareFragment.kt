/*
 * Shows the controller details kept in the shared ZYD view model and lets the user start a
 * firmware update to the first listed firmware after confirming in a popup. Progress and the
 * result come back through the update calls. In onCreate the fragment registers itself with
 * MainActivity as the firmware interface, and it unregisters in onDestroy. Each event callback
 * posts its view work through the main-looper handler, and every view access goes through the
 * nullable binding, so work that arrives without a view does nothing. onResume asks for ESC info,
 * and didChangeEscInfo stores it and refreshes the view.
 */
package com.sybevo.trittbrett

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.sybevo.trittbrett.databinding.FirmwareFragmentBinding
import com.sybevo.trittbrett.model.ScooterViewModel
import com.sybevo.trittbrett.model.ZYDViewModel
import com.torveren.library.Core
import com.torveren.library.bean.EscInfo

class FirmwareFragment : Fragment(), MainActivity.FirmwareInterface {
    private lateinit var ctx: Context
    private lateinit var sharedPref: SharedPreferences

    private val scooterModel = ScooterViewModel.shared
    private var zydViewModel = ZYDViewModel.shared
    private var binding: FirmwareFragmentBinding? = null
    /**
     * Stays empty until updateView finds at least one firmware, and the update button does nothing
     * while it is empty.
     */
    private var target = ""
    val handler = Handler(Looper.getMainLooper())
    var isUpdating = false

    /**
     * Null while detached or when the host is another activity type, so the register and
     * unregister calls then do nothing.
     */
    private val mActivity: MainActivity?
        get() = activity as? MainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ctx = requireContext()
        // Happens before any view exists, so events can arrive while binding is still null.
        mActivity?.setFirmwareInterface(this)

        sharedPref = ctx.getSharedPreferences(
            getString(R.string.preference_file_key), Context.MODE_PRIVATE
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FirmwareFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.updateButton?.setOnClickListener {
            if (target.isNotEmpty()) {
                // Built from the update_fw string, then the target, then a question mark.
                val message = getString(R.string.update_fw) + target + "?"
                showUpdateAlert(message, "UPDATE") { confirmed ->
                    isUpdating = confirmed
                    if (isUpdating) {
                        // Only a confirmed choice starts the update, and the button stays disabled
                        // until didChangeFirmwareStatus enables it again.
                        Core.instance.setFirmware(target)
                        handler.post {
                            binding?.updateButton?.isEnabled = false
                            binding?.updateStatusTextView?.setText(R.string.fw_running)
                        }
                    }
                }
            }
        }

        updateView()
    }


    override fun onResume() {
        super.onResume()
        // Skipped once didChangeEscInfo has set the Firmware status, so returning to this screen
        // does not ask again.
        if (zydViewModel.isConnected && zydViewModel.comStatus != ZYDViewModel.ComStatus.Firmware) {
            Core.instance.getEscInfo()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the pending move to the dashboard along with the view it belongs to.
        handler.removeCallbacksAndMessages(null)
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the interface only if it still points at this instance, so a newer registration
        // is left alone.
        if (mActivity?.fwInterface == this) mActivity?.fwInterface = null
    }

    private fun updateView() {
        val firmwares = zydViewModel.firmwares
        if (firmwares.isNotEmpty()) {
            // The first entry is the target, so for firmwares ["A", "B"] the button updates to
            // "A".
            target = firmwares.first()
            binding?.hwModelTextView?.text = zydViewModel.escInfo.model
            binding?.hwVersionTextView?.text = zydViewModel.escInfo.hardware
            binding?.fwVersionTextView?.text = zydViewModel.escInfo.firmware
            binding?.bootVersionTextView?.text = zydViewModel.escInfo.boot
            binding?.ctrlCodeTextView?.text = zydViewModel.escInfo.uniquecode

            // Each value is written in its own edit, and apply saves it asynchronously.
            sharedPref.edit().putString("deviceType", zydViewModel.escInfo.model).apply()
            sharedPref.edit().putString("hwVersion", zydViewModel.escInfo.hardware).apply()
            sharedPref.edit().putString("fwVersion", zydViewModel.escInfo.firmware).apply()

            binding?.updateButton?.isEnabled = true
        } else {
            binding?.updateButton?.isEnabled = false
            binding?.progressTextView?.text = ""
        }
        // Cleared in both branches, so a refresh wipes an earlier success or failure message.
        binding?.updateStatusTextView?.text = ""

    }

    private fun showUpdateAlert(
        message: String, confirmText: String, callback: (Boolean) -> Unit
    ) {
        // Without a view no popup appears and the callback is never called.
        val anchorView = view ?: return
        val dialog = DisconnectPopUp()
        dialog.callback = callback
        if (anchorView.isVisible && anchorView.isAttachedToWindow) {
            dialog.show(anchorView, message, confirmText)
        }
    }

    override fun didChangeEscInfo(escInfo: EscInfo) {
        // The model writes run on the caller's thread, and only the view refresh is posted.
        zydViewModel.escInfo = escInfo
        zydViewModel.comStatus = ZYDViewModel.ComStatus.Firmware
        scooterModel.deviceType = escInfo.model
        scooterModel.hwVersion = escInfo.hardware
        scooterModel.fwVersion = escInfo.firmware
        handler.post {
            updateView()
        }

    }

    override fun didChangeFirmwareProgress(progress: Int) {
        handler.post {
            binding?.updateProgressBar?.progress = progress
            // A progress of 42 shows as "42 %".
            binding?.progressTextView?.text = "$progress %"
        }
    }

    override fun didChangeFirmwareStatus(status: Boolean) {
        handler.post {
            if (status) {
                binding?.updateStatusTextView?.setText(R.string.update_success)
                binding?.updateProgressBar?.progress = 100
                binding?.progressTextView?.text = "100 %"
            } else {
                binding?.updateStatusTextView?.setText(R.string.update_fail)
            }
            // After either outcome the button comes back only if there is still a firmware to
            // install.
            binding?.updateButton?.isEnabled = zydViewModel.firmwares.isNotEmpty()
        }

        // Only a successful update leads to the dashboard, and a failure stays on this screen.
        if (status) {
            // Waits 2000 ms so the success message stays visible, then moves to the dashboard,
            // unless the screen was left before.
            handler.postDelayed({
                val action =
                    FirmwareFragmentDirections.actionFirmwareFragmentToDashboardFragment()
                findNavController().navigate(action)
            }, 2000)
        }
    }
}
