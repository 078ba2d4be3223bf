/*
 * Robolectric tests of the inline ad icon: what a tap does for each feedback type, and how a
 * failed popup is cleaned up. Type "popup" with survey answers starts YJFeedbackPopupActivity and
 * calls the popup listener. Type "inbanner" hands an in-banner view to its listener. A popup type
 * with no survey answers and no listeners falls back to the opt-out URL. The events list records
 * the listener calls in order.
 */
package jp.co.weltalin.android.ads

import android.app.Activity
import android.view.View
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.data.FeedbackEnqueteData
import jp.co.weltalin.android.ads.feedback.YJFeedbackPopupActivity
import jp.co.weltalin.android.ads.feedback.listener.FeedbackListenerStore
import jp.co.weltalin.android.ads.listener.AdActionListener
import jp.co.weltalin.android.ads.listener.FeedbackInbannerListener
import jp.co.weltalin.android.ads.listener.OptOutListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YJIIconInlineViewTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each listener appends a tag here, so one assertion checks which path each tap took.
     */
    private val events = mutableListOf<String>()
    private val optOut = object : OptOutListener {
        override fun onOptOut(optoutUrl: String?) { events += "optout:$optoutUrl" }
    }
    private val popup = object : AdActionListener {
        override fun onOpen() { events += "open" }
    }
    private val inbanner = object : FeedbackInbannerListener {
        override fun onInbannerShown(view: View) { events += "inbanner:${view is YJFeedbackInbannerView}" }
        override fun onFailed() {}
        override fun onCanceled() {}
    }
    private val enquete = listOf(FeedbackEnqueteData("興味がない", 1))

    @Test
    fun feedbackTypeChoosesPopupInbannerOrOptOut() {
        YJIIconInlineView(host, FeedbackData(type = "popup", enquete = enquete), "広告", "https://optout.example/", true, false, optOut, popup, inbanner)
            .performClick()
        // Only this first tap starts an activity; the check at the end proves that the other two
        // taps start none.
        assertEquals(YJFeedbackPopupActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)

        YJIIconInlineView(host, FeedbackData(type = "inbanner", enquete = enquete), "広告", "https://optout.example/", true, false, optOut, popup, inbanner)
            .performClick()
        YJIIconInlineView(host, FeedbackData(type = "popup"), "広告", "https://optout.example/", true, false, optOut, null, null)
            .performClick()

        assertEquals(listOf("open", "inbanner:true", "optout:https://optout.example/"), events)
        // nextStartedActivity removes each intent it returns, so null here means the later taps
        // started nothing.
        assertTrue(shadowOf(host).nextStartedActivity == null)
    }

    /** A popup that ends in failure gives the icon back and drops its listener, as a success does. */
    @Test
    fun aFailedPopupEnablesTheIconAgainAndUnregistersItsListener() {
        val data = FeedbackData(type = "popup", enquete = enquete)
        val icon = YJIIconInlineView(host, data, "広告", "https://optout.example/", true, false, optOut, popup, inbanner)
        icon.performClick()
        // The popup's listener is stored under the data's hashCode as decimal text, so the test
        // rebuilds the same key to fetch it.
        val key = data.hashCode().toString()

        // Calls the stored listener's failure callback directly, as the popup would when it fails.
        FeedbackListenerStore.get(key)!!.onFailure("")

        assertTrue(icon.isEnabled)
        assertNull(FeedbackListenerStore.get(key))
    }
}
