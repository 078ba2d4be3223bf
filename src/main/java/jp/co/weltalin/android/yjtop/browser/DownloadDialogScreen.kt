/*
 * Shows a modal dialog with a title and two tappable rows, download and open, and hands each tap
 * to a callback from the caller. The dialog never closes itself: a tap on a row only calls
 * onClickDownload or onClickOpen, and a back press or outside tap only calls onDismissRequest. To
 * close it, the caller must stop composing this function.
 */
package jp.co.weltalin.android.yjtop.browser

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
    Dialog(onDismissRequest = { onDismissRequest() }) {
        // The background comes before the padding, so the 10dp gap at the bottom is also filled
        // with the surface colour.
        Column(
            modifier = Modifier
                .background(colorResource(id = R.color.clrBGSurface))
                .padding(bottom = 10.dp)
        ) {
            // The title is limited to two lines and ends with an ellipsis when longer; the padding
            // keeps it inset inside the full-width row.
            Text(
                text = title,
                color = colorResource(id = R.color.clrLabelPrimary),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 24.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 24.dp,
                        vertical = 16.dp
                    )
            )

            // clickable comes before padding, so the whole padded full-width row, not only the
            // text, responds to taps and shows the ripple.
            Text(
                text = stringResource(id = R.string.download_dialog_action_download),
                color = colorResource(id = R.color.clrLabelPrimary),
                fontSize = 16.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = { onClickDownload() }
                    )
                    .padding(
                        horizontal = 24.dp,
                        vertical = 12.dp
                    )
            )

            // This row uses the same layout as the download row; only the label and the callback
            // differ.
            Text(
                text = stringResource(id = R.string.download_dialog_action_open),
                color = colorResource(id = R.color.clrLabelPrimary),
                fontSize = 16.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = { onClickOpen() }
                    )
                    .padding(
                        horizontal = 24.dp,
                        vertical = 12.dp
                    )
            )
        }
    }
}
