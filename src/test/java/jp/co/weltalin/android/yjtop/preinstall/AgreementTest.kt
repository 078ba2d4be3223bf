/*
 * Builds a plain FragmentActivity and checks that a fresh install reports RESULT_FIRST. The test
 * then answers two agreement dialogs. The first is answered with the negative button, which
 * reports exit and leaves the stored result unchanged. The second is answered with the positive
 * button, which reports agreed and stores RESULT_AGREED. The listener records both answers, in
 * order, in one list.
 */
package jp.co.weltalin.android.yjtop.preinstall

import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The terms agreement: asked until agreed; exit leaves it unanswered. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class AgreementTest {

    /**
     * The listener's answers, in the order they were given.
     */
    private val answers = mutableListOf<String>()
    private val listener = object : AgreementUtils.AgreementListener {
        override fun onAgreed() { answers += "agreed" }
        override fun onExitRequested() { answers += "exit" }
    }

    @After
    fun tearDown() {
        // Stops the global Koin context after each test.
        stopKoin()
    }

    @Test
    fun agreeIsRecordedAndExitIsNot() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertEquals(AgreementUtils.RESULT_FIRST, AgreementUtils.getResult(activity))

        val first = AgreementUtils.createDialog(activity, listener, AgreementUtils.RESULT_FIRST)!!
        first.show()
        // The dialog's permission section holds exactly three rows.
        assertEquals(3, first.findViewById<LinearLayout>(R.id.LayoutPermission).childCount)
        first.findViewById<android.view.View>(R.id.ButtonNegative).performClick()
        assertEquals(AgreementUtils.RESULT_FIRST, AgreementUtils.getResult(activity))

        // After an exit, a new dialog is made with the same RESULT_FIRST, because the stored
        // result did not change.
        val second = AgreementUtils.createDialog(activity, listener, AgreementUtils.RESULT_FIRST)!!
        second.show()
        second.findViewById<android.view.View>(R.id.ButtonPositive).performClick()
        assertEquals(listOf("exit", "agreed"), answers)
        assertEquals(AgreementUtils.RESULT_AGREED, AgreementUtils.getResult(activity))
        assertTrue(AgreementUtils.isAgreed(listener, AgreementUtils.getResult(activity)))
        // Once the result is RESULT_AGREED, createDialog returns null, so no dialog is made.
        assertNull(AgreementUtils.createDialog(activity, listener, AgreementUtils.getResult(activity)))
    }
}
