package jp.co.weltalin.android.yjtop.pacific

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import io.reactivex.Single
import io.reactivex.SingleObserver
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

class MmonYdnCustomEvent : Adapter() {

    /**
     * Checks the ad unit id before the content id, so a request missing both fails with code 101
     * rather than 102.
     */
    override fun loadNativeAd(mediationNativeAdConfiguration: MediationNativeAdConfiguration, mediationAdLoadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, Any>) {
        // orEmpty turns a missing "parameter" entry into "", and isBlank then also rejects a value
        // made only of spaces.
        val adUnitId: String = mediationNativeAdConfiguration.serverParameters.getString("parameter").orEmpty()
        if (adUnitId.isBlank()) {
            mediationAdLoadCallback.onFailure(noAdUnitIdError)
            return
        }
        val shannonContentId: String = mediationNativeAdConfiguration.mediationExtras.getString(BUNDLE_KEY_SHANNON_CONTENT_ID).orEmpty()
        if (shannonContentId.isBlank()) {
            mediationAdLoadCallback.onFailure(noShannonContentIdError)
            return
        }
        val context = mediationNativeAdConfiguration.context
        // Stays null when the extras have no bucket list, and is passed on as null.
        val bucketList = mediationNativeAdConfiguration.mediationExtras.getStringArray(BUNDLE_KEY_QURIOSITY_BUCKET_LIST)?.toList()
        loadNativeAd(context, adUnitId, shannonContentId, bucketList, mediationAdLoadCallback)
    }

    /**
     * Builds a new AdServiceProviderImpl and ad service from the DomainRegistry container on every
     * load, so nothing is cached between requests.
     */
    private fun loadNativeAd(
        context: Context,
        adUnitId: String,
        shannonContentId: String,
        quriosityBucketList: List<String>?,
        mediationAdLoadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, Any>,
    ) {
        DomainRegistry.ensureInstance().let { appContainer ->
            val serviceProvider = AdServiceProviderImpl(
                loginService = appContainer.loginService,
                bucketService = appContainer.bucketService,
                context = context
            )

            val adService = serviceProvider.createAdService(
                false,
                serviceProvider.createAdRequest(adUnitId, shannonContentId)
            )
            // Picks the first MmonGoogleAdBucket, in declaration order, that has a non-empty
            // bucketId and is active in bucketService. It is null when none qualifies.
            val defaultBucketId = MmonGoogleAdBucket.values().firstOrNull { it.bucketId.isNotEmpty() && appContainer.bucketService.isActive(it) }?.bucketId
            adService.getAdList(
                "",
                bucketId = defaultBucketId,
                quriosityBucketList = quriosityBucketList,
            )
                .mapResult()
                .map { result -> result.getOrThrow() }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(object : SingleObserver<AdList> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onSuccess(adList: AdList) {
                        // Only the first ad of the list is used, and any others are dropped.
                        val firstAdData = adList.list.firstOrNull()
                        if (firstAdData != null) {
                            // The loaded ad is kept under this adapter's key until the mapper reads it
                            val key = this@MmonYdnCustomEvent.toString()
                            ydnMap[key] = firstAdData
                            mediationAdLoadCallback.onSuccess(MmonYdnNativeAdMapper(key))
                        } else {
                            mediationAdLoadCallback.onFailure(adNotAvailableError)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // An AdSdkException with info keeps that info's code and message. An
                        // AdSdkException without info, or any other throwable, becomes code 104
                        // with its localized message, or "" if there is none.
                        val error = if (e is AdRepository.AdSdkException) {
                            e.info?.let { adInfo ->
                                AdError(adInfo.code, adInfo.message.orEmpty(), DOMAIN)
                            } ?: AdError(ERROR_UNEXPECTED, e.localizedMessage.orEmpty(), DOMAIN)
                        } else {
                            AdError(ERROR_UNEXPECTED, e.localizedMessage.orEmpty(), DOMAIN)
                        }
                        mediationAdLoadCallback.onFailure(error)
                    }
                })
        }
    }

    /**
     * Prefers the body over the error: a response with both becomes a success, and one with
     * neither becomes a failure.
     */
    private fun <T : Any> Single<Response<T>>.mapResult(): Single<Result<T>> {
        return map { response ->
            val body = response.body()
            val error = response.error()
            when {
                body != null -> Result.success(body)
                error != null -> Result.failure(error)
                else -> Result.failure(Throwable("No body and error"))
            }
        }
    }

    override fun getSDKVersionInfo(): VersionInfo {
        return adSdkVersion
    }

    override fun getVersionInfo(): VersionInfo {
        return adapterVersion
    }

    /**
     * Reports success at once; it does no setup and ignores the configurations.
     */
    override fun initialize(context: Context, initializationCompleteCallback: InitializationCompleteCallback, mediationConfigurations: List<MediationConfiguration>) {
        initializationCompleteCallback.onInitializationSucceeded()
    }

    companion object {
        /**
         * Every AdError built here uses this domain with one of the codes 101 to 104 below.
         */
        private const val DOMAIN = "jp.co.weltalin.android.yjtop.pacific.MmonYdnCustomEvent"
        private const val ERROR_NO_AD_UNIT_ID = 101
        private const val ERROR_NO_SHANNON_CONTENT_ID = 102
        private const val ERROR_AD_NOT_AVAILABLE = 103
        private const val ERROR_UNEXPECTED = 104

        private val noAdUnitIdError = AdError(ERROR_NO_AD_UNIT_ID, "Ad unit id is empty", DOMAIN)
        private val noShannonContentIdError = AdError(ERROR_NO_SHANNON_CONTENT_ID, "Shannon content id is empty", DOMAIN)
        /**
         * Kept public, unlike the other errors, so code outside this class can report the same "no
         * ads" failure.
         */
        val adNotAvailableError = AdError(ERROR_AD_NOT_AVAILABLE, "No ads to show", DOMAIN)

        const val BUNDLE_KEY_SHANNON_CONTENT_ID = "key_shannon_content_id"
        const val BUNDLE_KEY_QURIOSITY_BUCKET_LIST = "key_quriosity_bucket_list"
        const val BUNDLE_KEY_YDN_MMON_AD = "key_ydn_mmon_ad"

        private val adapterVersion: VersionInfo = VersionInfo(1, 0, 0)

        /**
         * Splits the dotted string on "." and uses the first three numbers as major, minor and
         * micro, giving VersionInfo(9, 4, 1).
         */
        private val adSdkVersion: VersionInfo = "9.4.1"
            .split(".")
            .map { it.toInt() }
            .let { VersionInfo(it[0], it[1], it[2]) }

        /**
         * Shared by every adapter instance. An entry stays until removeAdData is called with the
         * same key.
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
         * Builds the mediation extras that loadNativeAd reads. A null bucket list is stored as
         * null, so loadNativeAd passes null on.
         */
        fun createBundle(shannonContentId: String, quriosityBucketList: Array<String>?): Bundle {
            return bundleOf(
                BUNDLE_KEY_SHANNON_CONTENT_ID to shannonContentId,
                BUNDLE_KEY_QURIOSITY_BUCKET_LIST to quriosityBucketList,
            )
        }
    }
}
