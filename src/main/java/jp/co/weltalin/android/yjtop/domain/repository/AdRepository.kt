package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Single
import io.reactivex.SingleEmitter
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdList
import n7.AdRequest
import n7.AdRequestCallback
import t7.AdInfo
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
        val request = builder.build()

        return Single
            .create<AdList> { requestAds(request, count, bucketId, quriosityBucketList, it) }
            .doFinally { disposeRequest(request) }
    }

    private fun requestAds(
        request: AdRequest,
        seq: Int?,
        bucketId: String?,
        quriosityBucketList: List<String>?,
        emitter: SingleEmitter<AdList>
    ) {
        // Skips sending when the subscriber is already disposed, so no request goes out.
        if (emitter.isDisposed) {
            return
        }

        // The listener is set before send() so that every result reaches this emitter.
        request.setListener(AdListCallback(request, emitter))
        if (seq != null) {
            val seqValue = seq.toString()
            request.addParameter("seq", seqValue)
        }

        if (bucketId != null) {
            request.setBucketId(bucketId)
        }

        // バケットリストは先頭と区切りにハイフンを付けて type の後ろに連結する
        request.addParameter("type", DomainRegistry.getInstance().adConfig().typePrefix() + quriosityBucketList?.joinToString(separator = "-", prefix = "-").orEmpty())
        // With ["a", "b"] the type is typePrefix + "-a-b"; an empty list still adds "-", and null
        // adds nothing.
        request.send()
    }

    private fun disposeRequest(request: AdRequest) {
        request.setListener(null)
        request.cancel()
    }

    private class AdListCallback(
        private val request: AdRequest,
        private val emitter: SingleEmitter<AdList>
    ) : AdRequestCallback {

        override fun onSuccess() {
            val list = mutableListOf<AdData>()
            while (request.hasNext()) {
                request.next()?.also { adDataModel -> list.add(AdData(adDataModel)) }
            }

            // Ads are still drained from the request when disposed, but the list is not emitted.
            if (!emitter.isDisposed) {
                emitter.onSuccess(AdList(list))
            }
        }

        override fun onError(adInfo: AdInfo?) {
            emitter.tryOnError(AdSdkException(adInfo))
        }
    }

    /**
     * The message is "code/message", or null when no AdInfo is given.
     */
    class AdSdkException(val info: AdInfo?) : Throwable(info?.run { "$code/$message" })

    interface RequestBuilder {

        fun build(): AdRequest
    }
}
