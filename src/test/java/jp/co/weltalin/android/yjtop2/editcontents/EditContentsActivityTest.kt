package jp.co.weltalin.android.yjtop2.editcontents

import android.widget.CheckBox
import android.widget.ListView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler
import jp.co.weltalin.android.yjtop2.model.EditContentItem
import jp.co.weltalin.android.yjtop2.provider.EditContentDataProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The older content editing: a content checked in the list is stored selected when saved. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class EditContentsActivityTest {

    @Test
    fun aCheckedContentIsSavedSelected() {
        YJASharedPreferencesHelper.getInstance().setEditContentData("")
        EditContentDataProvider.clear()
        val screen = Robolectric.buildActivity(EditContentsActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.lstItem)
        shadowOf(list).populateItems()
        val first = list.adapter.getItem(0) as EditContentItem
        val checked = !first.selected
        list.getChildAt(0).findViewById<CheckBox>(R.id.cb).isChecked = checked

        screen.findViewById<android.view.View>(R.id.btn_save).performClick()
        assertTrue(screen.isFinishing)
        shadowOf(YJABackgroundHandler.getLooper()).idle()
        EditContentDataProvider.clear()
        val saved = (EditContentDataProvider.getEditContentItems() as List<EditContentItem>).first { it.sectionId == first.sectionId }
        assertEquals(checked, saved.selected)
    }
}
