/*
 * Renders a brand panel ad as a clickable Box whose background is a blurred, darkened copy of an
 * image loaded for the ad. ResponsiveBrandPanelAdBody gets the bitmap from loadNetworkImage and
 * passes it to ResponsiveBrandPanelAdContent. That Box draws BlurLayer first, then the caller's
 * content, then the optional feedback view. Until a bitmap arrives, or if none ever does, it stays
 * null and only the content and feedback view show. IIConOverlayView wraps YJIIconOverlayView, and
 * a shared OptOutListener that does nothing is also offered.
 */
package jp.co.weltalin.android.yjtop.ads.ui.compose

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.matchParentSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.imageLoader
import coil.request.ImageRequest
import jp.co.weltalin.android.ads.YJFeedbackInbannerView
import jp.co.weltalin.android.ads.YJIIconOverlayPosition
import jp.co.weltalin.android.ads.YJIIconOverlayView
import n7.FeedbackInbannerListener
import n7.OptOutListener
import t7.AdDataModel

@Composable
private fun loadNetworkImage(
    ad: AdDataModel,
    context: Context = LocalContext.current
): State<ImageBitmap?> {
    // The producer restarts whenever ad.b() changes, cancelling any load still running. The
    // context is not a key, so only the one captured when the producer starts is used.
    return produceState(
        initialValue = null,
        key1 = ad.b()
    ) {
        // Cleared first so a previous ad's bitmap is not shown while the new one loads.
        value = null

        val request = ImageRequest.Builder(context)
            .data(ad.q())
            .build()

        val result = context.imageLoader.execute(request)

        val drawable = result.drawable
        // Only a BitmapDrawable yields a bitmap. Any other result leaves value null, so no blur
        // background is drawn.
        val bitmap = (drawable as? BitmapDrawable)?.bitmap

        if (bitmap != null) {
            value = bitmap.asImageBitmap()
        }
    }
}

@Composable
fun ResponsiveBrandPanelAdBody(
    modifier: Modifier = Modifier,
    ad: AdDataModel,
    view: YJFeedbackInbannerView?,
    onAdClick: (AdDataModel) -> Unit = {},
    content: @Composable BoxScope.(imageBitmap: ImageBitmap?) -> Unit
) {
    val networkImageState = loadNetworkImage(ad)

    ResponsiveBrandPanelAdContent(
        modifier = modifier,
        view = view,
        imageBitmap = networkImageState.value,
        onClick = {
            onAdClick.invoke(ad)
        },
        content = content
    )
}
/**
 * レスポンシブブランドパネル広告
 * modifier: Modifier
 * view: YJFeedbackInbannerView
 * imageBitmap: 背景画像
 * onClick: クリック時の処理
 * content: ブランドパネル広告の内容
 */
@Composable
fun ResponsiveBrandPanelAdContent(
    modifier: Modifier = Modifier,
    view: YJFeedbackInbannerView?,
    imageBitmap: ImageBitmap?,
    onClick: () -> Unit = {},
    content: @Composable BoxScope.(imageBitmap: ImageBitmap?) -> Unit
) {
    // Children draw in declaration order, so later ones sit on top. clipToBounds cuts off the blur
    // image, which is measured larger than this Box.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clipToBounds()
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        BlurLayer(imageBitmap)

        content(imageBitmap)

        if (view != null) {
            FeedbackInBannerView(view)
        }
    }
}

@Composable
private fun BoxScope.BlurLayer(imageBitmap: ImageBitmap?) {
    if (imageBitmap == null) return
    // The gradient overlay below is skipped too, so on these devices the content has no dark
    // backdrop.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        // Blurエフェクトを適用するためのBuild.VERSION_CODES.S以上
        return
    }

    Image(
        bitmap = imageBitmap,
        contentDescription = null,
        contentScale = ContentScale.Fit,
        modifier = Modifier
            .matchParentSize()
            .layout { measurable, constraints ->
                val blurRadiusPx = 20.dp.roundToPx()
                // コンポーネントからはみ出す形で計測領域を広げる
                val extraBlurWidthSpacePx = (blurRadiusPx * 1.91f).toInt()

                val extendedConstraints = constraints.copy(
                    minWidth = constraints.minWidth + extraBlurWidthSpacePx,
                    maxWidth = constraints.maxWidth + extraBlurWidthSpacePx,
                    minHeight = constraints.minHeight + blurRadiusPx,
                    maxHeight = constraints.maxHeight + blurRadiusPx
                )

                // matchParentSize hands in fixed constraints (min equals max), so the image is
                // measured at exactly the enlarged size.
                val placeable = measurable.measure(extendedConstraints)

                // The reported size exceeds the incoming constraints, so the parent clamps it and
                // centers the overflow. The image then spills past every edge of the Box.
                layout(placeable.width, placeable.height) {
                    placeable.place(0, 0)
                }
            }
            .blur(radius = 20.dp)
    )

    // 暗いグラデーションのオーバーレイ
    Box(
        modifier = Modifier
            .matchParentSize()
            .background(
                Brush.verticalGradient(
                    colorStops = arrayOf(
                        0.0f to Color.Black.copy(alpha = 0.75f),
                        0.85f to Color.Black.copy(alpha = 0.8f),
                        1.0f to Color.Black.copy(alpha = 1f),
                    )
                )
            )
    )
}

@Composable
private fun BoxScope.FeedbackInBannerView(view: YJFeedbackInbannerView) {
    // factory returns the caller's instance rather than creating one, so the caller owns the view.
    // update calls E() on it.
    AndroidView(
        modifier = Modifier
            .matchParentSize()
            .testTag("feedbackInBannerView"),
        factory = { view },
        update = {
            it.E()
        }
    )
}

@Composable
fun IIConOverlayView(
    modifier: Modifier = Modifier,
    ad: AdDataModel,
    isLogin: Boolean,
    iconViewListener: OptOutListener,
    feedbackListener: FeedbackInbannerListener?,
    isDarkTheme: Boolean = isSystemInDarkTheme()
) {
    // A YJIIconOverlayView is created per composition. Each update reconfigures it through q with
    // the ad values, the login and theme flags, a fixed top-right position, a null argument and
    // both listeners.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            YJIIconOverlayView(context)
        },
        update = {
            it.q(
                ad.l(),
                ad.t(),
                ad.s(),
                isLogin,
                isDarkTheme,
                YJIIconOverlayPosition.TOP_RIGHT,
                iconViewListener,
                null,
                feedbackListener
            )
        }
    )
}

@Composable
fun dpToSp(dp: Float): TextUnit {
    return with(LocalDensity.current) {
        dp.toSp()
    }
}

/**
 * One shared instance whose f ignores the URL. getNoOpIconViewListener returns this same object on
 * every call.
 */
private val noOpIconViewListener: OptOutListener = object: OptOutListener {
    override fun f(optoutUrl: String) {
        // no-op
    }
}

fun getNoOpIconViewListener() : OptOutListener {
    return noOpIconViewListener
}
