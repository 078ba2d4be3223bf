/*
 * Tests the notice refresh of the others view model against the rule's mock API server. Each test
 * queues one response, calls refreshNotice and waits for the notice state to leave loading. It
 * then checks the listed notices and the kisekae badge held by the tab bar badge service. The view
 * model and the badge service are built on the same registry, so a badge set by the refresh is the
 * one the test reads.
 */
package jp.co.weltalin.android.yjtop.others

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.menu.MenuService
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class OthersViewModelTest {

    @get:Rule
    val api = ApiServerRule()

    // Made in the test, once the rule has pointed the API at the mock server (a registry of an earlier test keeps its own).
    private val registry by lazy { DomainRegistry.init(ApplicationProvider.getApplicationContext()) }
    private val badges by lazy { TabBarBadgeService(registry) }
    private val viewModel by lazy { OthersViewModel(registry.loginService, badges, MenuService(registry)) }

    /**
     * Returns the notice state once it has left LOADING, whether it ended in success or failure.
     */
    private fun refreshNotice(): OthersNoticeUiState {
        viewModel.refreshNotice()
        waitUntil { viewModel.uiState.value.notice.status != OthersNoticeUiState.Status.LOADING }
        return viewModel.uiState.value.notice
    }

    @Test
    fun servedNoticesAreListedAndTheirKisekaeBadgeShowsUntilTheGalleryIsOpened() {
        api.server.enqueue(MockResponse().setBody(
            """{"ResultSet":{"Result":[{"Title":"New theme","Url":"https://example.com/n1","Id":"n1"}],"BadgeUpdateTime":100}}"""))

        val notice = refreshNotice()

        assertEquals(OthersNoticeUiState.Status.SUCCESS, notice.status)
        assertEquals(listOf("n1"), notice.items.map { it.id })
        assertTrue(badges.hasBadge())
        // Opening the kisekae gallery clears the badge.
        badges.onKisekaeGalleryClicked()
        assertFalse(badges.hasBadge())
    }

    @Test
    fun aFailedNoticeFetchClearsTheNoticesAndLeavesNoBadge() {
        api.server.enqueue(MockResponse().setResponseCode(500))

        val notice = refreshNotice()

        assertEquals(OthersNoticeUiState.Status.FAILURE, notice.status)
        assertTrue(notice.items.isEmpty())
        // Even though it failed, the request went to the notice path, so the failure comes from
        // the response and not from a missing call.
        assertEquals("/v1/notice", api.server.nextRequest()!!.requestUrl!!.encodedPath)
        assertFalse(badges.hasBadge())
    }
}
