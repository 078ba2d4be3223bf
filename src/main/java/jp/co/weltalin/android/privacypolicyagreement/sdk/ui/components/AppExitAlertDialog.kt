/*
 * Shows an exit-confirmation dialog while PrivacyPolicyAgreement.dialogVisibleState holds true.
 * The positive button only hides the dialog. The negative button hides it, calls
 * PrivacyPolicyAgreement.skip(), and then calls the caller's finishAffinity, so the skip runs
 * before the exit is requested.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import jp.co.weltalin.android.privacypolicyagreement.sdk.PrivacyPolicyAgreement
import jp.co.weltalin.android.privacypolicyagreement.sdk.R

/**
 * アプリ終了確認ダイアログを表示する.
 *
 * @param finishAffinity アプリ終了処理を実行する関数
 */
@Composable
fun AppExitAlertDialogReactor(
    finishAffinity: () -> Unit,
) {
    // This flag is shared on PrivacyPolicyAgreement, and both handlers below set it to false so
    // the dialog is no longer composed.
    val isVisible = PrivacyPolicyAgreement.dialogVisibleState
    if (isVisible.value) {
        // onDismiss here is wired to the negative button only, not to outside taps or back
        // presses.
        AppExitAlertDialog(
            onContinue = {
                // ダイアログを閉じる.
                isVisible.value = false
            },
            onDismiss = {
                // ダイアログを閉じる.
                isVisible.value = false
                // スキップ処理を実行
                PrivacyPolicyAgreement.skip()
                // アプリを終了する.
                finishAffinity.invoke()
            }
        )
    }
}

/**
 * ダイアログ本体部分
 */
@Composable
private fun AppExitAlertDialog(
    onContinue: () -> Unit,
    onDismiss: () -> Unit,
) {
    // onDismissRequest is a no-op, so tapping outside or pressing back leaves the dialog open, and
    // it closes only through a button or a change to the visibility flag.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            Button(onClick = onContinue) {
                // The positive button keeps the app running.
                Text(text = stringResource(id = R.string.ppa_config_app_exit_dialog_positive_button_label))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // The negative button leads to the skip-and-exit path.
                Text(text = stringResource(id = R.string.ppa_config_app_exit_dialog_negative_button_label))
            }
        },
        title = {
            Text(text = stringResource(id = R.string.ppa_config_app_exit_dialog_title))
        },
        text = {
            Text(text = stringResource(id = R.string.ppa_config_app_exit_dialog_message))
        }
    )
}
