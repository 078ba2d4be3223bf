/*
 * Wraps one native ad SDK request in an RxJava Single. fetchAds builds a client, and on
 * subscription requestAds attaches an AdListCallback, sets the request parameters and starts the
 * request. The callback then either collects the loaded ads into an AdList or emits an
 * AdSdkException. doFinally detaches the listener and resets the client on success, error or
 * disposal.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Single
import io.reactivex.SingleEmitter
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.ads.YJNativeAdClient
import jp.co.weltalin.android.ads.addata.AdErrorInfo
import jp.co.weltalin.android.ads.listener.NativeAdClientListener
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/**
 * Ad SDK への広告リクエストを担当する。
 */
class AdRepository(private val builder: RequestBuilder) {

    fun fetchAds(
        count: Int?,
        bucketId: String?,
        quriosityBucketList: List<String>?
    ): Single<AdList> {
        // The client is built when fetchAds is called, not on subscription, so every subscription
        // to the returned Single shares this one client.
        val request = builder.build()

        return Single
            .create<AdList> { requestAds(request, count, bucketId, quriosityBucketList, it) }
            .doFinally { disposeRequest(request) }
    }

    private fun requestAds(
        request: YJNativeAdClient,
        seq: Int?,
        bucketId: String?,
        quriosityBucketList: List<String>?,
        emitter: SingleEmitter<AdList>
    ) {
        // If the subscriber has already disposed, the request is never started.
        if (emitter.isDisposed) {
            return
        }

        // The listener is attached before requestAds so that no load or failure callback can be
        // missed.
        request.setListener(AdListCallback(request, emitter))
        if (seq != null) {
            val seqValue = seq.toString()
            request.putParameter("seq", seqValue)
        }

        if (bucketId != null) {
            request.setBucketId(bucketId)
        }

        // バケットリストは先頭と区切りにハイフンを付けて type の後ろに連結する
        request.putParameter("type", DomainRegistry.getInstance().adConfig().typePrefix() + quriosityBucketList?.joinToString(separator = "-", prefix = "-").orEmpty())
        // The type value set just above is the prefix alone for a null list, but the prefix plus a
        // single "-" for an empty list, because joinToString adds its prefix even when there are
        // no items.
        request.requestAds()
    }

    private fun disposeRequest(request: YJNativeAdClient) {
        // The listener is cleared before reset so that a late callback cannot reach an emitter
        // that has already finished.
        request.setListener(null)
        request.reset()
    }

    private class AdListCallback(
        private val request: YJNativeAdClient,
        private val emitter: SingleEmitter<AdList>
    ) : NativeAdClientListener {

        override fun onLoaded() {
            val list = mutableListOf<AdData>()
            // Ads are drained until hasNextAd is false, and null entries are skipped. The list can
            // therefore be empty, and an empty AdList still counts as success.
            while (request.hasNextAd()) {
                request.nextAd()?.also { adDataModel -> list.add(AdData(adDataModel)) }
            }

            if (!emitter.isDisposed) {
                emitter.onSuccess(AdList(list))
            }
        }

        override fun onFailed(adInfo: AdErrorInfo) {
            // tryOnError drops the error quietly if the subscriber has already disposed.
            emitter.tryOnError(AdSdkException(adInfo))
        }
    }

    /**
     * The message is "code/message", or null when no AdErrorInfo is given.
     */
    class AdSdkException(val info: AdErrorInfo?) : Throwable(info?.run { "$code/$message" })

    interface RequestBuilder {

        fun build(): YJNativeAdClient
    }
}
