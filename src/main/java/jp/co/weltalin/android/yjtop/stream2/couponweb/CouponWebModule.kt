package jp.co.weltalin.android.yjtop.stream2.couponweb

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.repository.WebContentsRepository
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import jp.co.weltalin.android.yjtop.stream2.news.WebViewScrollAttacher
import org.greenrobot.eventbus.EventBus

/** What [CouponWebFragment] works with: the event bus, the scroll attacher and its view model over the cached coupon page (`yjtop.couponUrl`). */
class CouponWebModule {

    fun provideStreamController(): EventBus = EventBus.getDefault()

    fun provideWebViewController() = WebViewScrollAttacher()

    fun provideViewModel(fragment: Fragment): CouponWebViewModel = ViewModelProvider(
        fragment,
        CouponWebViewModel.createFactory(WebContentsRepository(CachePolicy.COUPON_WEB.toCacheInfo(), AppUrls.couponUrl()))
    )[CouponWebViewModel::class.java]
}
