/*
 * Supplies the topics detail activity's parts: its screen logger, an error or topic fragment, a
 * user-action log builder and logger, and the source for its logs. The implementation keeps one
 * piece of state, the from value of the last createFragment call, which getLogSource reads. The
 * log source therefore reflects the fragment created last. Before any createFragment, from is null
 * and the origin is TOPICS.
 */
package jp.co.weltalin.android.yjtop.pacific

import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.TopicsDetailLogSource
import jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.TopicsDetailScreen

/** What [TopicsDetailActivity] is made of: its screen log, its fragment and its user-action log. */
interface TopicsDetailActivityPresenter {
    val userActionLogBuilder: UserActionLogBuilder
    val logger: UserActionLogger

    fun createServiceLogger(): ServiceLogger2<TopicsDetailScreen>
    fun createEmptyFragment(): Fragment
    fun createFragment(topicsId: String, topicsUrl: String, clickTime: Long, from: String?): Fragment

    /** Where the shown topic was opened from (a push or a list). */
    fun getLogSource(): TopicsDetailLogSource
}

class TopicsDetailActivityPresenterImpl : TopicsDetailActivityPresenter {
    private var from: String? = null

    /**
     * Declared as a getter, so each read builds a new builder over the registry returned by
     * ensureInstance.
     */
    override val userActionLogBuilder get() = UserActionLogBuilder(DomainRegistry.ensureInstance())
    override val logger get() = UserActionLogger

    override fun createServiceLogger(): ServiceLogger2<TopicsDetailScreen> = ServiceLoggerImpl(TopicsDetailScreen())
    /**
     * The empty state is an ErrorFragment, and it leaves from untouched.
     */
    override fun createEmptyFragment(): Fragment = ErrorFragment()
    override fun createFragment(topicsId: String, topicsUrl: String, clickTime: Long, from: String?): Fragment {
        this.from = from
        return TopicsDetailFragment.newInstance(topicsId, topicsUrl, clickTime, from)
    }

    /**
     * Only a from equal to the PUSH origin value gives PUSH. A null, empty or any other value
     * gives TOPICS.
     */
    override fun getLogSource() = TopicsDetailLogSource(
        if (from == StayingTimeLog.Origin.PUSH.value) TopicsDetailLogSource.Origin.PUSH else TopicsDetailLogSource.Origin.TOPICS,
    )
}
