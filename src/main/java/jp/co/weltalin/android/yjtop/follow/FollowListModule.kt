package jp.co.weltalin.android.yjtop.follow

import androidx.lifecycle.ViewModelStoreOwner
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger

/** What the follow list takes from the program: its logger, settings, buckets and view model. */
interface FollowListModule {
    val screenLogger: ServiceLogger2<FollowScreenLogger>

    val preferenceStore: DebugPreference

    val bucketService2: BucketService

    fun viewModel(owner: ViewModelStoreOwner?): FollowListViewModel
}
