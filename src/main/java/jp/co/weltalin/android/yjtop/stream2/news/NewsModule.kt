package jp.co.weltalin.android.yjtop.stream2.news

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.WebContentsRepository
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import org.greenrobot.eventbus.EventBus

/** What [NewsFragment] works with: its view model over the cached news page (`yjtop.newsUrl`), the event bus, the scroll attacher. */
class NewsModule {

    fun newsViewModel(fragment: Fragment): NewsViewModel = ViewModelProvider(
        fragment,
        NewsViewModel.createFactory(WebContentsRepository(CachePolicy.NEWS_CONTENTS.toCacheInfo(), AppUrls.newsUrl()), DomainRegistry.getInstance().bucketService)
    )[NewsViewModel::class.java]

    fun eventBus(): EventBus = EventBus.getDefault()

    fun webViewScrollAttacher() = WebViewScrollAttacher()
}
