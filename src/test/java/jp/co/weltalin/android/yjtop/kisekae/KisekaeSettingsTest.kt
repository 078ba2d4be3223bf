/*
 * Checks KisekaeSettings against values written straight into the kisekae preference. The stored
 * theme id decides whether a theme counts as applied and whether it is the default, and applyTo is
 * expected to colour a view only for a non-default id.
 */
package jp.co.weltalin.android.yjtop.kisekae

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class KisekaeSettingsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun onlyANonBasicThemeIsEnabledAndColoursViews() {
        DomainRegistry.init(context)
        val settings = KisekaeSettings.getInstance()
        val view = View(context)
        val preference = DomainRegistry.getInstance().kisekaePreference
        // The colour is stored before any id, so every later applyTo call can reach it. The
        // default id must still leave the view without a background even though a colour is
        // present.
        preference.putInt(KisekaeSettings.KEY_BACKGROUND_COLOR, Color.RED)

        preference.putString(KisekaeSettings.KEY_ID, KisekaeSettings.DEFAULT_ID)
        assertTrue(settings.isApplied() && settings.isDefault())
        settings.applyTo(view)
        assertNull(view.background)

        preference.putString(KisekaeSettings.KEY_ID, "1234_sakura")
        assertTrue(settings.isApplied() && !settings.isDefault())
        assertEquals(Color.RED, (settings.applyTo(view).let { view.background as ColorDrawable }).color)

        preference.remove(KisekaeSettings.KEY_ID)
        assertFalse(settings.isApplied())
    }
}
