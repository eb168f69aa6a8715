/*
 * Shows the details of one scooter model taken from the shared ScooterViewModel. The picture is
 * chosen from the view model's modelName, and every text field comes from a Scooter built from its
 * modelNumber. The binding exists only between onCreateView and onDestroyView, and onViewCreated
 * fills the views once, in between.
 */
package com.sybevo.trittbrett

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sybevo.trittbrett.databinding.ScooterDetailFragmentBinding
import com.sybevo.trittbrett.model.Scooter
import com.sybevo.trittbrett.model.ScooterViewModel

class ScooterDetailFragment : Fragment() {

    /**
     * Holds the inflated views. It is set in onCreateView and cleared in onDestroyView, so it is
     * null whenever the fragment has no view.
     */
    private var binding: ScooterDetailFragmentBinding? = null
    private val scooterModel = ScooterViewModel.shared

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ScooterDetailFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The texts come from this Scooter built from modelNumber, while the picture is chosen
        // from modelName, so the two must refer to the same model.
        val scooter = Scooter(scooterModel.modelNumber)
        // The logo is kept when modelName matches none of the four names. The match is exact, so
        // "emma" in lower case would still show the logo.
        var scooterImage = view.resources.getDrawable(R.drawable.tblogo, null)
        when(scooterModel.modelName) {
            "EMMA" -> scooterImage = view.resources.getDrawable(R.drawable.emma, null)
            "PAUL" -> scooterImage = view.resources.getDrawable(R.drawable.paul, null)
            "KALLE" -> scooterImage = view.resources.getDrawable(R.drawable.kalle, null)
            "UCARVER" -> scooterImage = view.resources.getDrawable(R.drawable.ucarver, null)
        }
        // The safe calls write nothing if the binding has already been cleared.
        binding?.scooterImageView?.setImageDrawable(scooterImage)
        binding?.modelNameTextView?.text = scooter.modelName
        binding?.modelNumberTextView?.text = scooter.modelNumber
        binding?.dimensionsTextView?.text = scooter.dimensions
        binding?.weightTextView?.text = scooter.weight
        binding?.maxLoadTextView?.text = scooter.load
        binding?.materialTextView?.text = scooter.material
        binding?.wheelSizeTextView?.text = scooter.wheelSize
        binding?.rangeTextView?.text = scooter.range
        binding?.elevationTextView?.text = scooter.elevation
        binding?.driveModeTextView?.text = scooter.driveMode
        binding?.maxSpeedTextView?.text = scooter.maxSpeed
        binding?.batteryTypeTextView?.text = scooter.batteryType
        binding?.voltageTextView?.text = scooter.voltage
        binding?.capacityTextView?.text = scooter.capacity
        binding?.motorPowerTextView?.text = scooter.power
        binding?.chargeTimeTextView?.text = scooter.chargeTime
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the destroyed view hierarchy from being held by the
        // fragment instance.
        binding = null
    }
}
