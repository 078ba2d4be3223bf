/*
 * Walks the review prompt's chain of dialogs on a bare FragmentActivity. The introduction dialog
 * leads to a positive or a negative follow-up, depending on the button tapped. Each test checks
 * which activity the final choice starts and whether the review preference's suppression flag ends
 * up set. The dialogs in these tests are all found under BaseDialogFragment's one tag, so shown()
 * returns whichever is current after the main looper has run pending fragment transactions.
 */
package jp.co.weltalin.android.yjtop.review

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ReviewDialogTest {

    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Read anew on each access, so every assertion sees the preference's current value.
     */
    private val suppressed get() = DomainRegistry.getInstance().preferenceRepositories.review().isSuppressed()

    private fun shown(): BaseDialogFragment {
        shadowOf(Looper.getMainLooper()).idle()
        return host.supportFragmentManager.findFragmentByTag(BaseDialogFragment.fragmentTag) as BaseDialogFragment
    }

    private fun BaseDialogFragment.tap(id: Int) {
        // Idling after the click lets the dismissal and any next dialog's transaction finish
        // before the caller looks again.
        requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun likingTheAppLeadsToTheStorePageAndNoFurtherPrompt() {
        ReviewIntroductionDialogFragment.show(host.supportFragmentManager)
        shown().tap(R.id.review_dialog_button__positive)

        val positive = shown()
        assertTrue(positive is ReviewPositiveDialogFragment)
        // Answering yes once does not yet suppress the prompt; the flag is set only after the
        // store button.
        assertFalse(suppressed)
        positive.tap(R.id.review_dialog_button__positive)

        val store = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=jp.co.weltalin.android.yjtop", store.dataString)
        assertTrue(suppressed)
    }

    @Test
    fun laterOnTheStoreQuestionAsksAgainAnotherTime() {
        ReviewIntroductionDialogFragment.show(host.supportFragmentManager)
        shown().tap(R.id.review_dialog_button__positive)
        // Later on the store question closes the chain without setting suppression, so the prompt
        // may come back.
        shown().tap(R.id.review_dialog_button__later)

        assertFalse(suppressed)
    }

    @Test
    fun notLikingTheAppLeadsToTheFeedbackFormWithTheAppsState() {
        ReviewIntroductionDialogFragment.show(host.supportFragmentManager)
        shown().tap(R.id.review_dialog_button__negative)

        val negative = shown()
        assertTrue(negative is ReviewNegativeDialogFragment)
        negative.tap(R.id.review_dialog_button__positive)

        val feedback = shadowOf(host).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, feedback.component?.className)
        assertTrue(feedback.dataString!!.startsWith("https://support.example/voc/s/sp-appandroid?id="))
        // Going to the feedback form suppresses further prompts, just as the store choice does.
        assertTrue(suppressed)
    }
}
