/*
 * Draws a modal's action area: a card with a full-width submit button and, below it, an optional
 * full-width skip button, stacked and centered. The caller owns all state, passing the labels,
 * whether submit is enabled and whether skip is shown, and gets each tap back through the matching
 * callback.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * canSkip defaults to true, so callers that omit it get the skip button.
 */
@Composable
fun ModalButtons(
    submitLabel: String,
    skipLabel: String,
    submitEnabled: Boolean,
    onSubmit: () -> Unit,
    onSkip: () -> Unit,
    canSkip: Boolean = true
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.small
    ) {
        // The background is applied before the padding, so the surface colour also fills the 16dp
        // inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // When submitEnabled is false the button is drawn disabled and taps do not reach
            // onSubmit.
            Button(
                onClick = onSubmit,
                modifier = Modifier.fillMaxWidth(),
                enabled = submitEnabled,
                shape = MaterialTheme.shapes.extraLarge
            ) {
                Text(
                    text = submitLabel,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            if (canSkip) {
                // Skip is always enabled when shown, so leaving it out via canSkip is the only way
                // to block it.
                TextButton(
                    onClick = onSkip,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = true,
                    shape = MaterialTheme.shapes.extraLarge
                ) {
                    Text(
                        text = skipLabel,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
