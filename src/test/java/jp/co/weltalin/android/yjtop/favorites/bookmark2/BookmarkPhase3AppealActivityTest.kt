/*
 * Robolectric tests of BookmarkPhase3AppealActivity against a mock API answered by BookmarkServer.
 * Each test seeds a login and a YID sync status, opens the activity, then checks which fragment it
 * shows, what its buttons start and when it finishes. The helpers are used in one order: setUp
 * builds a fresh DomainRegistry, logIn writes tokens and user info, and open creates and resumes
 * the activity. click and confirm idle the main looper, so the resulting navigation, dialog or
 * scheduled job is in place before the assertions.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2

import android.app.job.JobScheduler
import android.content.DialogInterface
import android.os.Looper
import android.util.Base64
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.JobIntentService
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkServer
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkPhase3AppealFragment
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkPhase3NeedRecoveryFragment
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkPhase3SyncErrorFragment
import jp.co.weltalin.android.yjtop.stream2.waitFor
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.core.oidc.UserInfoObject
import jp.co.weltalin.yconnect.data.LoginDataManager
import jp.co.weltalin.yconnect.sso.OneTapLoginViewActivity
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.SelectAccountLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BookmarkPhase3AppealActivityTest {

    @get:Rule
    val api = ApiServerRule()

    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var registry: DomainRegistry
    /**
     * A getter rather than a stored value, so each read goes through the registry that the current
     * test's setUp built.
     */
    private val preference get() = registry.preferenceRepositories.bookmark()

    @Before
    fun setUp() {
        api.server.dispatcher = BookmarkServer()
        registry = DomainRegistry.init(context)
        // JobIntentService keeps the job scheduler of the first test's application for the process.
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun logIn(yid: String) {
        // URL-safe Base64 with no padding and no line breaks, the encoding used for JWT segments.
        fun enc(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // Header, payload and a placeholder signature are joined by dots. exp is in seconds, so a
        // clock at 1000 s gives an exp of 87400, one day ahead.
        val idToken = enc("""{"alg":"none"}""") + "." + enc("""{"sub":"$yid","exp":${System.currentTimeMillis() / 1000 + 86400}}""") + ".sig"
        // The access token expires an hour ahead (3600 s). The nickname saved next is the one the
        // titles and labels below greet.
        LoginDataManager.getInstance().saveLogin(context, yid, idToken, TokenData("AT", System.currentTimeMillis() / 1000 + 3600, "RT", null))
        LoginDataManager.getInstance().saveUserInfo(context, UserInfoObject("""{"sub":"$yid","nickname":"Taro"}"""))
        registry.preferenceRepositories.boot().setCookieSynced(true)
    }

    private fun open(): ActivityController<BookmarkPhase3AppealActivity> =
        Robolectric.buildActivity(BookmarkPhase3AppealActivity::class.java, BookmarkPhase3AppealActivity.createIntent(context)).setup()

    /**
     * The fragment in the R.id.fragment container; the !! fails the test when the activity shows
     * none there.
     */
    private val ActivityController<BookmarkPhase3AppealActivity>.page: Fragment
        get() = get().supportFragmentManager.findFragmentById(R.id.fragment)!!

    private fun ActivityController<BookmarkPhase3AppealActivity>.text(id: Int) =
        waitFor { get().findViewById<TextView>(id)?.text?.toString()?.takeIf { it.isNotEmpty() } }

    /** Taps the view (its debouncing listener takes the next tap once the main looper ran). */
    private fun ActivityController<BookmarkPhase3AppealActivity>.click(id: Int) {
        get().findViewById<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the latest dialog yes. */
    private fun confirm() {
        waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Counts pending jobs with id 1300 in this application's JobScheduler. Clearing
     * sClassWorkEnqueuer in setUp is what makes JobIntentService enqueue into this scheduler
     * rather than an earlier test's.
     */
    private fun savesScheduled() = context.getSystemService(JobScheduler::class.java).allPendingJobs.count { it.id == 1300 }

    @Test
    fun theAppealSavesTheDevicesBookmarksAgainThroughTheFavoritesScreenAndCloses() {
        logIn("user")
        preference.setYidSyncStatus(BookmarkYidSyncStatus.SYNCED_NO_ERROR)
        val appeal = open()
        assertTrue(appeal.page is BookmarkPhase3AppealFragment)
        assertEquals("Taroさん、ブックマークをIDに保存しましょう", appeal.text(R.id.title))
        // Opening the appeal changes the stored status from SYNCED_NO_ERROR to NOT_APPROVAL, so
        // this read must come after open.
        assertEquals(BookmarkYidSyncStatus.NOT_APPROVAL, preference.getYidSyncStatus())

        appeal.click(R.id.button)
        assertTrue(appeal.get().isFinishing)
        // The favorites screen is built from the intent the appeal started, so the dialog that
        // confirm answers next belongs to that screen.
        val favorites = Robolectric.buildActivity(FavoritesActivity::class.java, shadowOf(appeal.get()).nextStartedActivity).setup()
        confirm()

        assertEquals(1, savesScheduled())
        assertFalse(favorites.get().isFinishing)
    }

    @Test
    fun loggedOutItsButtonAsksForTheLoginAndItsLinkClosesIt() {
        val appeal = open()
        // Logged out, the title has no nickname in front.
        assertEquals("ブックマークをIDに保存しましょう", appeal.text(R.id.title))

        appeal.click(R.id.button)
        assertEquals(OneTapLoginViewActivity::class.java.name, shadowOf(appeal.get()).nextStartedActivity.component?.className)
        // Asking for the login leaves the appeal open; the link tapped next is what closes it.
        assertFalse(appeal.get().isFinishing)

        appeal.click(R.id.text_link)
        assertTrue(appeal.get().isFinishing)
    }

    @Test
    fun itsLinkSavesToTheIdSwitchedToButNotAfterSwitchingBackToTheSameOne() {
        logIn("user")
        val appeal = open()
        appeal.text(R.id.title)
        appeal.click(R.id.text_link)
        assertEquals(SelectAccountLoginActivity::class.java.name, shadowOf(appeal.get()).nextStartedActivity.component?.className)

        // A select-account login success is reported while the same yid is still stored. Pausing
        // and resuming makes the activity look at it, and the activity stays open.
        registry.loginRepository.getSessionStore().onLoginSuccess(SSOLoginTypeDetail.SELECT_ACCOUNT, null)
        appeal.pause().resume()
        assertFalse(appeal.get().isFinishing)

        // Storing a different yid means the next reported success is a switched account. After
        // resuming, the activity closes and starts the favorites screen.
        logIn("other")
        registry.loginRepository.getSessionStore().onLoginSuccess(SSOLoginTypeDetail.SELECT_ACCOUNT, null)
        appeal.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(appeal.get().isFinishing)
        assertEquals(FavoritesActivity::class.java.name, shadowOf(appeal.get()).nextStartedActivity.component?.className)
    }

    @Test
    fun aSaveThatLostBookmarksOpensOnTheRecoveryPageWhoseButtonUploadsThemThenTheScreenCloses() {
        logIn("user")
        preference.setYidSyncStatus(BookmarkYidSyncStatus.NEED_RECOVERY)
        val appeal = open()
        assertTrue(appeal.page is BookmarkPhase3NeedRecoveryFragment)
        assertEquals("TaroさんのIDに復旧する", appeal.text(R.id.migration_button))

        appeal.click(R.id.migration_button)
        confirm()
        val upload = shadowOf(appeal.get()).nextStartedActivity
        assertEquals(BookmarkRecoveryUploadActivity::class.java.name, upload.component?.className)
        // getBooleanExtra defaults to true here, so the assertion passes only if the extra is
        // present and set to false.
        assertFalse(upload.getBooleanExtra("IS_AFTER_SYNC", true))

        preference.setYidSyncStatus(BookmarkYidSyncStatus.RECOVERING)
        appeal.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the stored status is RECOVERING, resuming closes the screen.
        assertTrue(appeal.get().isFinishing)
    }

    @Test
    fun aFailedSaveOpensOnTheSyncErrorPageWhoseRetrySavesAgainThenMovesToTheNextPage() {
        logIn("user")
        preference.setYidSyncStatus(BookmarkYidSyncStatus.SYNC_ERROR)
        val appeal = open()
        assertTrue(appeal.page is BookmarkPhase3SyncErrorFragment)

        appeal.click(R.id.migration_redo)
        confirm()
        assertEquals(1, savesScheduled())

        // With NEED_RECOVERY stored, resuming swaps the page to the recovery fragment instead of
        // closing the activity.
        preference.setYidSyncStatus(BookmarkYidSyncStatus.NEED_RECOVERY)
        appeal.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(appeal.page is BookmarkPhase3NeedRecoveryFragment)
        assertFalse(appeal.get().isFinishing)
    }
}
