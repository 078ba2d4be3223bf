/*
 * Shows the agreement modal only while PrivacyPolicyAgreement.statusFlow holds
 * ModalStatus.LoadError, taking the agreement type and contents from that status; for any other
 * status it renders nothing. The agree and skip buttons forward to PrivacyPolicyAgreement, a
 * BackHandler inside the Dialog takes the back key, and finishAffinity is passed on to
 * AppExitAlertDialogReactor.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import jp.co.weltalin.android.privacypolicyagreement.sdk.data.ModalStatus
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.AppExitAlertDialogReactor
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.ModalSurface
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.theme.PrivacyPolicyAgreementTheme
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.AgreementType

/**
 * PP同意ダイアログの compose版。
 */
@Composable
fun PrivacyPolicyAgreementDialogCompose(
    finishAffinity: () -> Unit = {},
    /**
     * 渡された場合は [PrivacyPolicyAgreement.shownActivityHashes] に追加される.
     */
    hashCode: Int? = null
) {

    // This is not wrapped in remember or an effect, so the add runs again on every recomposition.
    hashCode?.let { PrivacyPolicyAgreement.shownActivityHashes.add(it) }

    val remotePresentation by PrivacyPolicyAgreement.statusFlow.collectAsState()

    PrivacyPolicyAgreementTheme {

        // The value is copied to a local because a delegated property cannot be smart-cast, and
        // the is-check below needs that cast.
        val presentation = remotePresentation

        if (presentation is ModalStatus.LoadError) {
            val agreementType = presentation.config.agreementType
            val contents = presentation.contentsResponse

            Dialog(
                onDismissRequest = {
                    // 何もしない (戻る操作は BackHandler で扱う)
                },
            ) {
                BackHandler(
                    enabled = true
                ) {
                    // For a STRICTLY_REQUIRED agreement, back only sets dialogVisibleState to true
                    // and does not skip; other types call skip(), not onSkip().
                    if (agreementType == AgreementType.STRICTLY_REQUIRED) {
                        PrivacyPolicyAgreement.dialogVisibleState.value = true
                    } else {
                        // スキップ
                        PrivacyPolicyAgreement.skip()
                    }
                }

                ModalSurface(
                    Modifier.padding(horizontal = 0.dp, vertical = 24.dp),
                    agreementType = agreementType,
                    contents = contents,
                    onAgree = {
                        PrivacyPolicyAgreement.onAgree()
                    }, onSkip = {
                        PrivacyPolicyAgreement.onSkip()
                    }
                )

                // It is composed inside the Dialog, so it exists only while the status is
                // LoadError.
                AppExitAlertDialogReactor(finishAffinity)
            }
        }
    }
}
