/*
 * Displays a web page in a WebView with zoom and JavaScript enabled. The URL and title come from
 * navigation arguments. The URL is read in onCreate and loaded once the view exists. The title
 * goes to the action bar of the host activity, which is cast directly to MainActivity, so any
 * other host throws.
 */
package com.sybevo.trittbrett

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.sybevo.trittbrett.databinding.WebFragmentBinding

class WebFragment : Fragment() {

    private var _binding: WebFragmentBinding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private val navigationArgs: WebFragmentArgs by navArgs()
    private lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading this in onCreate makes the URL ready before onViewCreated loads it.
        url = navigationArgs.url
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = WebFragmentBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).setActionBarTitle(navigationArgs.title)
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.settings.setSupportZoom(true)
        binding.webView.settings.javaScriptEnabled = true
        // Runs every time the view is created, so the page reloads when the view is rebuilt.
        binding.webView.loadUrl(url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept while the fragment lives on.
        _binding = null
    }

}
