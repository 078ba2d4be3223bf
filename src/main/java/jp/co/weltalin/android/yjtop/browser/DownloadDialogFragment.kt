/*
 * Shows a Compose download dialog with a title and two actions, and reports the chosen action to
 * the fragment that built it through the Fragment Result API. Builder registers result listeners
 * on the fragment's child fragment manager and stores the title in the arguments. On a click, the
 * dialog dismisses itself and posts to its own parent fragment manager, so listeners fire only if
 * the dialog is shown through that same child manager.
 */
package jp.co.weltalin.android.yjtop.browser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.common.ui.YjAppRippleTheme

class DownloadDialogFragment : DialogFragment() {

    companion object {
        /**
         * These keys are shared by Builder and the dialog: Builder listens under the two listener
         * keys and the dialog posts under them, so renaming one side alone breaks delivery.
         */
        internal const val DownloadClickListenerKey: String =
            "DownloadDialogFragmentKeyDownloadClickListener"
        internal const val OpenClickListenerKey: String =
            "DownloadDialogFragmentKeyOpenClickListener"
        internal const val TitleKey = "DownloadDialogFragmentKeyTitle"

    }

    class Builder(fragment: Fragment) {

        /**
         * Reading viewLifecycleOwner throws if the fragment has no view, so a Builder can only be
         * created while that view exists. Listeners are tied to the view's lifecycle and receive
         * results only while it is at least started.
         */
        private val childFragmentManager = fragment.childFragmentManager
        private val viewLifecycleOwner = fragment.viewLifecycleOwner
        private val arguments: Bundle = Bundle()

        /**
         * A null listener is still registered, replacing any earlier listener for this key with
         * one that does nothing.
         */
        fun setDownloadClickListener(listener: (() -> Unit)?): Builder {
            childFragmentManager.setFragmentResultListener(
                DownloadClickListenerKey,
                viewLifecycleOwner
            ) { _, _ -> listener?.invoke() }
            return this
        }

        fun setOpenClickListener(listener: (() -> Unit)?): Builder {
            childFragmentManager.setFragmentResultListener(
                OpenClickListenerKey,
                viewLifecycleOwner
            ) { _, _ -> listener?.invoke() }
            return this
        }

        fun setTitle(title: String): Builder {
            arguments.putString(TitleKey, title)
            return this
        }

        fun build(): DownloadDialogFragment {
            return DownloadDialogFragment().also { it.arguments = arguments }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    CompositionLocalProvider(
                        LocalRippleTheme provides YjAppRippleTheme,
                    ) {

                        // Falls back to an empty title when setTitle was never called on the
                        // Builder.
                        val title = arguments?.getString(TitleKey) ?: ""

                        // Each button dismisses the dialog first, then posts an empty bundle,
                        // since only the key tells the listener which button was pressed.
                        DownloadDialogScreen(
                            onDismissRequest = {
                                dismiss()
                            },
                            onClickDownload = {
                                dismiss()
                                parentFragmentManager.setFragmentResult(
                                    DownloadClickListenerKey,
                                    bundleOf()
                                )
                            },
                            onClickOpen = {
                                dismiss()
                                parentFragmentManager.setFragmentResult(
                                    OpenClickListenerKey,
                                    bundleOf()
                                )
                            },
                            title = title
                        )
                    }
                }
            }
        }
    }

}
