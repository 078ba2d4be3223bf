/*
 * Decides whether the home tab badge should change by loading three sources at once (assist events
 * badge, menu notice list, home notice), saving each source's badge update time through the
 * preference repository, and, when any save reports true, also saving the current time for the
 * ASSIST type. The work runs in a private scope built from the injected dispatcher and a
 * SupervisorJob, and updateBadge suspends until that launched work ends. Failures are caught and
 * passed to a handler that does nothing.
 */
package jp.co.weltalin.android.yjtop.application.tabbar

import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.menu.MenuService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.application.homenotice.HomeNoticeService
import jp.co.weltalin.android.yjtop.domain.assist.AssistEventIdProvider
import jp.co.weltalin.android.yjtop.domain.assist.GetAssistEventsBadgeUseCase
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.AssistEventsBadge
import jp.co.weltalin.android.yjtop.domain.model.MenuBadgeType
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.HomeScreen
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await

class HomeBadgeService constructor(
    private val loginService: LoginService,
    private val locationService: LocationService,
    private val menuService: MenuService,
    private val homeNoticeService: HomeNoticeService,
    private val homePreferenceRepository: HomePreferenceRepository,
    private val getAssistEventId: AssistEventIdProvider,
    private val getAssistEventsBadge: GetAssistEventsBadgeUseCase,
    private val clock: Clock,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    private val exceptionHandler: CoroutineExceptionHandler = ExceptionHandler()
    private val job: CompletableJob = SupervisorJob()
    /**
     * The SupervisorJob keeps one failed launch from cancelling this scope, so later updateBadge
     * calls can still launch.
     */
    private val scope: CoroutineScope = CoroutineScope(ioDispatcher + job)

    suspend fun updateBadge(isLocationAvailable: Boolean) {
        // Cancelling the caller only stops the join below; the launched work belongs to this scope
        // and keeps running.
        scope.launch(exceptionHandler) {
            try {
                // The three loads run concurrently; a failure in any of them is thrown from its
                // await and lands in the catch, ending the update.
                val assistEventsBadgeDeferred = async { loadAssistEventsBadge() }
                val noticeListDeferred = async { menuService.getNoticeList().await() }
                val homeNoticeDeferred = async { homeNoticeService.getHomeNotice(isLocationAvailable).await() }

                val assistEventsBadge = assistEventsBadgeDeferred.await()
                val noticeList = noticeListDeferred.await()
                val homeNoticeList = homeNoticeDeferred.await()

                // As a set of Booleans it holds at most two entries; only whether it is empty and
                // whether it contains true are used.
                val result = mutableSetOf<Boolean>()
                // current time in seconds
                val now = clock.currentTimeMillis() / 1000

                // A Failure, such as one caused by having no location id, logs the assist event as
                // false and adds nothing to the set.
                if (assistEventsBadge is AssistEventsBadge.Success) {
                    if (assistEventsBadge.hasUpdatedEvents) {
                        result.add(shouldUpdateBadge(MenuBadgeType.ASSIST_EVENTS, now))
                    }
                    ServiceLogger2.log(HomeScreen.HomeEventFactory.assistEvent(assistEventsBadge.hasEvents))
                } else {
                    ServiceLogger2.log(HomeScreen.HomeEventFactory.assistEvent(false))
                }

                // KISEKAE and OTHERS both take the notice list's update time, and both are skipped
                // when the list is empty.
                if (!noticeList.isEmpty) {
                    result.add(shouldUpdateBadge(MenuBadgeType.KISEKAE, noticeList.getBadgeUpdateTime()))
                    result.add(shouldUpdateBadge(MenuBadgeType.OTHERS, noticeList.getBadgeUpdateTime()))
                }
                result.add(shouldUpdateBadge(MenuBadgeType.PUSH_LIST, homeNoticeList.badgeUpdateTime))

                if (result.isEmpty()) {
                    return@launch
                }

                // For example, the set {true, false} leads to ASSIST being saved with now
                // (12_345_678 ms gives 12_345 s), and the result of that save is ignored.
                if (result.any { it }) {
                    shouldUpdateBadge(MenuBadgeType.ASSIST, now)
                }
            } catch (e: Exception) {
                exceptionHandler.handleException(coroutineContext, e)
            }
        }.join()
    }

    fun refreshHomeNotice() {
        homeNoticeService.dispose()
    }

    // Errors while updating badges are ignored.
    private class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        /**
         * The body is empty, so errors passed here, from the catch or from the launch, are
         * dropped.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
        }
    }

    private suspend fun loadAssistEventsBadge(): AssistEventsBadge {
        // Without this id, no event id, badge count or fetch is requested.
        val locationId = locationService.jisOrNull ?: return AssistEventsBadge.Failure
        val eventId = getAssistEventId.getEventId()
        // 0 means no value
        val badgeCount = homePreferenceRepository.getBadgeCount().let { if (it == 0) null else it }
        // A null from the fetch is also turned into Failure.
        return getAssistEventsBadge.fetchBadge(locationId, eventId, badgeCount) ?: AssistEventsBadge.Failure
    }

    private fun shouldUpdateBadge(type: MenuBadgeType, updateTime: Long): Boolean {
        // The update time is stored under the logged-in user's id, or with a null id when logged
        // out, and the repository's Boolean is returned unchanged.
        val ylpUserId = if (loginService.isLoggedIn) loginService.getYid2() else null
        return homePreferenceRepository.saveBadgeUpdateTime(type, ylpUserId, updateTime)
    }
}
