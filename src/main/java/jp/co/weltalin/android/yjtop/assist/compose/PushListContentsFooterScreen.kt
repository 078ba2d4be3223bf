/*
 * Shows a static footer by inflating a view-binding layout and hosting its root in an AndroidView
 * that fills the width, padded by padding_md at start and end only. No update block is given, so
 * nothing in the view changes after it is first attached.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import android.annotation.SuppressLint
import android.view.LayoutInflater
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import databinding.PushListContentsFooterBinding
import jp.co.weltalin.android.yjtop.R

@SuppressLint("ComposableNaming")
@Composable
fun PushListContentsFooterScreen()
{
    val inflater = LayoutInflater.from(LocalContext.current)
    // With no key, one binding survives every recomposition, and factory hands back that same
    // root.
    val binding = remember { PushListContentsFooterBinding.inflate(inflater, null, false) }
    val paddingHorizontal = dimensionResource(R.dimen.padding_md)
    AndroidView(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = paddingHorizontal,
                end = paddingHorizontal,
            ),
        factory = { binding.root }
    )
}
