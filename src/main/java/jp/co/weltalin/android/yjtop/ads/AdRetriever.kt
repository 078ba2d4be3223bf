/*
 * Keeps one ad fetcher per ad unit id and sends each request to the fetcher for its unit. Fetchers
 * are created for the ids from AdParamsProvider at startup, and later on demand. Each
 * TypedAdRetriever publishes results through a BehaviorSubject: a fetch first pushes an empty
 * marker and then the repository result, and callers wait for the first value that is not the
 * marker. While a fetch is running, its disposable stays undisposed, so later requests wait for
 * that result instead of starting another fetch. init must run before instance is read.
 */
package jp.co.weltalin.android.yjtop.ads

import io.reactivex.Single
import io.reactivex.SingleSource
import android.content.Context
import jp.co.weltalin.android.ads.YJNativeAdClient
import jp.co.weltalin.android.yjtop.application.ads.AdService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.VideoAutoPlayMode
import jp.co.weltalin.android.yjtop.domain.repository.AdRepository
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.video.VideoUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AdRetriever private constructor(context: Context) {

    private val appContext: Context = context.applicationContext

    /**
     * Handed to every TypedAdRetriever this object creates.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * AdUnitID に紐づく Retriever を保持する
     */
    private val retrievers: HashMap<String, TypedAdRetriever> = hashMapOf()

    /**
     * 1つの AdUnitID の広告取得を管理する
     * 取得中に届いた要求は新たに取得せず、
     * 取得中の結果を受け取る
     */
    class TypedAdRetriever(
        context: Context,
        adUnitId: String,
        private val scope: CoroutineScope,
        private val adClientFactory: AdClientFactory = DefaultAdClientFactory()
    ) {
        companion object {
            /**
             * isNotEmpty compares by reference, so only this exact instance counts as the "fetch
             * in progress" marker.
             */
            private val EMPTY: Response<AdList> = Response.empty()
            private fun isNotEmpty(response: Response<AdList>) = response !== EMPTY

            private fun disposeSubscription(retriever: TypedAdRetriever) {
                retriever.disposable.dispose()
            }

            private fun emitResponse(retriever: TypedAdRetriever, response: Response<AdList>) {
                retriever.responseSubject.onNext(response)
            }

            /**
             * The fetch is started before subscribing to the subject. fetchAds pushes the marker
             * first, so the subject's replayed value from an earlier key is cleared and cannot
             * satisfy firstOrError at once. If a fetch is already running, the call is ignored and
             * this caller waits for that fetch's result.
             */
            private fun fetchAfterUpdate(
                retriever: TypedAdRetriever, count: Int?, bucketId: String?, quriosityBucketList: List<String>?, forceRefresh: Boolean, key: String
            ): SingleSource<Response<AdList>> {
                retriever.fetchAds(key, count, bucketId, quriosityBucketList, forceRefresh)
                return retriever.responseSubject.filter(::isNotEmpty).firstOrError()
            }
        }

        private val appContext: Context = context.applicationContext

        private val loginService: LoginService = DomainRegistry.getInstance().loginService

        private val responseSubject: BehaviorSubject<Response<AdList>> = BehaviorSubject.create()

        // Each build() creates a client from the factory, turns off retry, attaches the listener,
        // sets or clears the access token, and adds the video parameters.
        private val requestBuilder = object : AdRepository.RequestBuilder {
            override fun build(): YJNativeAdClient {
                val client = adClientFactory.create(appContext, adUnitId)
                client.setRetryEnabled(false)
                client.setListener(AdClientListener)
                handleAccessToken(client)

                // For example, if auto-play is enabled, video_autoplay is sent as "1"; otherwise
                // it is sent as "0".
                val enableBg = if (VideoUtil.isAutoPlayEnabled(appContext)) 1 else 0
                val videoAutoPlayMode: VideoAutoPlayMode = VideoUtil.getAutoPlayMode(appContext)
                client.putParameter("video_autoplay", enableBg.toString())
                client.putParameter("video_play_type", videoAutoPlayMode.adParam.toString())

                return client
            }
        }

        /**
         * 広告リクエストの管理, 及びイベント通知を行う
         */
        private var repository = AdService(loginService, AdRepository(requestBuilder), true)

        /**
         * この Retriever の処理を中断し、購読を解除する
         */
        fun dispose() {
            disposable.dispose()
        }

        fun loadAds(
            cacheKey: String, count: Int?, bucketId: String?, quriosityBucketList: List<String>?, forceRefresh: Boolean
        ): Single<Response<AdList>> {
            return Single.just(cacheKey).flatMap { fetchAfterUpdate(this, count, bucketId, quriosityBucketList, forceRefresh, it) }
        }

        // Starts disposed, so the first fetchAds call goes ahead.
        private var disposable: Disposable = Disposables.disposed()

        /**
         * 広告の取得処理を行う
         */
        @Synchronized
        fun fetchAds(
            cacheKey: String,
            count: Int?,
            bucketId: String?,
            quriosityBucketList: List<String>?,
            forceRefresh: Boolean
        ) {
            // すでに処理中の場合は新規の取得は無視
            if (!disposable.isDisposed) {
                return
            }
            // Replaces any earlier result with the marker, so subscribers filtering on isNotEmpty
            // wait for this fetch.
            responseSubject.onNext(EMPTY)

            // doFinally disposes the subscription on success, error or cancellation, which lets
            // the next fetchAds start a new fetch.
            disposable = repository
                .getAdList(cacheKey, count, bucketId, quriosityBucketList, forceRefresh)
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.background())
                .doFinally { disposeSubscription(this) }
                .subscribe { it -> emitResponse(this, it) }
        }

        fun addListener(listener: AdService.Listener) {
            repository.setListener(listener)
        }

        // runBlocking holds the thread calling build() until the token refresh finishes.
        private fun handleAccessToken(client: YJNativeAdClient) {
            if (loginService.isLoggedIn) {
                // トークンを更新してからクライアントに設定する
                runBlocking {
                    loginService.refreshTokenIfNeeded()
                    client.setAccessToken(loginService.getAccessToken())
                }
            } else {
                client.clearAccessToken()
            }
        }
    }

    /**
     * The context here is the application context passed from init.
     */
    init {
        // AdUnitを追加する
        AdParamsProvider.adUnitIds().forEach { key ->
            retrievers[key] = TypedAdRetriever(context, key, scope)
        }
    }

    /**
     * Used by requestAds, loadAds and disposeAdUnit. Any id that was not registered at startup, by
     * retrieve or by registerAdUnits throws IllegalArgumentException.
     */
    private fun getRetriever(adUnitId: String): TypedAdRetriever {
        if (!retrievers.containsKey(adUnitId)) {
            throw IllegalArgumentException("AdType is illegal.")
        }
        return retrievers[adUnitId]!!
    }

    /**
     * The ads of [adUnitId] (registered on first use) for the page [index] of a list under [cacheKey];
     * a swipe-back ad is always asked for anew.
     */
    @JvmOverloads
    fun retrieve(
        adUnitId: String,
        cacheKey: String,
        index: Int = 0,
        bucketId: String? = null,
        bucketList: List<String>? = null,
        isSwipeBackAd: Boolean = false
    ): Single<Response<AdList>> {
        synchronized(retrievers) {
            // Fetchers created here get no listener; only a later setListener call attaches one.
            if (!retrievers.containsKey(adUnitId)) retrievers[adUnitId] = TypedAdRetriever(appContext, adUnitId, scope)
        }
        // For example, cacheKey "top" with index 2 becomes "top_2", and index 0 keeps "top". The
        // count is always null here, and isSwipeBackAd is passed on as forceRefresh.
        return requestAds(adUnitId, if (index > 0) "${cacheKey}_$index" else cacheKey, null, bucketId, bucketList, isSwipeBackAd)
    }

    /**
     * Ids that already have a fetcher are skipped, so the listener is attached only to the
     * fetchers created in this call.
     */
    fun registerAdUnits(context: Context, adUnitIdList: List<String>, listener: AdService.Listener) {
        adUnitIdList.forEach { adUnitId ->
            if (retrievers.containsKey(adUnitId)) {
                return@forEach
            }
            retrievers[adUnitId] = TypedAdRetriever(context, adUnitId, scope)
                .apply { addListener(listener) }
        }
    }

    /**
     * Disposing a running fetch triggers its doFinally, so the next request for that unit starts a
     * new fetch.
     */
    fun disposeAll() {
        retrievers.values.forEach { it.dispose() }
    }

    fun disposeAdUnit(adUnitId: String) {
        getRetriever(adUnitId).dispose()
    }

    @JvmOverloads
    fun loadAds(
        adUnitId: String,
        cacheKey: String,
        count: Int? = null
    ): Single<Response<AdList>> {
        return requestAds(
            adUnitId, cacheKey, count, null, null, false
        )
    }

    @JvmOverloads
    fun requestAds(
        adUnitId: String,
        cacheKey: String,
        count: Int? = null,
        bucketId: String? = null,
        quriosityBucketList: List<String>? = null,
        forceRefresh: Boolean = false
    ): Single<Response<AdList>> {
        return getRetriever(adUnitId)
            .loadAds(
                cacheKey, count, bucketId, quriosityBucketList, forceRefresh
            )
    }

    /**
     * Only fetchers registered at the time of the call receive the listener.
     */
    fun setListener(listener: AdService.Listener) {
        retrievers.forEach { (_, v) ->
            v.addListener(listener)
        }
    }

    companion object {

        private var me: AdRetriever? = null

        /**
         * Throws IllegalStateException until init has been called.
         */
        val instance: AdRetriever
            get() {
                if (me == null) {
                    throw IllegalStateException("AdRetriever has not been initialized yet")
                }
                return me!!
            }

        /**
         * Each call builds a new instance from the application context and replaces the one held
         * before.
         */
        @Synchronized
        @JvmStatic
        fun init(context: Context) {
            val appContext = context.applicationContext
            me = AdRetriever(appContext)
        }
    }
}
