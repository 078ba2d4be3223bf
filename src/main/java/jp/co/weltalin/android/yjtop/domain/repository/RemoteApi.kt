package jp.co.weltalin.android.yjtop.domain.repository

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.network.api.json.CameraSearchJson
import jp.co.weltalin.android.yjtop.network.api.json.ComicJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowCheckStatusJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowStatusJson
import jp.co.weltalin.android.yjtop.network.api.json.LocalTopLink2ndJson
import jp.co.weltalin.android.yjtop.network.api.json.ThemeArticleRelatedJson
import jp.co.weltalin.android.yjtop.network.api.json.TopLink1stJson
import jp.co.weltalin.android.yjtop.network.api.json.TopLink2ndJson
import jp.co.weltalin.android.yjtop.network.api.json.TopicsHeadLineJson
import jp.co.weltalin.android.yjtop.network.api.json.UpdateVersionInfoJson
import jp.co.weltalin.android.yjtop.network.api.json.CameraSearchStatusJson
import jp.co.weltalin.android.yjtop.network.api.json.GovernmentCodeJson
import jp.co.weltalin.android.yjtop.network.api.json.LifetoolFavoriteResultJson
import jp.co.weltalin.android.yjtop.network.api.json.LocationsJson
import jp.co.weltalin.android.yjtop.network.api.json.NewArrivalsMailCountJson
import jp.co.weltalin.android.yjtop.network.api.json.NoticeJson
import jp.co.weltalin.android.yjtop.network.api.json.PersonalPushTypesJson
import jp.co.weltalin.android.yjtop.network.api.json.PickupRankingJson
import jp.co.weltalin.android.yjtop.network.api.json.ReverseGeocoderJson
import jp.co.weltalin.android.yjtop.network.api.json.ReviewJson
import jp.co.weltalin.android.yjtop.network.api.json.YmobileJson
import jp.co.weltalin.android.yjtop.network.api.consts.UpdateLocationsBody
import jp.co.weltalin.android.yjtop.network.api.json.PersonalPushOptinJson
import jp.co.weltalin.android.yjtop.network.api.json.PublicContentsJson
import jp.co.weltalin.android.yjtop.network.api.json.PushOptinJson
import jp.co.weltalin.android.yjtop.network.api.json.PushTokenJson
import jp.co.weltalin.android.yjtop.network.api.json.RelatedSearchWordJson
import jp.co.weltalin.android.yjtop.network.api.json.SearchSuggestJson
import jp.co.weltalin.android.yjtop.network.api.json.StreamTabsJson
import jp.co.weltalin.android.yjtop.network.api.json.TrendSearchWordInfoJson
import jp.co.weltalin.android.yjtop.network.api.json.TrendSearchWordRankingJson
import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * The app's API client: builds each request against [baseUrl] and reads the JSON answer into the
 * network/api/json classes (Jackson). A status other than 2xx is an [HttpException]. Calls run when
 * the returned Single is subscribed to. Calls that depend on the device send `device=tablet` or
 * `device=smartphone`.
 */
class RemoteApi(
    private val baseUrl: HttpUrl,
    private val client: OkHttpClient = OkHttpClient(),
    private val objectMapper: ObjectMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
) {

    /** Makes the client; the base address is the system property `yjtop.apiUrl` unless given. */
    open class Factory(private val baseUrl: String = System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL)) {
        open fun create(): RemoteApi = RemoteApi(baseUrl.toHttpUrl())
    }

    class HttpException(val code: Int, message: String) : IOException("HTTP $code $message")

    /** The push notification token of this device. */
    fun getPushToken(): Single<PushTokenJson> = get("v1/push/token", PushTokenJson::class.java)

    /** The trend search word ranking, with the announces and the live trend word. */
    fun getTrendSearchWordRanking(): Single<TrendSearchWordRankingJson> =
        get("v1/trend/searchWordRanking", TrendSearchWordRankingJson::class.java)

    /** The page at [url] as text (the address is the caller's, not the API host). */
    fun getWebContents(url: String): Single<String> = Single.fromCallable { body(Request.Builder().url(url).build()) }

    /** The contents every user gets of one [type] (e.g. "pickup"). */
    fun getPublicContents(type: String, isTablet: Boolean): Single<PublicContentsJson> =
        get("v1/public/contents", PublicContentsJson::class.java, "type" to type, DEVICE to device(isTablet))

    fun getStreamTabs(isTablet: Boolean): Single<StreamTabsJson> =
        get("v1/stream/tabs", StreamTabsJson::class.java, DEVICE to device(isTablet))

    /** Search suggestions for [query]; [gender] and [yearOfBirth] personalise them. */
    fun getSearchSuggest(query: String, ki: String, gender: Int, yearOfBirth: String): Single<SearchSuggestJson> =
        get("v1/search/suggest", SearchSuggestJson::class.java, "query" to query, "ki" to ki, "gender" to gender, "birth" to yearOfBirth)

    fun getRelatedSearchWords(query: String): Single<RelatedSearchWordJson> =
        get("v1/search/related", RelatedSearchWordJson::class.java, "query" to query)

    fun getTrendSearchWordInfo(query: String): Single<TrendSearchWordInfoJson> =
        get("v1/trend/searchWordInfo", TrendSearchWordInfoJson::class.java, "query" to query)

    /** Searches by a JPEG picture; [permittedVersion] is the terms version the user accepted. */
    fun searchByCameraImage(byteArray: ByteArray, permittedVersion: Int): Single<CameraSearchJson> =
        send("v1/camera/search", CameraSearchJson::class.java, image(byteArray, "permittedVersion" to permittedVersion))

    /** Searches again for one object of a former answer, by its box in the picture. */
    fun getCameraSearchByDetection(
        byteArray: ByteArray, sourceType: String, label: String, permittedVersion: Int,
        xmin: Int, xmax: Int, ymin: Int, ymax: Int
    ): Single<CameraSearchJson> = send(
        "v1/camera/search", CameraSearchJson::class.java,
        image(
            byteArray, "permittedVersion" to permittedVersion, "sourceType" to sourceType, "label" to label,
            "xmin" to xmin, "xmax" to xmax, "ymin" to ymin, "ymax" to ymax
        )
    )

    /** Saves the push categories of [field] for the device [did]; [signature] signs the device's token. */
    fun getPushOptin(did: String, signature: String, crumb: String, field: RequestBuilder, isTablet: Boolean): Single<PushOptinJson> =
        send(
            "v1/push/optin", PushOptinJson::class.java,
            form(field.build() + mapOf("did" to did, "signature" to signature, "crumb" to crumb, DEVICE to device(isTablet)))
        )

    fun postPersonalPushOptin(request: Map<String, String>): Single<PersonalPushOptinJson> =
        send("v1/push/personal/optin", PersonalPushOptinJson::class.java, form(request))

    /** The personal push types the user may opt in to; [rand] keeps the answer from being cached. */
    fun getPersonalPushTypes(rand: Int, isTablet: Boolean, isYmobile: Boolean): Single<PersonalPushTypesJson> =
        get("v1/push/personal/types", PersonalPushTypesJson::class.java, "rand" to rand, DEVICE to device(isTablet), "ymobile" to flag(isYmobile))

    /** When and how often to ask for a store review. */
    fun getReview(isTablet: Boolean): Single<ReviewJson> = get("v1/review", ReviewJson::class.java, DEVICE to device(isTablet))

    fun getNoticeList(isTablet: Boolean): Single<NoticeJson> = get("v1/notice", NoticeJson::class.java, DEVICE to device(isTablet))

    fun getNewArrivalsMailCount(): Single<NewArrivalsMailCountJson> = get("v1/mail/newArrivals", NewArrivalsMailCountJson::class.java)

    fun getCameraSearchStatus(): Single<CameraSearchStatusJson> = get("v1/camera/status", CameraSearchStatusJson::class.java)

    /** Adds the tools [idStr] (comma separated ids) to the user's favorite tools. */
    fun addLifetoolFavorite(idStr: String, isTablet: Boolean): Single<LifetoolFavoriteResultJson> =
        send("v1/lifetool/favorite", LifetoolFavoriteResultJson::class.java, form(mapOf("id" to idStr, DEVICE to device(isTablet))))

    /** The areas under the government code [govCode] ("" for the prefectures). */
    fun getAddressList(govCode: String, isTablet: Boolean): Single<GovernmentCodeJson> =
        get("v1/address/list", GovernmentCodeJson::class.java, "code" to govCode, DEVICE to device(isTablet))

    fun getAddressByLocation(latitude: String, longitude: String, isTablet: Boolean): Single<ReverseGeocoderJson> =
        get("v1/address/reverse", ReverseGeocoderJson::class.java, "lat" to latitude, "lon" to longitude, DEVICE to device(isTablet))

    fun getPickupRanking(): Single<PickupRankingJson> = get("v1/search/pickupRanking", PickupRankingJson::class.java)

    /** Whether the line of the device [model] on the operator [opName] is a Y!mobile one. */
    fun getYmobileInfo(model: String, opName: String): Single<YmobileJson> =
        get("v1/ymobile/info", YmobileJson::class.java, "model" to model, "opname" to opName)

    /** The same as [getYmobileInfo] for the signed-in user's contract. */
    fun getYmobileStatus(model: String, opName: String): Single<YmobileJson> =
        get("v1/ymobile/status", YmobileJson::class.java, "model" to model, "opname" to opName)

    /** The user's registered locations; [localJis] is the current area, if known. */
    fun getLocations(localJis: String?): Single<LocationsJson> = get("v1/locations", LocationsJson::class.java, "jis" to localJis)

    /** The locations as the local tab shows them. */
    fun getLocationsForLocal(localJis: String?): Single<LocationsJson> =
        get("v1/locations/local", LocationsJson::class.java, "jis" to localJis)

    /** Replaces the user's registered locations and answers the saved list. */
    fun updateLocations(body: UpdateLocationsBody): Single<LocationsJson> =
        send("v1/locations", LocationsJson::class.java, json(body), "PUT")

    /** The first-level links of the home (news, emergencies) for the area [jis]. */
    fun getTopLink1stList(jis: String, isTablet: Boolean): Single<TopLink1stJson> =
        get("v1/toplink/first", TopLink1stJson::class.java, "jis" to jis, DEVICE to device(isTablet))

    /** The second-level links of every stream category. */
    fun getTopLink2ndList(isTablet: Boolean): Single<TopLink2ndJson> =
        get("v1/toplink/second", TopLink2ndJson::class.java, DEVICE to device(isTablet))

    /** The local tab's links of the area [jis]. */
    fun getTopLinks(jis: String): Single<LocalTopLink2ndJson> = get("v1/toplink/local", LocalTopLink2ndJson::class.java, "jis" to jis)

    fun getTopicsHeadLine(isTablet: Boolean): Single<TopicsHeadLineJson> =
        get("v1/topics/headline", TopicsHeadLineJson::class.java, DEVICE to device(isTablet))

    fun getUpdateVersionInfoList(): Single<UpdateVersionInfoJson> = get("v1/version", UpdateVersionInfoJson::class.java)

    /** The follow themes related to the article at [articleUrl]. */
    fun getThemeArticleRelated(articleUrl: String): Single<ThemeArticleRelatedJson> =
        get("v1/follow/theme/related", ThemeArticleRelatedJson::class.java, "url" to articleUrl)

    /** The follow themes of the article at [articleUrl] itself. */
    fun getThemeArticleByUrl(articleUrl: String): Single<ThemeArticleRelatedJson> =
        get("v1/follow/theme/article", ThemeArticleRelatedJson::class.java, "url" to articleUrl)

    /** A theme's follower count. */
    fun getThemeFollowStatus(themeId: String, userAgent: String): Single<FollowStatusJson> =
        send("v1/follow/theme/status", FollowStatusJson::class.java, userAgent, "id" to themeId)

    /** The same for a theme the user follows. */
    fun getThemeFollowStatusFlagged(themeId: String, userAgent: String): Single<FollowStatusJson> =
        send("v1/follow/theme/status/followed", FollowStatusJson::class.java, userAgent, "id" to themeId)

    /** Whether the user follows each entity: entity type to ids. */
    fun getFollowCheckStatus(entities: Map<String, List<String>>): Single<FollowCheckStatusJson> =
        send("v1/follow/check", FollowCheckStatusJson::class.java, json(mapOf("entity" to entities)))

    fun getComic(isTablet: Boolean, bucketId: String?): Single<ComicJson> =
        get("v1/comic", ComicJson::class.java, DEVICE to device(isTablet), "bucket" to bucketId)

    private fun <T> get(path: String, type: Class<T>, vararg query: Pair<String, Any?>): Single<T> =
        Single.fromCallable { objectMapper.readValue(body(Request.Builder().url(url(path, *query)).build()), type) }

    /** A GET sent with the browser's [userAgent] (the follow APIs answer per browser). */
    private fun <T> send(path: String, type: Class<T>, userAgent: String, vararg query: Pair<String, Any?>): Single<T> =
        Single.fromCallable {
            objectMapper.readValue(body(Request.Builder().url(url(path, *query)).header("User-Agent", userAgent).build()), type)
        }

    private fun <T> send(path: String, type: Class<T>, requestBody: RequestBody, method: String = "POST"): Single<T> =
        Single.fromCallable {
            objectMapper.readValue(body(Request.Builder().url(url(path)).method(method, requestBody).build()), type)
        }

    private fun url(path: String, vararg query: Pair<String, Any?>): HttpUrl =
        baseUrl.newBuilder().addPathSegments(path).apply {
            query.forEach { (name, value) -> if (value != null) addQueryParameter(name, value.toString()) }
        }.build()

    private fun form(fields: Map<String, String>): RequestBody =
        FormBody.Builder().apply { fields.forEach { (name, value) -> add(name, value) } }.build()

    private fun image(byteArray: ByteArray, vararg fields: Pair<String, Any>): RequestBody =
        MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            fields.forEach { (name, value) -> addFormDataPart(name, value.toString()) }
            addFormDataPart("image", "image.jpg", byteArray.toRequestBody("image/jpeg".toMediaType()))
        }.build()

    private fun json(body: Any): RequestBody = objectMapper.writeValueAsString(body).toRequestBody(JSON)

    private fun device(isTablet: Boolean) = if (isTablet) "tablet" else "smartphone"

    private fun flag(on: Boolean) = if (on) "1" else "0"

    private fun body(request: Request): String =
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw HttpException(response.code, response.message)
            response.body?.string().orEmpty()
        }

    companion object {
        const val API_URL_PROPERTY = "yjtop.apiUrl"
        private const val DEVICE = "device"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private const val DEFAULT_API_URL = "https://api.example"
    }
}
