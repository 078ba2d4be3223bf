/*
 * Shows a full-screen dialog that cannot be cancelled and hosts a Compose privacy-policy modal,
 * built from the agreement type and contents passed to newInstance. A back press goes through
 * handleAgreement, and the agree and skip buttons forward to PrivacyPolicyAgreement. While the
 * view exists, the fragment watches PrivacyPolicyAgreement.statusFlow and dismisses itself on any
 * status except LoadError.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk

import android.app.Dialog
import android.os.Build
import android.os.Build.VERSION_CODES.TIRAMISU
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.window.OnBackInvokedDispatcher
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import jp.co.weltalin.android.privacypolicyagreement.sdk.data.ModalStatus
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.AppExitAlertDialogReactor
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.ModalSurface
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.theme.PrivacyPolicyAgreementTheme
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.AgreementType
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentsResponse
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class PrivacyPolicyAgreementDialogFragment : DialogFragment() {
    companion object {

        /**
         * Both values go into the arguments bundle, so they come back when the fragment is
         * recreated. They are read back under the same keys in onCreateDialog and onCreateView.
         */
        fun newInstance(agreementType: AgreementType, contents: ContentsResponse): PrivacyPolicyAgreementDialogFragment {
            return PrivacyPolicyAgreementDialogFragment().apply {
                arguments = bundleOf(
                    "agreementType" to agreementType,
                    "contents" to contents,
                )
            }
        }
    }

    /**
     * A null type, from a missing argument, takes the skip branch.
     */
    private fun handleAgreement(agreementType: AgreementType?) {
        if (agreementType == AgreementType.STRICTLY_REQUIRED) {
            PrivacyPolicyAgreement.dialogVisibleState.value = true
        } else {
            PrivacyPolicyAgreement.skip()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val agreementType = arguments?.getParcelable<AgreementType>("agreementType")

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // From API 33 the back gesture goes through OnBackInvokedDispatcher, and PRIORITY_OVERLAY
        // puts this callback ahead of the default handling. Older versions rely on the key
        // listener below.
        if (Build.VERSION.SDK_INT >= TIRAMISU) {
            dialog.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_OVERLAY,
            ) {
                handleAgreement(agreementType)
            }
        }

        dialog.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                handleAgreement(agreementType)
            }
            // Returning false leaves the key unconsumed. Because the dialog is not cancelable, the
            // default back handling still does not close it.
            return@setOnKeyListener false
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(inflater.context).apply {
        // This throws IllegalArgumentException if the fragment was created without newInstance's
        // arguments.
        val agreementType = requireNotNull(
            arguments?.getParcelable<AgreementType>("agreementType"),
        )
        val contents = requireNotNull(
            arguments?.getParcelable<ContentsResponse>("contents"),
        )

        setContent {
            PrivacyPolicyAgreementTheme {
                ModalSurface(
                    modifier = Modifier
                        .padding(24.dp),
                    agreementType = agreementType,
                    contents = contents,
                    onAgree = {
                        PrivacyPolicyAgreement.onAgree()
                    },
                    onSkip = {
                        PrivacyPolicyAgreement.onSkip()
                    },
                )
                // activity is null once the fragment is detached, and then the exit request does
                // nothing.
                AppExitAlertDialogReactor(
                    finishAffinity = { activity?.finishAffinity() },
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is adjusted in onStart, after super has set the dialog up. Clearing the
        // background and using MATCH_PARENT lets the padded Compose modal fill the screen.
        dialog?.window?.apply {
            setBackgroundDrawable(null)
            setLayout(MATCH_PARENT, MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Close the dialog on any status other than a load error
        PrivacyPolicyAgreement.statusFlow.onEach { status ->
            if (status !is ModalStatus.LoadError) {
                // dismissAllowingStateLoss avoids an IllegalStateException if a status arrives
                // after the state is saved. The collection stops when the view's lifecycle scope
                // is cancelled.
                dismissAllowingStateLoss()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        setCancelable(false)
    }
}
