/*
 * Turns the current AppTheme skin into Compose colors and painters. getSkinColor reads a palette
 * color and substitutes a fallback when the skin leaves it Unspecified, and skinTopAppBarColors
 * uses it to build a transparent top bar whose content colors come from the palette's b3. The
 * painter functions look up the skin resources for a ViewName through rememberSkin and wrap a
 * matching one in a Painter. That painter is remembered per view name and skin, and per alternate
 * state where given. They return null when the skin has nothing usable for that view.
 */
package jp.co.weltalin.android.yjtop.kisekae.composable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import com.google.accompanist.drawablepainter.DrawablePainter
import jp.co.weltalin.android.yjtop.kisekae.ColorPalette
import androidx.compose.ui.graphics.painter.BitmapPainter

// -------------------- Theme 関連  --------------------

/** 装飾構築用 */
@Composable
fun getSkinColor(
    color: (ColorPalette) -> Color,
    fallback: Color = Color.Unspecified,
): Color =
    AppTheme.skin.getColor(color)
        .let { if (it == Color.Unspecified) fallback else it }

// -------------------- 雛形関連 --------------------

/**
 * 変更できたら return Painter else null
 */
@Composable
fun rememberSkinPainter(viewName: Skin.ViewName): Painter? {
    val skin = AppTheme.skin
    val colors = AppTheme.colors
    val context = LocalContext.current
    return rememberSkin(skin, viewName)
        ?.let { skinResources ->
            remember(viewName, skin) {
                // Takes the first resource whose type maps to a painter. Types not listed here
                // yield null and the search moves on, so the result is null only if none match.
                skinResources.firstNotNullOfOrNull { skinRes ->
                    when (skinRes) {
                        is SkinResource.BitmapSource -> {
                            DrawablePainter(BitmapDrawable(context.resources, skinRes.bitmap))
                        }
                        is SkinResource.Image -> {
                            BitmapPainter(skinRes.image.asImageBitmap())
                        }
                        is SkinResource.Icon -> {
                            BitmapPainter(skinRes.image.asImageBitmap())
                        }
                        is SkinResource.Tinted -> {
                            // Tinted images use the theme's textPrimary color. colors is not a
                            // remember key, so the tint captured at creation stays until viewName
                            // or skin changes.
                            TintedPainter(skinRes.image.asImageBitmap(), colors.textPrimary)
                        }
                        is SkinResource.Vector -> {
                            ColorPainter(skinRes.imageVector)
                        }
                        else -> null
                    }
                }
            }
        }
}

@Composable
fun rememberInteractionSkinPainter(
    viewName: Skin.ViewName,
    alternate: Boolean,
): Painter? {
    val skin = AppTheme.skin
    val context = LocalContext.current
    // Only the first Bitmaps resource is used. alternate chooses between its two bitmaps and is
    // part of the remember key, so toggling it builds a new painter.
    return rememberSkin(skin, viewName)
        ?.filterIsInstance<SkinResource.Bitmaps>()
        ?.firstOrNull()
        ?.let l@{ skinRes ->
            remember(viewName, skin, alternate) {
                DrawablePainter(BitmapDrawable(context.resources, if (alternate) skinRes.alternate else skinRes.normal))
            }
        }
}

@Composable
fun rememberTabBarInteractionSkinPainter(
    viewName: Skin.ViewName,
    alternate: Boolean,
    context: Context = LocalContext.current,
    bitmap: Bitmap? = ContextCompat.getDrawable(context, R.drawable.bnr_btn_kisekae_fill)?.toBitmap(),
): Painter? {
    val skin = AppTheme.skin

    return rememberSkin(skin, viewName)
        ?.filterIsInstance<SkinResource.Bitmaps>()
        ?.firstOrNull()
        ?.let l@{ skinRes ->
            remember(viewName, skin, alternate) {
                // When the chosen bitmap is null, the bitmap parameter is drawn instead. By
                // default that parameter is loaded from bnr_btn_kisekae_fill.
                DrawablePainter(BitmapDrawable(context.resources, (if (alternate) skinRes.alternate else skinRes.normal) ?: bitmap))
            }
        }
}

/**
 * The container is always transparent. Each content color uses the skin's b3 when it is set, and
 * otherwise the given parameter, which defaults to the theme's textPrimary.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun skinTopAppBarColors(
    navigationIconColor: Color = AppTheme.colors.textPrimary,
    titleColor: Color = AppTheme.colors.textPrimary,
    actionIconColor: Color = AppTheme.colors.textPrimary,
): TopAppBarColors = TopAppBarDefaults.topAppBarColors(
    containerColor = Color.Transparent,
    navigationIconContentColor = getSkinColor(ColorPalette::b3, navigationIconColor),
    titleContentColor = getSkinColor(ColorPalette::b3, titleColor),
    actionIconContentColor = getSkinColor(ColorPalette::b3, actionIconColor),
)
