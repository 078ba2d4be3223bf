/*
 * Shows a camera-search modal whose message text comes from the view model's state, and turns
 * links in that text into taps that are logged and opened in a browser. onViewCreated binds the
 * layout, wires the close and retry buttons to view model calls, and collects uiState while the
 * view is at least STARTED. SpannedCollector writes each state's terms into messageText, swapping
 * every URLSpan for a UrlSpan that calls onUrlClick. A back press finishes the hosting activity.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.databinding.FragmentCameraSearchModalBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.CameraSearchScreen

class CameraSearchModalFragment : Fragment(R.layout.fragment_camera_search_modal) {

    private val viewModelFactory: CameraSearchViewModelFactory = DefaultCameraSearchViewModelFactory()

    /**
     * Built on first access, which happens in onViewCreated, so the fragment already has an
     * activity to hand to the factory.
     */
    private val viewModel by lazy { createViewModel() }

    private var binding: FragmentCameraSearchModalBinding by BindingDelegates.of(this)

    private fun createViewModel(): CameraSearchViewModel = viewModelFactory.createViewModel(activity)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = FragmentCameraSearchModalBinding.bind(view).apply {
            closeButton.setOnClickListener(this@CameraSearchModalFragment::onCloseClick)
            retryButton.setOnClickListener(this@CameraSearchModalFragment::onRetryClick)
        }
        this.binding = binding

        // Without LinkMovementMethod the ClickableSpans set by SpannedCollector would not receive
        // taps.
        binding.messageText.movementMethod = LinkMovementMethod.getInstance()

        val viewLifecycleOwner = viewLifecycleOwner

        val stateFlow = viewModel.uiState
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and relaunched when it
            // returns, so no text is written to a stopped view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                stateFlow.collect(SpannedCollector(this@CameraSearchModalFragment))
            }
        }

        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        })
    }

    private fun onCloseClick(view: View) {
        viewModel.onClickCloseModalButton()
    }

    private fun onRetryClick(view: View) {
        viewModel.onClickAcceptButton()
    }

    /**
     * The click is logged before the browser is started.
     */
    private fun onUrlClick(view: View, url: String) {
        ServiceLogger2.log(CameraSearchScreen.Parser.parse(url))
        startActivity(BrowserIntents.createIntent(requireContext(), url))
    }

    // URLSpanのURLをクリック時のコールバックに渡すClickableSpan
    private class UrlSpan(private val span: URLSpan, private val onLick: (View, String) -> Unit) : ClickableSpan() {

        /**
         * Forwards the wrapped span's URL, so the callback gets the link target rather than the
         * visible text.
         */
        override fun onClick(widget: View) {
            onLick(widget, span.url)
        }
    }

    /**
     * Holds the fragment to reach its current binding and its onUrlClick handler.
     */
    private class SpannedCollector(private val f: CameraSearchModalFragment) : FlowCollector<CameraSearchState> {

        private val binding: FragmentCameraSearchModalBinding
            get() = f.binding

        /**
         * States whose terms are not Spanned are skipped, so messageText keeps its previous text.
         */
        override suspend fun emit(value: CameraSearchState) {
            (value.permission.terms as? Spanned)?.let { spanned ->
                val spans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
                // A SpannableString is needed because removeSpan and setSpan require mutable
                // spans.
                val ss = SpannableString.valueOf(spanned)
                spans.forEach { span ->
                    ss.removeSpan(span)
                    // URLSpanをクリック時にログを送るClickableSpanに差し替え
                    ss.setSpan(UrlSpan(span, f::onUrlClick), spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                binding.messageText.text = ss
            }
        }
    }
}
