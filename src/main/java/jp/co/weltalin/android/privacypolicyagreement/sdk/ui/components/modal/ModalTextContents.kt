package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent.ExpandTextView
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent.headlineContent
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent.linkContent
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent.spacerContent
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal.textcontent.textContent
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentType
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentsResponse

@Composable
fun ModalTextContents(contents: List<ContentsResponse.MainContent>) {
    Surface {
        // Background is applied before padding, so the 16dp inset is also filled with the surface
        // color.
        Column(
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Entries render top to bottom in list order; an empty list leaves just the padded
            // surface. Types not listed here hit the else branch and draw nothing.
            contents.forEach { mainContent ->
                when (mainContent.type) {
                    ContentType.HEADLINE -> headlineContent(mainContent.value)
                    ContentType.TEXT -> textContent(mainContent.value)
                    ContentType.LINK -> linkContent(mainContent.value)
                    ContentType.SPACER -> spacerContent()
                    // EXPAND gets the whole entry, while the other types receive only its value.
                    ContentType.EXPAND -> ExpandTextView(mainContent)
                    else -> {}
                }
            }
        }
    }
}
