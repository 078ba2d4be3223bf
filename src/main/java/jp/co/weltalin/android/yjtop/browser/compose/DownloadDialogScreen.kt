/*
 * Shows a modal dialog for a download with a bold title and two tappable rows, passing each tap to
 * the caller's lambdas. It holds no state of its own. No tap closes the dialog here, so each
 * callback must dismiss it if needed. Back presses and outside taps go to onDismissRequest.
 */
package jp.co.weltalin.android.yjtop.browser.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import jp.co.weltalin.android.yjtop.R

@Composable
fun DownloadDialogScreen(
    onDismissRequest: () -> Unit,
    onClickDownload: () -> Unit,
    onClickOpen: () -> Unit,
    title: String
) {
    Dialog(
        onDismissRequest = { onDismissRequest() },
    ) {
        // The background is set before the padding, so the 10dp bottom gap is painted in
        // bg_default too.
        Column(
            modifier = Modifier
                .background(color = colorResource(id = R.color.bg_default))
                .padding(bottom = 10.dp)
        ) {
            // Long titles are cut with an ellipsis after two lines, so the text is at most 48sp
            // tall (2 × 24sp).
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                text = title,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = colorResource(id = R.color.feColor),
                lineHeight = 24.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            // Clickable comes before the padding, so the whole padded full-width row is the touch
            // target, not just the glyphs.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = { onClickDownload() })
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                text = stringResource(id = R.string.browser_download),
                fontSize = 16.sp,
                color = colorResource(id = R.color.feColor)
            )

            // This row uses the same modifier order as the download row, and a tap calls only
            // onClickOpen.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = { onClickOpen() })
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                text = stringResource(id = R.string.browser_download_send_app),
                fontSize = 16.sp,
                color = colorResource(id = R.color.feColor)
            )
        }
    }
}
