/*
 * Requests native ads for one ad unit, turns the server response into a list of YJNativeAdData,
 * and hands the ads out one at a time. Callers set options through the setters, call requestAds,
 * and get onLoaded or onFailed posted to the main thread through the listener. After onLoaded,
 * hasNextAd and nextAd walk the stored list and fire each ad's impression trackers as it is taken.
 * The request runs through AdRequestQueue and reports back through an AdRequestCallback, while
 * MeasurementRecorder times each phase and reports from finishRequest.
 */
package jp.co.weltalin.android.ads

import jp.co.weltalin.android.ads.addata.AdErrorInfo
import jp.co.weltalin.android.ads.addata.YJNativeAdData
import jp.co.weltalin.android.ads.adjson.AdJsonParser
import jp.co.weltalin.android.ads.listener.NativeAdClientListener
import jp.co.weltalin.android.ads.adrequest.AdRequestCallback
import jp.co.weltalin.android.ads.adrequest.AdRequestQueue
import jp.co.weltalin.android.ads.adrequest.AdRequestTask
import jp.co.weltalin.android.ads.adrequest.AdResponse
import android.Manifest
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import jp.co.weltalin.android.ads.clientmeasurement.ErrorRecord
import jp.co.weltalin.android.ads.clientmeasurement.MeasurementRecorder
import jp.co.weltalin.android.ads.clientmeasurement.RequestRecord
import jp.co.weltalin.android.ads.clientmeasurement.ResponseRecord
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.URL
import jp.co.weltalin.android.ads.clientmeasurement.TimeMetric
import jp.co.weltalin.android.ads.data.YJAdErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import jp.co.weltalin.android.ads.sharedlib.util.AdLogger
import jp.co.weltalin.android.ads.omsdk.OmSdkJsLoader
import jp.co.weltalin.android.ads.omsdk.VerificationScript
import jp.co.weltalin.android.ads.tracking.TrackingHeaderBuilder
import jp.co.weltalin.android.ads.tracking.TrackingRequest
import jp.co.weltalin.android.ads.tracking.TrackingSender
import jp.co.weltalin.android.ads.viewability.ViewabilityInitializer
import jp.co.weltalin.android.ads.viewability.ViewabilitySessionStore

/**
 * Holds the request options set before requestAds, plus the ads from the last successful response
 * and the cursor over them.
 */
class YJNativeAdClient(private val context: Context, val adUnitId: String) {
    /**
     * Used only on devices older than Android O, to decide whether a request may be sent right
     * away.
     */
    private val keyguardManager =
        context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    /**
     * One recorder per client, so phase timers and records are shared by every request this client
     * makes.
     */
    private val measurement = MeasurementRecorder(context)
    private var referrer: String? = null
    private var keywords: String? = null
    private var testMode = false
    private var listener: NativeAdClientListener? = null
    private var mediaType: String? = null
    private var requestId: String? = null
    private var userAgent: String? = null
    /**
     * Replaced on the main thread when a response is parsed; kept mutable so reset can clear it
     * and test mode can add scripts to its entries.
     */
    private var nativeAds: MutableList<YJNativeAdData>? = null
    /**
     * Walks the list held in nativeAds; it is set only after every check on a response passes, and
     * reset sets it back to null.
     */
    private var adIterator: MutableIterator<YJNativeAdData>? = null
    /**
     * Extra request parameters handed to AdRequestTask; putParameter, setBucketId and
     * setAccessToken all write here, and writing an existing key replaces its value.
     */
    private val parameters = HashMap<String, String>()
    /**
     * Passed to AdRequestTask as it stands; no method here changes it.
     */
    private var position = -1

    /**
     * On devices before Android O, requestAds treats a locked keyguard as the app not being in the
     * foreground.
     */
    private fun isScreenLocked(): Boolean {
        @Suppress("DEPRECATION")
        return keyguardManager.isKeyguardLocked
    }

    /**
     * Starts the total and pre-processing timers first; the early returns for a missing permission
     * or a background app report onFailed but never reach finishRequest, so those timers are not
     * stopped or reported. JvmOverloads gives Java callers a version with no arguments.
     */
    @JvmOverloads
    @Synchronized
    fun requestAds(adIdInfoReceivedFromService: AdvertisingIdClient.Info? = null) {
        AdLogger.debug("[ START AD REQUEST ]")
        measurement.start(TimeMetric.TOTAL_TIME)
        measurement.start(TimeMetric.PRE_PROCESSING_TIME)
        val permission = context.checkCallingOrSelfPermission(
            Manifest.permission.INTERNET
        )
        // Without INTERNET the request is never built, and the listener gets
        // MISSING_PERMISSION_INTERNET.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            YJAdErrorCode.MISSING_PERMISSION_INTERNET.let {
                AdLogger.warn(it.getMessage())
                dispatchResult(AdErrorInfo(it.getCode(), it.getMessage()))
                return
            }
        }
        // The timers move in step with the callbacks: onRequest stops pre-processing and starts
        // response time, and onResponseReceived stops response time and starts post-processing, so
        // finishRequest can stop post-processing and total time.
        val listener = object : AdRequestCallback {
            override fun onResponseReceived() {
                measurement.stop(TimeMetric.RESPONSE_TIME)
                measurement.start(TimeMetric.POST_PROCESSING_TIME)
            }

            override fun onError(statusCode: Int, responseCode: Int, message: String?) {
                val adErrorCode: YJAdErrorCode
                var suffix = ""
                // Maps the HTTP status to an error code; for example, 404 gives
                // UNEXPECTED_HTTP_STATUS, with ": 404" appended to its message, while 401 and 500
                // get their own codes and no suffix.
                when (statusCode) {
                    // A status of 200 that still reaches onError is reported as AD_REQUEST_ERROR.
                    200 -> {
                        adErrorCode = YJAdErrorCode.AD_REQUEST_ERROR
                    }
                    401 -> {
                        adErrorCode = YJAdErrorCode.ACCESSTOKEN_AUTHENTICATION_ERROR
                    }
                    500 -> {
                        adErrorCode = YJAdErrorCode.AD_SERVER_ERROR
                    }
                    else -> {
                        adErrorCode = YJAdErrorCode.UNEXPECTED_HTTP_STATUS
                        suffix = ": $statusCode"
                    }
                }
                val errorMessage = "${adErrorCode.getMessage()}$suffix"
                dispatchResult(AdErrorInfo(adErrorCode.getCode(), errorMessage))
                finishRequest(null, adErrorCode.getCode(), errorMessage)
            }

            override fun onRequest(url: URL, requestHeader: String?) {
                measurement.setRequest(RequestRecord(adUnitId, url.host, isTestMode()))
                measurement.requestDetail.apply {
                    setRequestHeader(requestHeader)
                }
                measurement.stop(TimeMetric.PRE_PROCESSING_TIME)
                measurement.start(TimeMetric.RESPONSE_TIME)
            }

            // A null response is reported with code -1, and the measurement is still finished with
            // that code.
            override fun onResponse(response: AdResponse?) {
                if (response == null) {
                    AdLogger.warn("AAG response is null")
                    dispatchResult(AdErrorInfo(-1, "AAG response is null"))
                    finishRequest(response, -1, "AAG response is null")
                    return
                }
                // The OM SDK script is fetched on the thread that delivered the response, before
                // the post to the main thread; if the fetch fails, jsText stays null and the ads
                // are still built.
                var jsText: String? = null
                val jsUrl = response.omSdkJsUrl
                if (jsUrl?.isNotBlank() == true) {
                    val ossFetcher = OmSdkJsLoader(this@YJNativeAdClient.context)
                    if (ossFetcher.load(jsUrl)) {
                        AdLogger.debug("Request for OM SDK JS completed.")
                        jsText = ossFetcher.loadedScript
                    } else {
                        AdLogger.error("Request for OM SDK JS failed.")
                    }
                }
                // Building the list, the checks and the listener calls all run on the main thread,
                // so nativeAds and adIterator are only replaced there.
                Handler(Looper.getMainLooper()).post {
                    // A missing ad JSON is parsed as an empty string; only a null result from the
                    // parser counts as FAILED_TO_PARSE_AD_JSON.
                    val json = response.adJson ?: ""
                    val yjNativeAdDataList = AdJsonParser().parse(json)
                    if (yjNativeAdDataList == null) {
                        YJAdErrorCode.FAILED_TO_PARSE_AD_JSON.let {
                            AdLogger.warn(it.getMessage())
                            dispatchResult(AdErrorInfo(it.getCode(), it.getMessage()))
                            finishRequest(response, it.getCode(), it.getMessage())
                            return@post
                        }
                    }
                    val adDataList = ArrayList<YJNativeAdData>()
                    yjNativeAdDataList.forEach {
                        // Each ad gets its own parsed fields plus the values shared by the whole
                        // response: the loaded script, session id, request id, timestamp and user
                        // agent.
                        val nativeAd = YJNativeAdData(
                            jsText,
                            it.verificationScripts,
                            response.sessionId,
                            response.requestId,
                            response.timestamp,
                            response.userAgent,
                            it.adId,
                            it.title,
                            it.text,
                            it.principal,
                            it.lpUrl,
                            it.imageUrl,
                            it.iconImageUrl,
                            it.imageWidth,
                            it.imageHeight,
                            it.impsUrl,
                            it.feedbackUrl,
                            it.feedbackData,
                            it.videoUrl,
                            it.videoThumbnailUrl,
                            it.vastXml,
                            it.buttonText,
                            it.clickUrl,
                            it.displayUrl,
                            it.templateId,
                            it.adFormat,
                            it.creativeId,
                            it.campaignId,
                            it.advertiserId,
                            it.viewableImpsUrls,
                            it.omVendorKey,
                            it.omVendorParams,
                            it.viewableJudgments,
                            it.priority,
                            it.additionalImpsUrls,
                            it.isSponsored,
                            it.score,
                            it.customFields,
                            it.extraJson
                        )
                        adDataList.add(nativeAd)
                    }
                    // The list is stored before validation, so a response that fails a later check
                    // still leaves nativeAds set, but adIterator is not updated.
                    nativeAds = adDataList
                    if (isTestMode()) {
                        injectTestScripts(nativeAds!!)
                    }
                    // One ad with a null decodedPayload fails the whole response; return@post
                    // leaves the entire posted block, so the remaining ads are not checked.
                    nativeAds?.forEach {
                        if (it.decodedPayload == null) {
                            YJAdErrorCode.FAILED_TO_BASE64_DECODE.let {
                                AdLogger.warn(it.getMessage())
                                dispatchResult(AdErrorInfo(it.getCode(), it.getMessage()))
                                finishRequest(response, it.getCode(), it.getMessage())
                                return@post
                            }
                        }
                        // Only ads whose templateId equals this constant go through isValidAd; all
                        // other ads skip that check.
                        val substituteAdUnitId = "randf_survey_001"
                        if (substituteAdUnitId == it.templateId) {
                            val isValidAd = isValidAd(it)
                            if (!isValidAd) {
                                YJAdErrorCode.AD_DATA_ERROR.let {
                                    dispatchResult(AdErrorInfo(it.getCode(), it.getMessage()))
                                    finishRequest(response, it.getCode(), it.getMessage())
                                    return@post
                                }
                            }
                        }
                    }
                    setRequestId(response.requestId)
                    setUserAgent(response.userAgent)
                    // The iterator is created only after every ad has passed the payload and
                    // template checks.
                    adIterator = nativeAds?.iterator()
                    // OM SDK setup runs once for each ad that has a non-blank omVendorKey, always
                    // with this client's adUnitId; a blank adUnitId fails the response at the
                    // first such ad.
                    nativeAds?.forEach {
                        if (!it.omVendorKey.isNullOrBlank()) {
                            if (adUnitId.isBlank()) {
                                YJAdErrorCode.AD_UNITID_RETURNED_BY_AD_SERVER_IS_NULL.let {
                                    AdLogger.warn(it.getMessage())
                                    dispatchResult(AdErrorInfo(it.getCode(), it.getMessage()))
                                    finishRequest(response, it.getCode(), it.getMessage())
                                    return@post
                                }
                            }
                            initOmSdk(context, adUnitId)
                        }
                    }
                    // Response-level impression URLs are sent once for each successful response,
                    // separately from the per-ad URLs that nextAd sends.
                    sendImpressionTrackers(response.mimpsUrls)
                    notifyListenerCompleted()
                    finishRequest(response)
                }
            }
        }
        // The task takes the options as they stand at this call; changing the setters later does
        // not affect this task.
        val adRequestTask = AdRequestTask(
            context,
            adUnitId,
            referrer,
            AVSDK_VERSION_NAME,
            keywords,
            parameters,
            position,
            adIdInfoReceivedFromService?.id,
            adIdInfoReceivedFromService?.isLimitAdTrackingEnabled,
            mediaType,
            isTestMode(),
            listener
        )
        // On Android O and later, the app's importance decides: a value above
        // IMPORTANCE_FOREGROUND_SERVICE means the app is further from the foreground, so the
        // request is refused. If no process info is returned, the request is still queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.runningAppProcesses?.firstOrNull()?.also {
                if (it.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                    YJAdErrorCode.NOT_IN_FOREGROUND.let {
                        AdLogger.warn(it.getMessage())
                        dispatchResult(AdErrorInfo(it.getCode(), it.getMessage()))
                        return
                    }
                }
            }
            AdRequestQueue.sAdRequestQueueLauncher.enqueue(adRequestTask)
        } else {
            // Before Android O, a locked screen gets one second look after 50 ms on a background
            // coroutine; the request is queued only if the screen has been unlocked by then.
            if (!isScreenLocked()) {
                AdRequestQueue.sAdRequestQueueLauncher.enqueue(adRequestTask)
            } else {
                CoroutineScope(Dispatchers.Default).launch {
                    delay(50L)
                    if (isScreenLocked()) {
                        YJAdErrorCode.NOT_IN_FOREGROUND.let {
                            AdLogger.warn(it.getMessage())
                            dispatchResult(AdErrorInfo(it.getCode(), it.getMessage()))
                            return@launch
                        }
                    }
                    AdRequestQueue.sAdRequestQueueLauncher.enqueue(adRequestTask)
                }
            }
        }
    }

    /**
     * Returns null before any successful response and after reset. Callers must check hasNextAd
     * first, because calling next on an exhausted iterator throws NoSuchElementException. Each
     * call sends the ad's impression trackers, so taking an ad counts as an impression.
     */
    fun nextAd(): YJNativeAdData? {
        val iterator = adIterator ?: return null
        val nativeAd = iterator.next()
        val impressionTrackerUrl = nativeAd.impsUrl
        if (impressionTrackerUrl == null) {
            AdLogger.debug("imps_url does not exist")
        } else {
            if (impressionTrackerUrl.isBlank()) {
                AdLogger.debug("imps_url is an empty string")
            } else {
                TrackingHeaderBuilder(impressionTrackerUrl, USER_AGENT_NAME, AVSDK_VERSION_NAME).also {
                    it.setUserAgent(userAgent)
                    TrackingSender.send(TrackingRequest(impressionTrackerUrl, it.build(), null, false))
                }
            }
        }
        // Blank additional URLs are skipped; the rest are sent with the same headers as the main
        // impression URL.
        nativeAd.additionalImpsUrls?.forEach { impressionTrackerUrl2 ->
            if (impressionTrackerUrl2.isBlank()) {
                return@forEach
            }
            TrackingHeaderBuilder(impressionTrackerUrl2, USER_AGENT_NAME, AVSDK_VERSION_NAME).also {
                it.setUserAgent(userAgent)
                TrackingSender.send(TrackingRequest(impressionTrackerUrl2, it.build(), null, false))
            }
        }
        return nativeAd
    }

    /**
     * An ad passes only if it has at least one viewable judgment, every judgment has a non-blank
     * type and at least one tracker, and every tracker has a non-blank url and event. For example,
     * one judgment with two trackers where the second has a blank event returns false.
     */
    private fun isValidAd(yjNativeAdData: YJNativeAdData): Boolean {
        val viewableJudgmentImpressions = yjNativeAdData.viewableJudgments
        if (viewableJudgmentImpressions == null || viewableJudgmentImpressions.isEmpty()) {
            return false
        }

        for (impressionData in viewableJudgmentImpressions) {
            if (impressionData.type.isNullOrBlank()) {
                return false
            }

            val trackers = impressionData.trackers
            if (trackers.isNullOrEmpty()) {
                return false
            }

            for (tracker in trackers) {
                if (tracker.url.isNullOrBlank()) {
                    return false
                }
                if (tracker.event.isNullOrBlank()) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Returns true in every case, including an empty list; blank entries are skipped and the
     * others are sent.
     */
    private fun sendImpressionTrackers(impressionTrackerUrls: List<String>): Boolean {
        if (impressionTrackerUrls.isEmpty()) {
            return true
        }
        for (impressionTrackerUrl in impressionTrackerUrls) {
            if (impressionTrackerUrl.isBlank()) {
                continue
            }
            TrackingHeaderBuilder(impressionTrackerUrl, USER_AGENT_NAME, AVSDK_VERSION_NAME)
                .also {
                    it.setUserAgent(userAgent)
                    TrackingSender.send(TrackingRequest(impressionTrackerUrl, it.build(), null, false))
                }
        }
        return true
    }

    /**
     * Without a listener, the completion is dropped silently.
     */
    private fun notifyListenerCompleted() {
        listener?.also {
            Handler(Looper.getMainLooper()).post { it.onLoaded() }
        }
    }

    /**
     * Prepares viewability measurement for this ad unit; the response handler calls it once for
     * each ad that has a vendor key.
     */
    fun initOmSdk(context: Context, adUnitId: String) {
        ViewabilityInitializer.initialize(context)
        ViewabilitySessionStore.prepare(context, adUnitId)
    }

    /**
     * Adds one fixed verification script to each ad's list; nothing happens unless test mode is
     * on.
     */
    private fun injectTestScripts(nativeAds: MutableList<YJNativeAdData>) {
        if (!testMode) {
            return
        }
        nativeAds.forEach {
            (it.verificationScripts as ArrayList<VerificationScript>).add(
                VerificationScript(
                    "https://static.example/images/adsdk/E2E/E2EVerficationScript/test_ChromeToLogcat.js",
                    "MV",
                    "MV"
                )
            )
        }
    }

    /**
     * Records the response together with the ad count (null if no list was stored), adds an error
     * record only when both the code and the message are given, then stops the last two timers and
     * reports.
     */
    private fun finishRequest(
        response: AdResponse?,
        errorCode: Int? = null,
        errorMessage: String? = null
    ) {
        response?.also {
            measurement.setResponse(ResponseRecord(it, nativeAds?.size))
        }
        if (errorCode != null && errorMessage != null) {
            val requestError = ErrorRecord(errorCode, errorMessage)
            measurement.setError(requestError)
        }
        nativeAds?.find {
            it.isPrimary
        }?.also {
            it.templateId
        }
        measurement.stop(TimeMetric.POST_PROCESSING_TIME)
        measurement.stop(TimeMetric.TOTAL_TIME)
        measurement.report()
    }

    /**
     * Failures are posted to the main thread; without a listener they are dropped.
     */
    private fun dispatchResult(info: AdErrorInfo) {
        listener?.also {
            Handler(Looper.getMainLooper()).post { it.onFailed(info) }
        }
    }

    fun setUserAgent(userAgent: String?) {
        this.userAgent = userAgent
    }

    fun setReferrer(referrer: String?) {
        this.referrer = referrer
    }

    fun setRequestId(requestId: String?) {
        this.requestId = requestId
    }

    fun setKeywords(keywords: String?) {
        this.keywords = keywords
    }

    /**
     * Test mode also turns SDK logging on or off, and it affects both the request and the extra
     * test scripts.
     */
    fun setTestMode(testMode: Boolean) {
        this.testMode = testMode
        AdLogger.setEnabled(testMode)
    }

    fun isTestMode(): Boolean = testMode

    fun setListener(listener: NativeAdClientListener?) {
        this.listener = listener
    }

    fun setMediaType(mediaType: String?) {
        this.mediaType = mediaType
    }

    /**
     * This writes to the same map as setBucketId and setAccessToken, so it can overwrite bucket_id
     * or access_token.
     */
    fun putParameter(parameter: String, value: String) {
        this.parameters[parameter] = value
    }

    /** The stream bucket the ad is asked for (request parameter `bucket_id`). */
    fun setBucketId(bucketId: String) {
        this.parameters["bucket_id"] = bucketId
    }

    /** The signed-in user's token (request parameter `access_token`); cleared when signed out. */
    fun setAccessToken(accessToken: String) {
        this.parameters["access_token"] = accessToken
    }

    fun clearAccessToken() {
        this.parameters.remove("access_token")
    }

    /** The request queue sends each request once; a client asks for no retry (the only mode). */
    fun setRetryEnabled(retryEnabled: Boolean) {
        check(!retryEnabled) { "retry is not supported" }
    }

    fun clearReferrer() {
        this.referrer = null
    }

    /**
     * After reset, hasNextAd returns false and nextAd returns null until the next successful
     * response.
     */
    @Synchronized
    fun reset() {
        adIterator = null
        nativeAds?.clear()
        nativeAds = null
    }

    /**
     * Returns false when no response has set the iterator, or after reset.
     */
    fun hasNextAd(): Boolean = adIterator?.hasNext() ?: false

    companion object {
        /**
         * Both values go into every tracking request's headers, and the version is also sent with
         * the ad request.
         */
        private const val USER_AGENT_NAME = "YJAd-ANDROID"
        private const val AVSDK_VERSION_NAME = "9.4.1"
    }
}
