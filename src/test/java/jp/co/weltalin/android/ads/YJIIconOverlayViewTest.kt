/*
 * Robolectric test of the overlay ad icon. After a tap opens the feedback popup, a failure
 * reported through the stored listener must enable the icon again. It must also remove that
 * listener from FeedbackListenerStore.
 */
package jp.co.weltalin.android.ads

import android.app.Activity
import android.view.ViewGroup
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.data.FeedbackEnqueteData
import jp.co.weltalin.android.ads.feedback.listener.FeedbackListenerStore
import jp.co.weltalin.android.ads.listener.AdActionListener
import jp.co.weltalin.android.ads.listener.OptOutListener
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YJIIconOverlayViewTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val optOut = object : OptOutListener {
        override fun onOptOut(optoutUrl: String?) {}
    }

    /** A popup that ends in failure gives the icon back and drops its listener, as a success does. */
    @Test
    fun aFailedPopupEnablesTheIconAgainAndUnregistersItsListener() {
        val data = FeedbackData(type = "popup", enquete = listOf(FeedbackEnqueteData("興味がない", 1)))
        val overlay = YJIIconOverlayView(host, data, "広告", "https://optout.example/", true, false,
            YJIIconOverlayPosition.TOP_RIGHT, optOut, object : AdActionListener {})
        // The tappable icon is the first child of the overlay's first child, so a change in that
        // layout breaks this lookup.
        val icon = (overlay.getChildAt(0) as ViewGroup).getChildAt(0)
        icon.performClick()
        // The listener is stored under the data's hashCode as decimal text.
        val key = data.hashCode().toString()

        FeedbackListenerStore.get(key)!!.onFailure("")

        assertTrue(icon.isEnabled)
        assertNull(FeedbackListenerStore.get(key))
    }
}
