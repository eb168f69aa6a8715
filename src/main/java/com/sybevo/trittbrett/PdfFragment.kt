/*
 * Shows a PDF file from the app's assets, titling the action bar with the title passed in. The two
 * navigation arguments are read once in onCreate. The view binding lives only between onCreateView
 * and onDestroyView. onViewCreated sets the title through the hosting MainActivity and then starts
 * loading the PDF into the binding's pdfView.
 */
package com.sybevo.trittbrett

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.sybevo.trittbrett.databinding.PdfFragmentBinding

/**
 * Fragment for showing selected pdf file
 */
class PdfFragment : Fragment() {
    private val navigationArgs: PdfFragmentArgs by navArgs()
    private lateinit var fileName: String
    private lateinit var title: String

    private var _binding: PdfFragmentBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fileName = navigationArgs.fileName
        title = navigationArgs.title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        _binding = PdfFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        val activity = this.activity as MainActivity
        activity.setActionBarTitle(title)

        showPdfFromAssets(fileName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the view references are dropped here.
        _binding = null
    }

    /**
     * Add PDF file from assets folder to view with PDF reader
     */
    private fun showPdfFromAssets(fileName: String) {
        // Opens at page index 0 with no password. A failing page shows a long toast naming its
        // page number, and loading continues otherwise.
        binding.pdfView.fromAsset(fileName)
            .password(null)
            .defaultPage(0)
            .onPageError { page, t ->
                Toast.makeText(
                    requireContext(),
                    "Error at page: $page",
                    Toast.LENGTH_LONG
                ).show()
            }
            .load()
    }
}
