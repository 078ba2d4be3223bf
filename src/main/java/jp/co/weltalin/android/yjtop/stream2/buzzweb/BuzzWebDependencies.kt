package jp.co.weltalin.android.yjtop.stream2.buzzweb

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.repository.WebContentsRepository
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import jp.co.weltalin.android.yjtop.stream2.news.WebViewScrollAttacher
import org.greenrobot.eventbus.EventBus

/** What [BuzzWebFragment] works with: the scroll attacher, its view model over the cached buzz page (`yjtop.buzzUrl`), the event bus. */
class BuzzWebDependencies {

    fun createWebViewBinder() = WebViewScrollAttacher()

    fun createViewModel(fragment: Fragment): BuzzWebViewModel = ViewModelProvider(
        fragment,
        BuzzWebViewModel.createViewModelFactory(WebContentsRepository(CachePolicy.BUZZ_WEB_VIEW.toCacheInfo(), AppUrls.buzzUrl()))
    )[BuzzWebViewModel::class.java]

    fun createStreamController(): EventBus = EventBus.getDefault()
}
