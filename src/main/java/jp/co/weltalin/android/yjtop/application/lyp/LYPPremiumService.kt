package jp.co.weltalin.android.yjtop.application.lyp

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.CacheStore
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import transformer.CacheFallbackTransformer
import transformer.CacheSaveTransformer

class LYPPremiumService(
    private val loginService: LoginService,
    private val apiRepository: ApiRepository,
    private val cache: CacheStore
) {
    fun getLypPremiumStream(): Single<LYPPremiumResult> {
        // Only logged-in premium users are looked up; everyone else gets Unavailable without
        // touching the cache or network.
        if (loginService.isLoggedIn() && loginService.getUserInfo().isPremium) {
            return cache.get(CachePolicy.LYP_PREMIUM.key)
                .compose(CacheFallbackTransformer(Single.defer {
                    apiRepository.getLypPremium().compose(CacheSaveTransformer(cache, CachePolicy.LYP_PREMIUM))
                }))
                .map<LYPPremiumResult> { LYPPremiumResult.Success(it) }
                .onErrorReturnItem(LYPPremiumResult.Error)
        }
        return Single.just(LYPPremiumResult.Unavailable)
    }
}
