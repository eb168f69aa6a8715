/*
 * Lets the user change scooter settings: start mode, units, a lock code, motor sound and horn
 * recording, plus self check and firmware update. onCreate opens the preference file.
 * onViewCreated attaches the listeners and then calls updateView, which sets the switches from the
 * shared ScooterViewModel and the stored "enableCode" flag. Switch changes and sound choices go to
 * the activity's dashInterface. The code switch opens a CodeFragment in this fragment's container
 * and keeps the new state only if that fragment reports success.
 */
package com.sybevo.trittbrett

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.sybevo.trittbrett.adapter.PopupListAdapter
import com.sybevo.trittbrett.databinding.SettingsFragmentBinding
import com.sybevo.trittbrett.model.Item
import com.sybevo.trittbrett.model.LockStatus
import com.sybevo.trittbrett.model.ScooterViewModel
import com.sybevo.trittbrett.model.StartType
import com.sybevo.trittbrett.model.UnitType
import com.sybevo.trittbrett.model.ZYDViewModel
import com.sybevo.trittbrett.network.BleManager
import com.torveren.library.Core

class SettingsFragment : Fragment() {

    /**
     * Assigned in onCreate. It must exist before onViewCreated, where updateView and the listeners
     * read it.
     */
    internal lateinit var sharedPref: SharedPreferences
    private var _binding: SettingsFragmentBinding? = null
    /**
     * The parent given to onCreateView. CodeFragment replaces the fragment in this container.
     */
    private var mContainer: ViewGroup? = null

    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    private val mActivity: MainActivity?
        get() = activity as? MainActivity

    private val scooterModel = ScooterViewModel.shared
    private val zydViewModel = ZYDViewModel.shared
    /**
     * These flags are read once, when the fragment instance is created. A connection that starts
     * or drops while the screen is open is not reflected until a new instance is made.
     */
    private val enableStartSwitch = BleManager.isConnected || BleManager.isConnectedZYD
    private var enableUnitSwitch = BleManager.isConnected || BleManager.isConnectedZYD
    private val enableSelfCheck = BleManager.isConnected
    private val enableFirmwareUpdate = BleManager.isConnectedZYD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPref = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mContainer = container
        _binding = SettingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The isPressed check lets only user touches send commands. Checked states set in code, in
        // updateView or by the reverts below, are ignored.
        binding.startModeSwitch.setOnCheckedChangeListener { switch, isChecked ->
            if (switch.isPressed) {
                val startType = if (isChecked) StartType.zero else StartType.nonZero
                mActivity?.dashInterface?.didSetStartMode(startType)
            }
        }
        binding.unitSwitch.setOnCheckedChangeListener { switch, isChecked ->
            if (switch.isPressed) {
                val unitType = if (isChecked) UnitType.metric else UnitType.mile
                mActivity?.dashInterface?.didSetUnit(unitType)
            }
        }
        binding.codeSwitch.setOnCheckedChangeListener { switch, isChecked ->
            if (switch.isPressed) {

                // With no container there is nowhere to show CodeFragment, so the switch flips
                // back to its previous state.
                val container = mContainer
                if (container != null) {

                    val lockCode = mActivity?.readLockCode()
                    var codeFragment = CodeFragment()
                    // An empty string is passed when the activity has no stored code.
                    codeFragment.confirmString = lockCode ?: ""
                    codeFragment.enableResetButton = scooterModel.lockStatus == LockStatus.unlock
                    // On success, the new checked state is saved under "enableCode". The returned
                    // string is stored as the lock code only when it is non-null and
                    // confirmRequired is true. On failure, the switch is flipped back.
                    codeFragment.completionHandler = { success, confirmString, confirmRequired ->
                        if (success) {
                            val editor = sharedPref.edit()
                            editor.putBoolean("enableCode", isChecked)
                            editor.apply()

                            if (confirmString != null && confirmRequired) {
                                mActivity?.storeLockCode(confirmString)
                            }
                        } else {
                            switch.isChecked = !isChecked
                        }
                    }
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    // Adding the transaction to the back stack means Back returns to this settings
                    // screen.
                    transaction.replace(container.id, codeFragment)
                    transaction.addToBackStack(null)
                    transaction.commit()
                } else {
                    switch.isChecked = !isChecked
                }
            }
        }
        binding.motorSound.setOnClickListener { view ->
            showMotorSound(view)
        }
        binding.hornRecorder.setOnClickListener { view ->
            if (mActivity?.isAudioGranted() == true) {
                val action = SettingsFragmentDirections.actionSettingsFragmentToRecorderFragment()
                findNavController().navigate(action)
            } else {
                mActivity?.requestAudioPermission()
            }
        }
        binding.selfCheck.setOnClickListener { view ->
            if (scooterModel.lockStatus == LockStatus.unlock && enableSelfCheck) {
                mActivity?.dashInterface?.didSelfCheck()
                findNavController().navigateUp()
            }
        }
        binding.fwUpdate.setOnClickListener { view ->
            if (enableFirmwareUpdate) {
                val action = SettingsFragmentDirections.actionSettingsFragmentToFirmwareFragment()
                findNavController().navigate(action)
            } else {
                val text = getString(R.string.no_fw_available)
                showAlert(text)
            }
        }
        updateView()
    }

    override fun onResume() {
        super.onResume()

        // While a ZYD scooter is connected and not in Monitor status, advertising parameter
        // requests are stopped each time this screen resumes.
        if (zydViewModel.isConnected && zydViewModel.comStatus != ZYDViewModel.ComStatus.Monitor) {
            Core.instance.stopGetAdvParams()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun updateView() {
        // The start and unit switches are disabled while the scooter is locked or not connected.
        // The code switch only has its checked state set.
        val enable = scooterModel.lockStatus == LockStatus.unlock
        binding.startModeSwitch.isChecked = scooterModel.startType == StartType.zero
        binding.startModeSwitch.isEnabled = enable && enableStartSwitch

        binding.unitSwitch.isChecked = scooterModel.unitType == UnitType.metric
        binding.unitSwitch.isEnabled = enable && enableUnitSwitch

        // If the key was never written, the code switch starts unchecked.
        val enableCode = sharedPref.getBoolean("enableCode", false)
        binding.codeSwitch.isChecked = enableCode
    }

    private fun showMotorSound(anchorView: View) {
        val popupWindow = ListPopupWindow(requireContext())
        // Integer division: an anchor 300 px wide gives a popup 200 px wide.
        popupWindow.width = (anchorView.width * 2) / 3

        val fileName = sharedPref.getString("audioFileName", null)
        var list = mutableListOf<Item>()
        // The third argument is true only for the entry whose name equals the stored
        // "audioFileName", or for "-" when none is stored.
        list.add(Item("-", null, fileName == null))
        list.add(Item("Bike Revving", null,  fileName == "Bike Revving"))
        list.add(Item("Chainsaw", null,  fileName == "Chainsaw"))
        list.add(Item("Chopper", null,  fileName == "Chopper"))
        list.add(Item("E-Scooter", null,  fileName == "E-Scooter"))
        list.add(Item("F1", null,  fileName == "F1"))
        list.add(Item("Futuristic Riser", null,  fileName == "Futuristic Riser"))
        list.add(Item("Motocross", null,  fileName == "Motocross"))
        list.add(Item("Motor Ignition", null,  fileName == "Motor Ignition"))
        list.add(Item("Spaceship", null,  fileName == "Spaceship"))
        list.add(Item("Superbike Start", null,  fileName == "Superbike Start"))

        popupWindow.setAnchorView(anchorView)
        val listener = object : PopupListAdapter.OnItemClickListener {
            override fun onItemSelected(position: Int) {
                // The position indexes the same list given to the adapter. "-" deselects the sound
                // and any other name is sent as is. This code writes no preference itself.
                val sound = list[position].name
                if (sound == "-") {
                    mActivity?.dashInterface?.didDeselectAudio()
                } else {
                    mActivity?.dashInterface?.didSelectAudio(sound)
                }
                popupWindow.dismiss()
            }
        }
        popupWindow.setAdapter(PopupListAdapter(requireActivity(), list, listener))
        popupWindow.show()
    }

    private fun showAlert(message: String) {
        // With no view, or a view that is hidden or detached, the message is dropped.
        val view = getView() ?: return
        AlertPopUp().apply {
            if (view.isVisible && view.isAttachedToWindow) {
                show(view, message)
            }
        }
    }

}
