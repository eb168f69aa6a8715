/*
 * Collects a four-digit code on a ten-key pad, reports it through completionHandler and then pops
 * itself off the back stack. With no stored code in confirmString, the first entry is stored and a
 * second matching entry completes with update true. With a stored code, a matching entry
 * completes. After the change button, the old code is asked for first and then a new code twice.
 * The caller sets confirmString, enableResetButton and completionHandler before the view is
 * created, because updateView reads them once at that point.
 */
package com.sybevo.trittbrett

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import com.sybevo.trittbrett.databinding.CodeFragmentBinding

class CodeFragment : Fragment() {
    /**
     * Called just before the pop: false with a null code on cancel, otherwise the entered code (or
     * an empty code after the delete sequence) plus the update flag.
     */
    var completionHandler: ((success: Boolean, code: String?, update: Boolean) -> Unit)? = null

    private var _binding: CodeFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that span the non-null assertion
     * throws.
     */
    private val binding get() = _binding!!

    /**
     * Set once a new code awaits confirmation, so a mismatch restarts new-code entry instead of
     * asking for the existing code again.
     */
    var enableConfirm: Boolean = false
    /**
     * Becomes true when an entry is stored as a new code, and is passed as the update flag on
     * completion.
     */
    var enableUpdate: Boolean = false
    /**
     * True after the change button is used; a matching old code then clears confirmString so that
     * a new code is entered.
     */
    private var enableReset: Boolean = false
    var enableResetButton: Boolean = false
    /**
     * Counts delete presses on an empty entry; a delete that removes a digit, or a call to
     * updateView, sets it back to 0.
     */
    private var resetCount = 0

    private val imageViewCollection = mutableListOf<ImageView>()
    private val keyButtonCollection = mutableListOf<Button>()

    var codeString = ""
    /**
     * The code to match; when it is empty, the next full entry is taken as a new code.
     */
    var confirmString = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = CodeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imageViewCollection.addAll(listOf(binding.imageView0, binding.imageView1, binding.imageView2, binding.imageView3))
        keyButtonCollection.addAll(listOf(
            binding.button0,
            binding.button1,
            binding.button2,
            binding.button3,
            binding.button4,
            binding.button5,
            binding.button6,
            binding.button7,
            binding.button8,
            binding.button9
        ))

        for (button in keyButtonCollection) {
            // Each key's tag is parsed as its digit and handed to keyPressed.
            button.setOnClickListener { keyPressed(button.tag.toString().toInt()) }
        }

        binding.deleteButton.setOnClickListener {
            val count = codeString.count()
            // A full entry of 4 is cleared or completed at once by keyPressed, so only 1 to 3
            // digits can be deleted.
            if (count in (1..3)) {
                codeString = codeString.dropLast(1)
                updateImageCollection()
                resetCount = 0
            } else if (codeString. count() == 0) {
                resetCount++
                if (resetCount == 7) {
                    print("Reset Code!!!")
                    completionHandler?.invoke(true, "", true)
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
        binding.codeResetButton.setOnClickListener {
            // Works only when a code is stored: it enters old-code mode, where a correct old code
            // leads on to choosing a new one.
            if (confirmString.count() > 0) {
                enableReset = true
                codeString = ""
                updateImageCollection()
                binding.messageTextView.text = getString(R.string.enter_old_code)
            }
        }
        binding.codeCancelButton.setOnClickListener {
            // Cancel reports failure with no code and no update.
            completionHandler?.invoke(false, null, false)
            requireActivity().supportFragmentManager.popBackStack()
        }

        updateView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated refills these lists, so clearing them stops views from the destroyed
        // layout being kept alongside the new ones.
        imageViewCollection.clear()
        keyButtonCollection.clear()
        _binding = null
    }


    private fun keyPressed(tag: Int) {
        // Ignores extra keys once four digits are held.
        if (codeString.count() >= 4) {
            return
        }

        // Appending an Int to a String adds its decimal digit, e.g. "12" plus 3 gives "123".
        codeString += tag

        if (codeString.count() == 4) {
            // No code is stored, so this entry becomes the new code to confirm.
            if (confirmString.count() == 0) {
                enableUpdate = true
                confirmString = codeString
                codeString = ""
                enableConfirm = true
                binding.messageTextView.text = getString(R.string.confirm_new_code)
                updateImageCollection()
            } else if (codeString != confirmString) {
                // On a mismatch the dots shake left and right over 500 ms before the entry is
                // cleared.
                val animation = ObjectAnimator.ofFloat(
                    binding.imageStackView,
                    "translationX",
                    0F, 25F, -25F, 25F, -25F,15F, -15F, 6F, -6F, 0F).setDuration(500)
                animation.start()
                if (enableConfirm) {
                    codeString = ""
                    confirmString = ""
                    // Both entries are dropped, so a new code is chosen again.
                    binding.messageTextView.text = getString(R.string.enter_new_code)
                } else {
                    // A wrong existing or old code clears only the entry and shows the same prompt
                    // again.
                    codeString = ""
                    if (enableReset) {
                        binding.messageTextView.text = getString(R.string.enter_old_code)
                    } else {
                        binding.messageTextView.text = getString(R.string.enter_code)
                    }
                }
                updateImageCollection()
            } else if (enableReset && enableConfirm == false) {
                codeString = ""
                confirmString = ""
                enableConfirm = true
                binding.messageTextView.text = getString(R.string.enter_new_code)
                updateImageCollection()
            } else {
                // A match here is either a confirmed new code (update true) or a correct existing
                // code (update as the caller set it, false by default).
                completionHandler?.invoke(true, codeString, enableUpdate)
                requireActivity().supportFragmentManager.popBackStack()
            }
        } else {
            updateImageCollection()
        }
    }

    private fun updateView() {
        // The prompt depends only on whether a code is stored.
        val text = if (confirmString.count() == 0) {
            getString(R.string.enter_new_code)
        } else  {
            getString(R.string.enter_code)
        }
        binding.messageTextView.text = text

        updateImageCollection()
        // A disabled change button also shows no text.
        binding.codeResetButton.text = if (enableResetButton) getString(R.string.change) else null
        binding.codeResetButton.isEnabled = enableResetButton
        binding.codeCancelButton.text = getString(R.string.cancel)

        resetCount = 0
    }

    private fun updateImageCollection() {
        val count = codeString.count()

        val circleImage = AppCompatResources.getDrawable(requireContext(), R.drawable.circle)
        val circleFilledImage =  AppCompatResources.getDrawable(requireContext(), R.drawable.circle_filled)

        for (imageView in imageViewCollection) {
            // Tags give each dot's position; with 2 digits entered, the dots tagged 0 and 1 are
            // filled and those tagged 2 and 3 are empty.
            val tag = imageView.tag.toString().toInt()
            imageView.setImageDrawable(if (tag < count) circleFilledImage else circleImage)
        }
    }
}
