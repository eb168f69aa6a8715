/*
 * Shows and edits a rider's registration: avatar, nickname, email, vehicle number, scooter model,
 * age, weight and five consent flags. When the view is created, updateView fills the form from
 * SharedPreferences and the shared ScooterViewModel; the fragment only reads these preferences and
 * never writes them. Focus-loss and checkbox listeners re-run checkRegistrationData to enable and
 * colour the register button, while updatePrivacy keeps the master privacy box in step with its
 * three sub-boxes. Register builds a Registration from whitespace-stripped input and hands it to
 * the activity's dashInterface. Delete clears the activity's data, the avatar, the flags and every
 * field.
 */
package com.sybevo.trittbrett

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.sybevo.trittbrett.adapter.PopupListAdapter
import com.sybevo.trittbrett.databinding.RegistrationFragmentBinding
import com.sybevo.trittbrett.model.Item
import com.sybevo.trittbrett.model.ModelNumber
import com.sybevo.trittbrett.model.Registration
import com.sybevo.trittbrett.model.ScooterViewModel
import com.sybevo.trittbrett.network.NetworkManager
import com.sybevo.trittbrett.util.hideSoftKeyboard

class RegistrationFragment : Fragment() {

    /**
     * Null when the fragment is detached or the host is not a MainActivity; every activity call
     * goes through this, so those calls then do nothing.
     */
    private val mActivity: MainActivity?
        get() = activity as? MainActivity

    private var _binding: RegistrationFragmentBinding? = null
    private lateinit var ctx: Context
    private lateinit var sharedPref: SharedPreferences

    // This property is only valid between onCreateView and
    // onDestroyView.
    internal val binding get() = _binding!!
    /**
     * Shared instance, so model name and number set here stay in effect after this fragment is
     * gone.
     */
    private val scooterModel = ScooterViewModel.shared

    /**
     * Main-looper handler used to defer view updates out of popup callbacks.
     */
    val handler: Handler= Handler(Looper.getMainLooper())
    private val emailPattern = "[a-zA-Z0-9.%+_-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z]{2,64}"
    /**
     * Consent flags are loaded in updateView, changed by the checkbox listeners, read by
     * checkRegistrationData and copied into the Registration on submit.
     */
    private var isPrivacyConfirmed = false
    private var isTrackingConfirmed = false
    private var isProfilingConfirmed = false
    private var isMaintenanceConfirmed = false
    private var isNewsletterConfirmed = false

    /**
     * Declared as a property initializer so the launcher is registered while the fragment is
     * constructed, before it can be started. On an OK result, the picked image is decoded, shown
     * on the avatar button and saved; a missing URI or a failed decode leaves everything
     * unchanged.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val uri = result.data?.data
            if (uri != null && mActivity != null) {
                // use closes the stream after decoding; openInputStream may return null, and the
                // image is decoded at full size.
                val bitmap = mActivity!!.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                if (bitmap != null) {
                    binding.avatarButton.setImageBitmap(bitmap)
                    saveAvatar(bitmap)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Context is captured once here and reused by every listener and colour lookup.
        ctx = requireContext()
        sharedPref = ctx.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding lives from here until onDestroyView clears it; the binding getter throws
        // outside that window.
        _binding = RegistrationFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The picker opens only when isCameraGranted returns true; otherwise the tap has no
        // effect.
        binding.avatarButton.setOnClickListener {
            if (mActivity?.isCameraGranted() == true) {
                showPhotosPicker()
            }
        }

        binding.nicknameEditText.setOnFocusChangeListener { v, hasFocus ->
            if (v.id == R.id.nickname_editText && !hasFocus) {
                hideSoftKeyboard(ctx, view)
            }
        }

        // Validation runs only when focus leaves the field, so typing raises no alerts. An empty
        // email gets no alert, but the register button stays disabled.
        binding.emailEditText.setOnFocusChangeListener { v, hasFocus ->
            if (v.id == R.id.email_editText && !hasFocus) {
                hideSoftKeyboard(ctx, view)

                val email = binding.emailEditText.text.toString()
                if (email.isNotEmpty() && !Regex(emailPattern).matches(email)) {
                    val msg = getString(R.string.invalid_email)
                    showAlert(msg)
                }
                val confirmRegistration = checkRegistrationData()
                binding.registerButton.isEnabled = confirmRegistration
                val bkgColor = ContextCompat.getColor(ctx, if (confirmRegistration) R.color.tbCyan else R.color.lightGray)
                binding.registerButton.setBackgroundColor(bkgColor)
            }
        }

        binding.vehicleNumberEditText.setOnFocusChangeListener { v, hasFocus ->
            if (v.id == R.id.vehicle_number_editText && !hasFocus) {
                hideSoftKeyboard(ctx, view)

                val vehicleNumber = binding.vehicleNumberEditText.text.toString()
                // The raw text, spaces included, is measured here, while checkRegistrationData
                // strips whitespace before comparing against the same length.
                if (vehicleNumber.isNotEmpty() && vehicleNumber.length != scooterModel.vehicleNumberLength) {
                    val msg = getString(R.string.invalid_vin)
                    showAlert(msg)
                }
                val confirmRegistration = checkRegistrationData()
                binding.registerButton.isEnabled = confirmRegistration
                val bkgColor = ContextCompat.getColor(ctx, if (confirmRegistration) R.color.tbCyan else R.color.lightGray)
                binding.registerButton.setBackgroundColor(bkgColor)
            }
        }

        binding.modelButton.setOnClickListener {
            hideSoftKeyboard(ctx, view)
            showModelPopup(it)
        }

        // isPressed limits the label update to user drags. The label stays empty until then, and
        // an empty label keeps age out of the Registration.
        binding.ageSlider.addOnChangeListener { slider, value, fromUser ->
            if (slider.isPressed) {
                hideSoftKeyboard(ctx, view)
                binding.ageTextView.text = value.toInt().toString()
            }
        }

        binding.weightSlider.addOnChangeListener { slider, value, fromUser ->
            if (slider.isPressed) {
                hideSoftKeyboard(ctx, view)
                binding.weightTextView.text = value.toInt().toString()
            }
        }

        // The isPressed filter ignores programmatic setChecked calls from updateView,
        // updatePrivacy and the delete reset, so the listeners do not re-trigger each other. The
        // master box sets all three sub-flags and boxes to its own state; newsletter is left
        // alone.
        binding.privacyCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed && buttonView.id == R.id.privacy_checkBox) {
                hideSoftKeyboard(ctx, view)

                isPrivacyConfirmed = isChecked

                isTrackingConfirmed = isChecked
                isProfilingConfirmed = isChecked
                isMaintenanceConfirmed = isChecked
                binding.privacyCheckBox.isChecked = isChecked
                binding.privacyTrackingCheckBox.isChecked = isChecked
                binding.privacyProfilingCheckBox.isChecked = isChecked
                binding.privacyMaintenanceCheckBox.isChecked = isChecked

                val confirmRegistration = checkRegistrationData()
                binding.registerButton.isEnabled = confirmRegistration
                val bkgColor = ContextCompat.getColor(ctx, if (confirmRegistration) R.color.tbCyan else R.color.lightGray)
                binding.registerButton.setBackgroundColor(bkgColor)

                // An alert appears whenever the form is still not submittable, which includes
                // every uncheck of the master box unless newsletter consent alone carries it.
                if (!confirmRegistration) {
                    val msg = getString(R.string.missing_mandatory_data)
                    showAlert(msg)
                }
            }
        }

        binding.privacyTrackingCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed && buttonView.id == R.id.privacy_tracking_checkBox) {
                hideSoftKeyboard(ctx, view)

                // A sub-box changes only its own flag; updatePrivacy then derives the master box
                // from the three sub-flags.
                isTrackingConfirmed = isChecked
                updatePrivacy()
            }
        }

        binding.privacyProfilingCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed && buttonView.id == R.id.privacy_profiling_checkBox) {
                hideSoftKeyboard(ctx, view)

                isProfilingConfirmed = isChecked
                updatePrivacy()
            }
        }

        binding.privacyMaintenanceCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed && buttonView.id == R.id.privacy_maintenance_checkBox) {
                hideSoftKeyboard(ctx, view)

                isMaintenanceConfirmed = isChecked
                updatePrivacy()
            }
        }

        binding.newsletterCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed && buttonView.id == R.id.newsletter_checkBox) {
                hideSoftKeyboard(ctx, view)

                // Newsletter consent alone also satisfies the consent condition in
                // checkRegistrationData, although it is not part of updatePrivacy's master
                // calculation.
                isNewsletterConfirmed = isChecked
                updatePrivacy()
            }
        }

        binding.registerButton.setOnClickListener {
            hideSoftKeyboard(ctx, view)

            // Checks run in a fixed order: connectivity first, then a chosen model (button text
            // differs from the "na" string), then checkRegistrationData.
            if (!NetworkManager.isConnected(ctx)) {
                val msg = getString(R.string.no_internet_connection)
                showAlert(msg)
                return@setOnClickListener
            } else if (binding.modelButton.text.toString() == getString(R.string.na)) {
                val msg = getString(R.string.select_model)
                showAlert(msg)
                return@setOnClickListener
            }

            val registrationOk = checkRegistrationData()
            if (registrationOk) {
                val registration = Registration()

                var nickname = binding.nicknameEditText.text?.toString()
                // All whitespace is removed, including inner spaces, so "Max Muster" is sent as
                // "MaxMuster".
                nickname = nickname?.replace("\\s".toRegex(), "")
                registration.nickname = nickname

                var email = binding.emailEditText.text?.toString()
                email = email?.replace("\\s".toRegex(), "")
                registration.email = email

                var vehicleNumber = binding.vehicleNumberEditText.text?.toString()
                vehicleNumber = vehicleNumber?.replace("\\s".toRegex(), "")
                // Each letter O, in either case, becomes the digit zero, so "tb4o24x" becomes
                // "tb4024x".
                vehicleNumber = vehicleNumber?.replace("O", "0", true)
                registration.vehicleNumber = vehicleNumber

                val modelName = binding.modelButton.text.toString()
                val modelNumber = scooterModel.modelNumber
                if (modelName != getString(R.string.na)) {
                    // The shared model takes the chosen name, so it persists beyond this screen.
                    scooterModel.modelName = modelName
                }
                // The model number is upgraded to a V2 variant if the stored number contains
                // TBT424 or the vehicle number contains TB424, both case-insensitive. The Emma
                // name gives emmaV2 and any other name gives kalleV2; for example, vehicle
                // "tb424…" with Kalle yields kalleV2.
                if (modelNumber.contains("TBT424", true) || (vehicleNumber ?: "").contains("TB424", true)) {
                    scooterModel.modelNumber = if (modelName == getString(R.string.emma)) ModelNumber.emmaV2.rawValue else ModelNumber.kalleV2.rawValue
                }
                registration.modelName = modelName
                registration.modelNumber = scooterModel.modelNumber

                // Age is sent only if its label has text, meaning the user dragged the slider or
                // updateView loaded a saved age above zero. The same rule applies to weight.
                if (!binding.ageTextView.text.isNullOrEmpty()) {
                    registration.age = binding.ageSlider.value.toInt()
                }

                if (!binding.weightTextView.text.isNullOrEmpty()) {
                    registration.weight = binding.weightSlider.value.toInt()
                }

                registration.isPrivacyConfirmed = isPrivacyConfirmed
                registration.isTrackingConfirmed = isTrackingConfirmed
                registration.isProfilingConfirmed = isProfilingConfirmed
                registration.isMaintenanceConfirmed = isMaintenanceConfirmed
                registration.isNewsletterConfirmed = isNewsletterConfirmed

                // Update Registration in Mainactivity
                mActivity?.dashInterface?.didRegister(registration)

                val msg = getString(R.string.confirm_registration)
                showConfirmationAlert(msg)
            } else {
                val msg = getString(R.string.missing_mandatory_data)
                showAlert(msg)
            }
        }

        binding.deleteAccountButton.setOnClickListener {
            hideSoftKeyboard(ctx, view)
            showDeleteAlert()
        }

        updateView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Restores the form from stored values without writing anything back. The programmatic
     * checkbox changes pass no isPressed filter, so no listener runs.
     */
    private fun updateView() {
        isPrivacyConfirmed = sharedPref.getBoolean("isPrivacyConfirmed", false)
        isTrackingConfirmed = sharedPref.getBoolean("isTrackingConfirmed", false)
        isProfilingConfirmed = sharedPref.getBoolean("isProfilingConfirmed", false)
        isMaintenanceConfirmed = sharedPref.getBoolean("isMaintenanceConfirmed", false)
        isNewsletterConfirmed = sharedPref.getBoolean("isNewsletterConfirmed", false)

        val  avatar = loadAvatar()
        if (avatar != null) {
            binding.avatarButton.setImageBitmap(avatar)
        }
        binding.nicknameEditText.setText(sharedPref.getString("nickname", null))
        binding.emailEditText.setText(sharedPref.getString("email", null))
        binding.vehicleNumberEditText.setText(sharedPref.getString("vehicleNumber", null))

        // A stored 0 (also the default when the key is absent) means no age; the slider is reset
        // to its minimum and the label is blanked.
        val age = sharedPref.getInt("age", 0)
        if (age > 0) {
            binding.ageSlider.value = age.toFloat()
            binding.ageTextView.text = age.toString()
        } else {
            binding.ageSlider.value = binding.ageSlider.valueFrom
            binding.ageTextView.text = null
        }

        val weight = sharedPref.getInt("weight", 0)
        if (weight > 0) {
            binding.weightSlider.value = weight.toFloat()
            binding.weightTextView.text = weight.toString()
        } else {
            binding.weightSlider.value = binding.weightSlider.valueFrom
            binding.weightTextView.text = null
        }

        // Shows the shared model's current name, which may be the "na" text that the register
        // button rejects.
        binding.modelButton.text = scooterModel.modelName
        binding.modelButton.isEnabled = true
        binding.privacyCheckBox.isChecked = isPrivacyConfirmed
        binding.privacyTrackingCheckBox.isChecked = isTrackingConfirmed
        binding.privacyProfilingCheckBox.isChecked = isProfilingConfirmed
        binding.privacyMaintenanceCheckBox.isChecked = isMaintenanceConfirmed
        binding.newsletterCheckBox.isChecked = isNewsletterConfirmed

        // The initial button state reflects only stored privacy consent, not field validity. The
        // full check applies once a listener fires.
        val confirmRegistration = isPrivacyConfirmed
        binding.registerButton.isEnabled = confirmRegistration
        val bkgColor = ContextCompat.getColor(ctx, if (confirmRegistration) R.color.tbCyan else R.color.lightGray)
        binding.registerButton.setBackgroundColor(bkgColor)
    }

    /**
     * Returns true only if email and vehicle number are non-empty after whitespace removal, the
     * email matches emailPattern, the vehicle number has exactly vehicleNumberLength characters,
     * and privacy or newsletter consent is set. With an expected length of 10, "AB 12345678"
     * strips to 10 characters and passes that test.
     */
    private fun checkRegistrationData(): Boolean {
        val vehicleNumberLength = scooterModel.vehicleNumberLength
        var email = binding.emailEditText.text.toString()
        email = email.replace("\\s".toRegex(), "")
        var vehicleNumber = binding.vehicleNumberEditText.text.toString()
        vehicleNumber = vehicleNumber.replace("\\s".toRegex(), "")

        return if ((email.isNotEmpty() && vehicleNumber.isNotEmpty())) {
            (Regex(emailPattern).matches(email) && (vehicleNumber.length == vehicleNumberLength) && (isPrivacyConfirmed || isNewsletterConfirmed))
        } else {
            false
        }
    }

    /**
     * The master flag becomes the OR of tracking, profiling and maintenance. For example, tracking
     * alone checks the master box, and clearing the last of the three unchecks it.
     */
    private fun updatePrivacy() {
        var privacyConfirmed = isTrackingConfirmed
        if (isProfilingConfirmed) privacyConfirmed = true
        if (isMaintenanceConfirmed) privacyConfirmed = true
        isPrivacyConfirmed = privacyConfirmed

        binding.privacyCheckBox.isChecked = privacyConfirmed
        val confirmRegistration = checkRegistrationData()
        binding.registerButton.isEnabled = confirmRegistration
        val bkgColor = ContextCompat.getColor(ctx, if (confirmRegistration) R.color.tbCyan else R.color.lightGray)
        binding.registerButton.setBackgroundColor(bkgColor)

        // This branch is reached only when all three sub-flags are false, so it resets the
        // sub-boxes to match those flags.
        if (!privacyConfirmed) {
            isTrackingConfirmed = false
            isProfilingConfirmed = false
            isMaintenanceConfirmed = false
            binding.privacyTrackingCheckBox.isChecked = false
            binding.privacyProfilingCheckBox.isChecked = false
            binding.privacyMaintenanceCheckBox.isChecked = false
        }
    }

    /**
     * Paul is offered only while no model is chosen or the current model number is Paul's; Kalle
     * and Emma are always listed.
     */
    private fun showModelPopup(anchorView: View) {
        val popup = ListPopupWindow(requireContext())
        popup.width = anchorView.width
        val items = ArrayList<Item>()
        if (scooterModel.modelName == getString(R.string.na) || scooterModel.modelNumber == ModelNumber.paul.rawValue) {
            items.add(Item(getString(R.string.paul), R.drawable.paul))
        }
        items.add(Item(getString(R.string.kalle), R.drawable.kalle))
        items.add(Item(getString(R.string.emma), R.drawable.emma))

        popup.anchorView = anchorView
        val listener = object : PopupListAdapter.OnItemClickListener {
            override fun onItemSelected(position: Int) {
                val name = items[position].name
                // The new name is posted to the main handler rather than set inside the adapter
                // callback.
                handler.post {
                    binding.modelButton.text = name
                }
                popup.dismiss()
            }
        }
        // The popup is built and shown only when the host is a MainActivity.
        mActivity?.let { activity ->
            popup.setAdapter(PopupListAdapter(activity, items, listener))
            popup.show()
        }
    }

    /**
     * The message is dropped if the view is gone, hidden or not attached to a window.
     */
    private fun showAlert(message: String) {
        val view = this.view ?: return
        val alertView = AlertPopUp()
        if (view.isVisible && view.isAttachedToWindow) {
            alertView.show(view, message)
        }
    }

    private fun showConfirmationAlert(message: String) {
        val view = this.view ?: return
        val alertView = AlertPopUp()
        // Runs after the user dismisses the success popup: it tells the activity the registration
        // changed, then leaves this screen.
        alertView.callback = {
            mActivity?.dashInterface?.didUpdateRegistration()
            findNavController().navigateUp()
        }
        if (view.isVisible && view.isAttachedToWindow) {
            alertView.show(view, message, 12f)
        }
    }

    private fun showDeleteAlert() {
        val view = this.view ?: return
        val alertView = DeletePopUp()
        // The callback receives the user's choice; when it is false, nothing changes.
        alertView.callback = { confirmed ->
            if (confirmed) {
                mActivity?.deleteRegistration()
                deleteAvatar()
                // Flags are cleared at once, while field resets are posted to the main thread.
                // Those programmatic checkbox changes do not reach the listeners, and the register
                // button's state is not recalculated here.
                isPrivacyConfirmed = false
                isTrackingConfirmed = false
                isProfilingConfirmed = false
                isMaintenanceConfirmed = false
                isNewsletterConfirmed = false
                handler.post {
                    binding.nicknameEditText.setText(null)
                    binding.emailEditText.setText(null)
                    binding.vehicleNumberEditText.setText(null)
                    binding.ageSlider.value = binding.ageSlider.valueFrom
                    binding.ageTextView.text = null
                    binding.weightSlider.value = binding.weightSlider.valueFrom
                    binding.weightTextView.text = null
                    binding.privacyCheckBox.isChecked = false
                    binding.privacyTrackingCheckBox.isChecked = false
                    binding.privacyProfilingCheckBox.isChecked = false
                    binding.privacyMaintenanceCheckBox.isChecked = false
                    binding.newsletterCheckBox.isChecked = false
                }
            }
        }
        val msg = getString(R.string.delete_registration_data)
        if (view.isVisible && view.isAttachedToWindow) {
            alertView.show(view, msg)
        }
    }

    private fun showPhotosPicker() {
        // Opens a picker over the shared external image collection; the result arrives in
        // activityResultLauncher.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activityResultLauncher.launch(intent)
    }

    /**
     * Save, load and delete all use the same "avatar" name, so each save replaces the previous
     * avatar.
     */
    private fun saveAvatar(bitmap: Bitmap) {
        mActivity?.savePhoto(bitmap, "avatar")
    }

    private fun loadAvatar(): Bitmap? {
        return mActivity?.loadPhoto("avatar")
    }

    private fun deleteAvatar() {
        mActivity?.deletePhoto("avatar")
    }
}
