package jp.co.weltalin.android.yjtop.application.lyp

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.LYPPremium
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository

class LYPPremiumService(
    private val loginService: LoginService,
    private val apiRepository: ApiRepository,
    private val cache: DiskCache2
) {
    fun getLypPremiumStream(): Single<LYPPremiumResult> {
        // Only logged-in premium users are looked up; everyone else gets Unavailable without
        // touching the cache or network.
        if (loginService.isLoggedIn && loginService.getUserInfo().isPremium) {
            return cache.get<LYPPremium>(CachePolicy.LYP_PREMIUM.key())
                .compose(CacheFallback(Single.defer {
                    apiRepository.getLypPremium().compose(CacheTransformer(cache, CachePolicy.LYP_PREMIUM.key(), CachePolicy.LYP_PREMIUM))
                }))
                .map<LYPPremiumResult> { LYPPremiumResult.Success(it) }
                .onErrorReturnItem(LYPPremiumResult.Error)
        }
        return Single.just(LYPPremiumResult.Unavailable)
    }
}
