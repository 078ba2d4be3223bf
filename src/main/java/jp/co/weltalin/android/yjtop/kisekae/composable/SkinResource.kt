package jp.co.weltalin.android.yjtop.kisekae.composable

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import java.io.File
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.kisekae.TabBarIcon

/** What a skin draws for a view: an image, a colour, or an image per state (normal, alternate = selected or pressed). */
sealed interface SkinResource {
    data class BitmapSource(val bitmap: Bitmap) : SkinResource
    data class Image(val image: Bitmap) : SkinResource
    data class Icon(val image: Bitmap) : SkinResource
    data class Tinted(val image: Bitmap) : SkinResource
    data class Vector(val imageVector: Color) : SkinResource
    data class Bitmaps(val normal: Bitmap?, val alternate: Bitmap?) : SkinResource
}

/** The skin's resources for [viewName], or null when the skin is off or gives the view nothing. */
@Composable
internal fun rememberSkin(skin: Skin, viewName: Skin.ViewName): List<SkinResource>? =
    skin.getOptions(viewName)?.mapNotNull {
        when (it) {
            is SkinData.BackgroundDrawable -> SkinResource.BitmapSource(it.bitmap)
            is SkinData.BackgroundDrawableRepeat -> SkinResource.BitmapSource(it.bitmap)
            is SkinData.BackgroundDrawableRepeatForBar -> SkinResource.BitmapSource(it.bitmap)
            is SkinData.BackgroundDrawableRepeatForHomeHeader -> SkinResource.BitmapSource(it.bitmap)
            is SkinData.ForegroundColor -> SkinResource.Vector(it.color)
            is SkinData.TwoStateImage -> SkinResource.Bitmaps(it.normal, it.alternate)
            else -> null
        }
    }?.takeIf { it.isNotEmpty() }

/** The skin's image for [viewName]; with [isSelected], the image of that state. */
@Composable
internal fun getSkinImage(viewName: Skin.ViewName, isSelected: Boolean? = null): Painter? =
    if (isSelected == null) rememberSkinPainter(viewName) else rememberInteractionSkinPainter(viewName, isSelected)

@Composable
internal fun getTabBarSkinImage(viewName: Skin.ViewName, isSelected: Boolean): Painter? =
    rememberTabBarInteractionSkinPainter(viewName, isSelected)

@Composable
internal fun drawablePainter(@DrawableRes resId: Int): Painter =
    rememberDrawablePainter(AppCompatResources.getDrawable(LocalContext.current, resId))

/** The tab's icon of the default theme folder (as the tab bar reads it), or the unknown-tab image. */
@Composable
internal fun tabBarIconPainter(tabBarIcon: TabBarIcon, isSelected: Boolean): Painter {
    val themeDir = File(LocalContext.current.filesDir, "/defaultTheme/").absolutePath
    val path = if (isSelected) tabBarIcon.getCheckedPath(themeDir) else tabBarIcon.getUncheckedPath(themeDir)
    val bitmap = BitmapFactory.decodeFile(path) ?: return drawablePainter(R.drawable.tab_bar_title_unkown_bkg)
    return BitmapPainter(bitmap.asImageBitmap())
}

/** Draws [image] in the single colour [tint]. */
internal class TintedPainter(private val image: ImageBitmap, private val tint: Color) : Painter() {
    override val intrinsicSize: Size = Size(image.width.toFloat(), image.height.toFloat())

    override fun DrawScope.onDraw() {
        drawImage(image, dstSize = IntSize(size.width.toInt(), size.height.toInt()), colorFilter = ColorFilter.tint(tint))
    }
}
