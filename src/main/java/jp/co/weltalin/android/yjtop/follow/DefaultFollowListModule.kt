/*
 * Supplies the follow-list screen's dependencies: a screen logger, debug preferences and the
 * bucket service from the DomainRegistry singleton, plus a FollowListViewModel obtained through
 * ViewModelProvider. Each property getter builds or looks up its value on every read instead of
 * caching it. viewModel needs a non-null owner that is also a Context, because the request
 * retriever is fetched from that Context.
 */
package jp.co.weltalin.android.yjtop.follow

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger
import kotlinx.coroutines.Dispatchers
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.application.follow.FollowRepository
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl

class DefaultFollowListModule : FollowListModule {

    /**
     * A new ServiceLoggerImpl wrapping a new FollowScreenLogger is created on every read, so two
     * reads give two separate loggers.
     */
    override val screenLogger: ServiceLogger2<FollowScreenLogger>
        get() = ServiceLoggerImpl(FollowScreenLogger())

    override val preferenceStore: DebugPreference
        get() = DomainRegistry.getInstance().preferenceRepositories.debug()

    override val bucketService2: BucketService
        get() = DomainRegistry.getInstance().bucketService

    /**
     * Each call builds a separate FollowRepository over the shared registry.
     */
    fun createFollowRepository(): FollowRepository = FollowRepository(DomainRegistry.getInstance())

    override fun viewModel(owner: ViewModelStoreOwner?): FollowListViewModel {
        // The owner is expected to be a Context (an Activity) as well
        val requestRetriever by lazy { FollowRequestRetriever.getInstance(owner as Context) }
        // requireNotNull runs before the factory arguments, so a null owner throws
        // IllegalArgumentException before the lazy retriever is read; the retriever is then
        // evaluated at once as a factory argument. ViewModelProvider uses the factory only when
        // the owner's store has no FollowListViewModel yet, but the factory and its repository are
        // still built on each call.
        return ViewModelProvider(
            requireNotNull(owner),
            FollowListViewModel.ViewModelFactory(
            dispatcher = Dispatchers.IO,
            followService = createFollowRepository(),
            loginService = DomainRegistry.getInstance().loginService,
            followStreamPreferenceRepository = DomainRegistry.getInstance().preferenceRepositories.followStream(),
            requestRetriever = requestRetriever
        )
        ).get(FollowListViewModel::class.java)
    }
}
