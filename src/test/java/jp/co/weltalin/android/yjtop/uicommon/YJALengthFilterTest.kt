package jp.co.weltalin.android.yjtop.uicommon

import android.text.SpannedString
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The bookmark title's length limit: a paste longer than the room left keeps the characters that fit. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class YJALengthFilterTest {

    @Test
    fun aPasteLongerThanTheRoomKeepsEveryCharacterThatFits() {
        val filter = YJALengthFilter(5, ApplicationProvider.getApplicationContext(), R.string.common_msg_toolong)
        // Two characters fit after "abc", full-width ones counting one each like the limit.
        assertEquals("de", filter.filter("defg", 0, 4, SpannedString("abc"), 3, 3).toString())
        assertEquals("あい", filter.filter("あいう", 0, 3, SpannedString("abc"), 3, 3).toString())
    }
}
