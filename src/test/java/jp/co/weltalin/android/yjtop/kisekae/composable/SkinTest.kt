/*
 * Renders one Compose Box through skinBackground onto a bitmap and reads its centre pixel. This is
 * done twice: once with a Skin built by createSkin from a parsed theme JSON plus a red PNG on
 * disk, and once with no LocalSkin provided. Native graphics mode makes draw calls write real
 * pixels into the bitmap, which getPixel then reads.
 */
package jp.co.weltalin.android.yjtop.kisekae.composable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import jp.co.weltalin.android.yjtop.domain.api.json.KisekaeThemeJson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The theme skin of the Compose screens: a theme's header image is drawn behind the header, the default skin draws the fallback. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SkinTest {

    @Test
    fun aThemeSkinDrawsItsHeaderImageAndTheDefaultSkinTheFallbackColour() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The header file is written under dir/image, while the JSON names only header.png. dir
        // itself is what createSkin receives.
        val dir = File(activity.filesDir, "theme").apply { File(this, "image").mkdirs() }
        // A solid red 4x4 PNG keeps the centre pixel red whatever scaling the drawing applies.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, File(dir, "image/header.png").outputStream())
        val palette = (1..7).flatMap { listOf("\"a$it\":\"#FF0000\"", "\"b$it\":\"\"") }.joinToString(",")
        val json = ObjectMapper().readValue(
            """{"meta":{"package_name":"Red","package_version":"1","kisekae_id":"red","select_type":"1"},
            "data":{"home_header_search_root":{"backgroundDrawable":{"image":"header.png"}}},"color_palette":{$palette}}""",
            KisekaeThemeJson::class.java
        )
        val themeSkin = createSkin(json, dir, isLogin = true, isTablet = false, homeHeaderHeight = 0, browserFooterHeight = 0, tabBarHeight = 0)

        assertEquals(android.graphics.Color.RED, drawnColour(activity, themeSkin))
        // With no skin, the Color.Blue passed to skinBackground is the colour expected at the
        // centre.
        assertEquals(android.graphics.Color.BLUE, drawnColour(activity, null))
    }

    private fun drawnColour(activity: ComponentActivity, skin: Skin?): Int {
        activity.setContent {
            val content = @androidx.compose.runtime.Composable {
                // The Box fills the window, so the centre pixel read below falls inside it.
                Box(Modifier.fillMaxSize().skinBackground(Skin.ViewName.HOME_HEADER_SEARCH_ROOT, Color.Blue))
            }
            // With a skin, LocalSkin is provided around the same content. With null, the content
            // runs without a provider and sees whatever default LocalSkin was declared with.
            if (skin == null) content() else CompositionLocalProvider(LocalSkin provides skin, content = content)
        }
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing when the decor view reports a zero
        // size before layout.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // getPixel reads what the last draw wrote; the earlier rounds give composition and layout
        // time to settle after each idle.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            root.draw(Canvas(bitmap))
        }
        return bitmap.getPixel(root.width / 2, root.height / 2)
    }
}
