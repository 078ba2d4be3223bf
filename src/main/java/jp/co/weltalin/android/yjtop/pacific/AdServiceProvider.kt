package jp.co.weltalin.android.yjtop.pacific

import android.content.Context
import jp.co.weltalin.android.yjtop.ads.AdClientFactory
import jp.co.weltalin.android.yjtop.ads.DefaultAdClientFactory
import jp.co.weltalin.android.yjtop.application.ads.AdService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.repository.AdRepository

/** Makes the ad services of an article's list: one ad unit, asked for the ads of one article. */
interface AdServiceProvider {
    fun createAdRequest(adUnitId: String, contentId: String): AdRepository

    fun createAdService(isCheckLogin: Boolean, adRepository: AdRepository): AdService
}

class AdServiceProviderImpl(
    private val loginService: LoginService,
    private val bucketService: BucketService,
    private val context: Context,
    private val adClientFactory: AdClientFactory = DefaultAdClientFactory(),
) : AdServiceProvider {

    /** Each request names the article ([contentId]) the ads are shown under. */
    override fun createAdRequest(adUnitId: String, contentId: String): AdRepository =
        AdRepository(object : AdRepository.RequestBuilder {
            override fun build() = adClientFactory.create(context.applicationContext, adUnitId).apply {
                setRetryEnabled(false)
                putParameter("content_id", contentId)
            }
        })

    override fun createAdService(isCheckLogin: Boolean, adRepository: AdRepository): AdService =
        AdService(loginService, adRepository, isCheckLogin)
}
