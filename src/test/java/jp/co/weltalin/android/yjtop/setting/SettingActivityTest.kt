package jp.co.weltalin.android.yjtop.setting

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.TabletOrientation
import jp.co.weltalin.android.yjtop.others.OthersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SettingActivityTest {

    private val preferences get() = DomainRegistry.getInstance().preferenceRepositories

    private fun open(id: Int): ActivityController<SettingActivity> {
        val host = Robolectric.buildActivity(OthersActivity::class.java).setup().get()
        return Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, id)).setup()
    }

    private fun ActivityController<SettingActivity>.reopen(id: Int): SettingActivity {
        pause().stop().destroy()
        return open(id).get()
    }

    @Test
    fun aChosenFontSizeIsKeptForTheFeed() {
        val screen = open(SettingFragment.ID_FONT_SIZE)
        screen.get().findViewById<RadioButton>(R.id.setting_font_size_large).performClick()
        assertEquals(FontSizeType.LARGE, preferences.setting().getFontSizeType())

        val reopened = screen.reopen(SettingFragment.ID_FONT_SIZE)
        assertTrue(reopened.findViewById<RadioButton>(R.id.setting_font_size_large).isChecked)
        assertFalse(reopened.findViewById<RadioButton>(R.id.setting_font_size_default).isChecked)
    }

    @Test
    fun aSearchSwitchTurnedOffIsKeptForTheSearchScreen() {
        assertTrue(preferences.search().isSuggestEnabled())
        val screen = open(SettingFragment.ID_SEARCH)
        screen.get().findViewById<View>(R.id.setting_search_suggest).performClick()
        assertFalse(preferences.search().isSuggestEnabled())

        val reopened = screen.reopen(SettingFragment.ID_SEARCH)
        assertFalse(reopened.findViewById<CheckBox>(R.id.setting_search_suggest_check).isChecked)
        assertTrue(reopened.findViewById<CheckBox>(R.id.setting_search_history_check).isChecked)
    }

    @Test
    fun aChosenTabletOrientationIsKeptAndShownInTheList() {
        val screen = open(SettingFragment.ID_TABLET_ORIENTATION)
        screen.get().findViewById<RadioButton>(R.id.setting_tablet_orientation_landscape).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TabletOrientation.LANDSCAPE, preferences.setting().getTabletOrientation())

        val list = screen.reopen(-1)
        assertEquals("横", list.findViewById<TextView>(R.id.tablet_orientation_value).text.toString())
    }

    @Test
    fun aSearchShortcutAddedFromTheShortcutSettingIsPinnedAndShownAsAdded() {
        val screen = open(SettingFragment.ID_SHORTCUT_WIDGET)
        val search = screen.get().findViewById<View>(R.id.search_shortcut_item)
        assertTrue(search.findViewById<View>(R.id.add_button).isShown)

        search.findViewById<View>(R.id.add_button).performClick()
        screen.pause().resume()

        val pinned = screen.get().getSystemService(android.content.pm.ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("search", pinned.id)
        assertEquals("widget_text", pinned.intent!!.getStringExtra("event"))
        assertTrue(search.findViewById<View>(R.id.already_added).isShown)
        assertFalse(search.findViewById<View>(R.id.add_button).isShown)
    }

    @Test
    fun theSystemsNotificationPreferencesOpenTheNotificationSettingsAndAnUnknownIdTheList() {
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        val fromSystem = android.content.Intent(context, SettingActivity::class.java)
            .addCategory(android.app.Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, fromSystem).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.activity_setting_root)
            is jp.co.weltalin.android.yjtop.setting.notification.NotificationSettingFragment)

        val unknown = open(99).get()
        assertTrue(unknown.supportFragmentManager.findFragmentById(R.id.activity_setting_root) is SettingFragment)
    }
}
