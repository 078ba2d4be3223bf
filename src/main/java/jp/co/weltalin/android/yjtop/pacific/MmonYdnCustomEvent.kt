package jp.co.weltalin.android.yjtop.pacific

import H3.v_2
import H3.w_2
import a7.t_2
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.disposables.Disposable
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.domain.bucket.MmonGoogleAdBucket
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.repository.AdRepository

class MmonYdnCustomEvent : H3.a_2() {

    /**
     * Fails early with code 101 or 102 and never starts a load when either id is missing or blank.
     */
    override fun loadNativeAd(mediationNativeAdConfiguration: H3.o_2, mediationAdLoadCallback: H3.d_2<v_2, Any>) {
        val adUnitId: String = mediationNativeAdConfiguration.c().getString("parameter").orEmpty()
        if (adUnitId.isBlank()) {
            mediationAdLoadCallback.onFailure(noAdUnitIdError)
            return
        }
        // Read with the key createBundle writes.
        val shannonContentId: String = mediationNativeAdConfiguration.b().getString(BUNDLE_KEY_SHANNON_CONTENT_ID).orEmpty()
        if (shannonContentId.isBlank()) {
            mediationAdLoadCallback.onFailure(noShannonContentIdError)
            return
        }
        val context = mediationNativeAdConfiguration.a()
        // Optional; null when the bundle holds no list.
        val bucketList = mediationNativeAdConfiguration.b().getStringArray(BUNDLE_KEY_QURIOSITY_BUCKET_LIST)?.toList()
        loadNativeAd(context, adUnitId, shannonContentId, bucketList, mediationAdLoadCallback)
    }

    private fun loadNativeAd(
        context: Context,
        adUnitId: String,
        shannonContentId: String,
        quriosityBucketList: List<String>?,
        mediationAdLoadCallback: H3.d_2<v_2, Any>,
    ) {
        DomainRegistry.ensureInstance().let { appContainer ->
            val serviceProvider = DefaultAdServiceProvider(
                loginService = appContainer.getLoginService(),
                bucketService = appContainer.getBucketService(),
                context = context
            )

            val adService = serviceProvider.createAdService(
                false,
                serviceProvider.createAdConfig(adUnitId, shannonContentId)
            )
            // Uses the experiment of the first MmonGoogleAdBucket constant; bucketId is null when
            // the bucket service returns no bucket of that type.
            val defaultBucketId = MmonGoogleAdBucket.values().first().run {
                (appContainer.getBucketService().getBucket(this.experimentId) as? MmonGoogleAdBucket)?.bucketId
            }
            // mapResult turns each response into a Result and getOrThrow rethrows failures, so
            // every failed response ends in onError.
            adService.loadAds(
                "",
                bucketId = defaultBucketId,
                quriosityBucketList = quriosityBucketList,
            )
                .mapResult()
                .x { result -> result.getOrThrow() }
                .G(AppSchedulers.io())
                .y(AppSchedulers.mainThread())
                .a(object : a7.v_2<AdList> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onSuccess(adList: AdList) {
                        // Only the first ad is used; an empty list fails with code 103.
                        val firstAdData = adList.list.firstOrNull()
                        if (firstAdData != null) {
                            // The loaded ad is kept under this adapter's key until the mapper reads it
                            val key = this@MmonYdnCustomEvent.toString()
                            // The entry stays in the shared map until removeAdData is called with
                            // this key.
                            ydnMap[key] = firstAdData
                            mediationAdLoadCallback.onSuccess(MmonYdnNativeAdMapper(key))
                        } else {
                            mediationAdLoadCallback.onFailure(adNotAvailableError)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // An SDK exception with info keeps the SDK's code and message; anything
                        // else reports code 104 with the exception's message, or empty text.
                        val error = if (e is AdRepository.AdSdkException) {
                            e.info?.let { adInfo ->
                                z3.a_2(adInfo.getCode(), adInfo.getMessage().orEmpty(), DOMAIN)
                            } ?: z3.a_2(ERROR_UNEXPECTED, e.localizedMessage.orEmpty(), DOMAIN)
                        } else {
                            z3.a_2(ERROR_UNEXPECTED, e.localizedMessage.orEmpty(), DOMAIN)
                        }
                        mediationAdLoadCallback.onFailure(error)
                    }
                })
        }
    }

    /**
     * A body wins over an error when both are present; with neither, the result is a generic
     * failure.
     */
    private fun <T> t_2<Response<T>>.mapResult(): t_2<Result<T>> {
        return x { response ->
            val body = response.body()
            val error = response.error()
            when {
                body != null -> Result.success(body)
                error != null -> Result.failure(error)
                else -> Result.failure(Throwable("No body and error"))
            }
        }
    }

    override fun getSDKVersionInfo(): w_2 {
        return adSdkVersion
    }

    override fun getVersionInfo(): w_2 {
        return adapterVersion
    }

    /**
     * Reports success at once; this adapter needs no setup.
     */
    override fun initialize(context: Context, initializationCompleteCallback: H3.b_2, mediationConfigurations: List<H3.j_2>) {
        initializationCompleteCallback.onInitializationSucceeded()
    }

    companion object {
        /**
         * Codes 101 to 104 are all reported under this domain.
         */
        private const val DOMAIN = "jp.co.weltalin.android.yjtop.pacific.MmonYdnCustomEvent"
        private const val ERROR_NO_AD_UNIT_ID = 101
        private const val ERROR_NO_SHANNON_CONTENT_ID = 102
        private const val ERROR_AD_NOT_AVAILABLE = 103
        private const val ERROR_UNEXPECTED = 104

        private val noAdUnitIdError = z3.a_2(ERROR_NO_AD_UNIT_ID, "Ad unit id is empty", DOMAIN)
        private val noShannonContentIdError = z3.a_2(ERROR_NO_SHANNON_CONTENT_ID, "Shannon content id is empty", DOMAIN)
        val adNotAvailableError = z3.a_2(ERROR_AD_NOT_AVAILABLE, "No ads to show", DOMAIN)

        const val BUNDLE_KEY_SHANNON_CONTENT_ID = "key_shannon_content_id"
        const val BUNDLE_KEY_QURIOSITY_BUCKET_LIST = "key_quriosity_bucket_list"
        const val BUNDLE_KEY_YDN_MMON_AD = "key_ydn_mmon_ad"

        private val adapterVersion: w_2 = w_2(1, 0, 0)

        /**
         * Needs three dot-separated integers, e.g. "9.4.1" gives 9, 4, 1; anything shorter or
         * non-numeric makes the companion's initialization throw.
         */
        private val adSdkVersion: w_2 = "9.4.1"
            .split(".")
            .map { it.toInt() }
            .let { w_2(it[0], it[1], it[2]) }

        /**
         * Shared by every adapter instance; getAdData and removeAdData lock on the companion
         * object.
         */
        private val ydnMap = mutableMapOf<String, AdData>()

        @Synchronized
        fun getAdData(key: String): AdData? {
            return ydnMap[key]
        }

        @Synchronized
        fun removeAdData(key: String) {
            ydnMap.remove(key)
        }

        /**
         * Uses the keys loadNativeAd reads; a null list is read back as null.
         */
        fun createBundle(shannonContentId: String, quriosityBucketList: Array<String>?): Bundle {
            return bundleOf(
                BUNDLE_KEY_SHANNON_CONTENT_ID to shannonContentId,
                BUNDLE_KEY_QURIOSITY_BUCKET_LIST to quriosityBucketList,
            )
        }
    }
}
