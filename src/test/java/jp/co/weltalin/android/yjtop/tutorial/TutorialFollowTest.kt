/*
 * Checks that the follow tutorial is due on fresh preferences, then launches
 * TutorialFollowActivity and clicks its done button. The activity must then be finishing and the
 * preference must no longer ask for the tutorial.
 */
package jp.co.weltalin.android.yjtop.tutorial

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.tutorial.follow.TutorialFollowActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The follow tutorial is shown until it is first left, by its button or by back. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TutorialFollowTest {

    @After
    fun tearDown() {
        // Clears the global Koin context after each test, so the next test's application start can
        // start Koin again.
        stopKoin()
    }

    @Test
    fun doneEndsTheTutorialForGood() {
        val tutorial = DomainRegistry.getInstance().preferenceRepositories.tutorial()
        // Precondition: with fresh preferences the tutorial is still due, so the later false comes
        // from the click.
        assertTrue(tutorial.shouldShowFollowTutorial())

        val activity = Robolectric.buildActivity(TutorialFollowActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.tutorial_follow_done_button).performClick()

        assertTrue(activity.isFinishing)
        // The done click alone writes the preference; the activity is not destroyed first.
        assertFalse(tutorial.shouldShowFollowTutorial())
    }
}
