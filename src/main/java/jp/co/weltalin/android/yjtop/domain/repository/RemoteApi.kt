package jp.co.weltalin.android.yjtop.domain.repository

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.network.api.json.CrossUseOfferJson
import jp.co.weltalin.android.yjtop.network.api.json.LuigiJson
import jp.co.weltalin.android.yjtop.network.api.json.CameraSearchJson
import jp.co.weltalin.android.yjtop.network.api.json.LinkedContentsInfoJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowDetailJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowFeedJson
import jp.co.weltalin.android.yjtop.network.api.json.QuriosityJson
import jp.co.weltalin.android.yjtop.network.api.json.DiscoveryJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowListJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowRelatedEntitiesJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowStockJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowThemeRecommendJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowThemeSearchJson
import jp.co.weltalin.android.yjtop.network.api.json.PacificArticleDetailJson
import jp.co.weltalin.android.yjtop.network.api.json.PersonalContentsV4Json
import jp.co.weltalin.android.yjtop.network.api.json.TopicsDetailJson
import io.reactivex.Completable
import jp.co.weltalin.android.yjtop.network.api.json.BookmarkBulkResultJson
import jp.co.weltalin.android.yjtop.network.api.json.BookmarkBulkStatusJson
import jp.co.weltalin.android.yjtop.network.api.json.BookmarkCreateResultJson
import jp.co.weltalin.android.yjtop.network.api.json.BookmarkListJson
import jp.co.weltalin.android.yjtop.network.api.json.BookmarkRecoveryStatusJson
import jp.co.weltalin.android.yjtop.network.api.json.CalendarEventListJson
import jp.co.weltalin.android.yjtop.network.api.json.FlagJson
import jp.co.weltalin.android.yjtop.network.api.json.HomeNoticeJson
import jp.co.weltalin.android.yjtop.network.api.json.LocalEmgJson
import jp.co.weltalin.android.yjtop.network.api.json.PromotionsJson
import jp.co.weltalin.android.yjtop.network.api.json.PushListJson
import jp.co.weltalin.android.yjtop.network.api.json.FinanceJson
import jp.co.weltalin.android.yjtop.network.api.json.HoroscopesJson
import jp.co.weltalin.android.yjtop.network.api.json.LaundryIndexJson
import jp.co.weltalin.android.yjtop.network.api.json.NotificationTroubleInfoJson
import jp.co.weltalin.android.yjtop.network.api.json.WeatherForecastJson
import jp.co.weltalin.android.yjtop.network.api.json.TrendPersonListJson
import jp.co.weltalin.android.yjtop.network.api.json.WeatherJson
import jp.co.weltalin.android.yjtop.network.api.request.RequestParams
import jp.co.weltalin.android.yjtop.network.api.json.ComicJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowCheckStatusJson
import jp.co.weltalin.android.yjtop.network.api.json.FollowStatusJson
import jp.co.weltalin.android.yjtop.network.api.json.OnlineApplicationFaqListJson
import jp.co.weltalin.android.yjtop.network.api.json.OnlineApplicationReferenceJson
import jp.co.weltalin.android.yjtop.network.api.exception.IllegalFollowChangeException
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
import jp.co.weltalin.android.yjtop.network.api.json.SearchUnitLinkJson
import jp.co.weltalin.android.yjtop.network.api.json.SearchSuggestJson
import jp.co.weltalin.android.yjtop.network.api.json.StreamTabsJson
import jp.co.weltalin.android.yjtop.network.api.json.TrendSearchWordInfoJson
import jp.co.weltalin.android.yjtop.network.api.json.TrendSearchWordRankingJson
import jp.co.weltalin.android.yjtop.network.api.json.TrendRankingJson
import jp.co.weltalin.android.yjtop.network.api.json.coupon.ArticlesJson
import jp.co.weltalin.android.yjtop.network.api.json.coupon.BrandsJson
import jp.co.weltalin.android.yjtop.network.api.json.coupon.CouponsJson
import jp.co.weltalin.android.yjtop.network.api.json.coupon.PickupJson
import jp.co.weltalin.android.yjtop.network.api.json.coupon.SlotCountJson
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityQuery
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

    class HttpException(val code: Int, message: String, val errorBody: String? = null) : IOException("HTTP $code $message")

    /** The push notification token of this device. */
    fun getPushToken(): Single<PushTokenJson> = get("v1/push/token", PushTokenJson::class.java)

    /** The trend search word ranking, with the announces and the live trend word. */
    fun getTrendSearchWordRanking(): Single<TrendSearchWordRankingJson> =
        get("v1/trend/searchWordRanking", TrendSearchWordRankingJson::class.java)

    /** How many point activity slots (the day's reading missions) the logged-in user has filled. */
    fun getSlotCount(): Single<SlotCountJson> = get("v1/coupon/slotCount", SlotCountJson::class.java)

    /** The premium offer (title, icon) of the logged-in user. */
    internal fun getLypPremium(): Single<jp.co.weltalin.android.yjtop.network.api.json.LYPPremiumJson> =
        get("v1/lyp/premium", jp.co.weltalin.android.yjtop.network.api.json.LYPPremiumJson::class.java)

    /** One page (from 1) of the coupon tab's coupons. */
    fun getCoupons(page: Int): Single<CouponsJson> = get("v1/coupon/coupons", CouponsJson::class.java, "page" to page)

    fun getCouponBrands(isTablet: Boolean): Single<BrandsJson> = get("v1/coupon/brands", BrandsJson::class.java, DEVICE to device(isTablet))

    fun getCouponPickup(): Single<PickupJson> = get("v1/coupon/pickup", PickupJson::class.java)

    fun getCouponArticles(): Single<ArticlesJson> = get("v1/coupon/articles", ArticlesJson::class.java)

    /** The all tab's trend ranking cards for the experiment bucket [bucketId]. */
    fun getTrendRanking(isTablet: Boolean, bucketId: String): Single<TrendRankingJson> =
        get("v1/trend/ranking", TrendRankingJson::class.java, DEVICE to device(isTablet), "bucket" to bucketId)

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

    /** The unit link words of the article [contentId] (or of a browser page, [isFromBrowser]). */
    fun getSearchUnitLink(contentId: String, isFromBrowser: Boolean): Single<SearchUnitLinkJson> =
        get("v1/search/unitLink", SearchUnitLinkJson::class.java, "contentId" to contentId, "browser" to flag(isFromBrowser))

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

    /** The follow themes related to the article at [articleUrl], for the logged-in user (path ours). */
    fun getLoginThemeArticleRelated(articleUrl: String): Single<ThemeArticleRelatedJson> =
        get("v1/follow/theme/related/login", ThemeArticleRelatedJson::class.java, "url" to articleUrl)

    /** The follow themes of the article at [articleUrl] itself. */
    fun getThemeArticleByUrl(articleUrl: String): Single<ThemeArticleRelatedJson> =
        get("v1/follow/theme/article", ThemeArticleRelatedJson::class.java, "url" to articleUrl)

    /** A theme's follower count. */
    /** The state of an online application by its temporary reference number. */
    fun getOnlineApplicationReference(number: String): Single<OnlineApplicationReferenceJson> =
        get("v1/onlineapp/reference", OnlineApplicationReferenceJson::class.java, "number" to number)

    /** Sends the application's signature with the certificate it was made with. */
    fun postOnlineApplicationSignature(number: String, signature: String, certificate: String): Completable =
        complete("v1/onlineapp/signature", "POST", form(mapOf("number" to number, "signature" to signature, "certificate" to certificate)))

    fun getOnlineApplicationFaqList(): Single<OnlineApplicationFaqListJson> =
        get("v1/onlineapp/faq", OnlineApplicationFaqListJson::class.java)

    /** Follows the entity [entityId] (the browser's [userAgent]); its follower count comes back. */
    fun follow(entityId: String, userAgent: String): Single<FollowStatusJson> =
        Single.fromCallable { objectMapper.readValue(followRequest(entityId, userAgent, "PUT"), FollowStatusJson::class.java) }

    fun removeFollow(entityId: String, userAgent: String): Completable =
        Completable.fromAction { followRequest(entityId, userAgent, "DELETE") }

    /** A 409 answer is a follow change the server refuses (the follow limit): [IllegalFollowChangeException]. */
    private fun followRequest(entityId: String, userAgent: String, method: String): String = try {
        body(Request.Builder().url(url("v1/follow/entity")).header("User-Agent", userAgent).method(method, form(mapOf("entityId" to entityId))).build())
    } catch (e: HttpException) {
        throw if (e.code == 409) IllegalFollowChangeException(e.message.orEmpty()) else e
    }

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

    /** The emergency information for the user's region and, with a location, for where the device is. */
    fun getLocalEmgSet(regionCode: String, latitude: String?, longitude: String?): Single<LocalEmgJson> =
        get("v1/localemg", LocalEmgJson::class.java, "region" to regionCode, "lat" to latitude, "lon" to longitude)

    fun getLocalEmgSetByRegion(regionCode: String): Single<LocalEmgJson> =
        get("v1/localemg", LocalEmgJson::class.java, "region" to regionCode)

    /** The device control flags (emergency, promotions, skeleton tabs). */
    fun getFlag(isTablet: Boolean): Single<FlagJson> = get("v1/flag", FlagJson::class.java, DEVICE to device(isTablet))

    fun getPromotions(jis: String?, isTablet: Boolean): Single<PromotionsJson> =
        get("v1/promotions", PromotionsJson::class.java, "jis" to jis, DEVICE to device(isTablet))

    /** The weather of the area [localJis] (the user's registered area when null). */
    fun getWeather(localJis: String?, isTablet: Boolean): Single<WeatherJson> =
        get("v1/weather", WeatherJson::class.java, "jis" to localJis, DEVICE to device(isTablet))

    fun getTrendPersonList(maxResults: Int, category: String, grantFrom: String): Single<TrendPersonListJson> =
        get("v1/trend/person", TrendPersonListJson::class.java, "results" to maxResults, "category" to category, "from" to grantFrom)

    /** [count] bookmarks of the folder [folderId] from [offset]. */
    fun getBookmarkList(folderId: Long, count: Int, offset: Int, isTablet: Boolean): Single<BookmarkListJson> =
        get("v1/bookmark/list", BookmarkListJson::class.java, "folder" to folderId, "count" to count, "offset" to offset, DEVICE to device(isTablet))

    fun getRootBookmarks(isTablet: Boolean): Single<BookmarkListJson> =
        get("v1/bookmark/list", BookmarkListJson::class.java, "folder" to 0, DEVICE to device(isTablet))

    fun addBookmark(title: String, url: String, isFolder: Boolean, folderId: Long, isTablet: Boolean): Single<BookmarkCreateResultJson> =
        send(
            "v1/bookmark", BookmarkCreateResultJson::class.java,
            form(mapOf("title" to title, "url" to url, "folder" to flag(isFolder), "folderId" to folderId.toString(), DEVICE to device(isTablet)))
        )

    /** Changes the given fields of a bookmark; a null field is left as it is. */
    fun updateBookmark(keepId: Long, isFolder: Boolean, title: String?, url: String?, folderId: Long?, isTablet: Boolean): Completable =
        complete(
            "v1/bookmark", "PUT",
            form(
                listOfNotNull(
                    "keepId" to keepId.toString(), "folder" to flag(isFolder), DEVICE to device(isTablet),
                    title?.let { "title" to it }, url?.let { "url" to it }, folderId?.let { "folderId" to it.toString() }
                ).toMap()
            )
        )

    fun deleteBookmark(keepId: Long, isFolder: Boolean, isTablet: Boolean): Completable =
        complete("v1/bookmark", "DELETE", form(mapOf("keepId" to keepId.toString(), "folder" to flag(isFolder), DEVICE to device(isTablet))))

    /** Saves many bookmarks at once ([bulk]: a JSON list); the server works on them under the answered bulk id. */
    fun postBookmarkBulk(bulk: String, screenSize: String): Single<BookmarkBulkResultJson> =
        send("v1/bookmark/bulk", BookmarkBulkResultJson::class.java, form(mapOf("bulk" to bulk, DEVICE to screenSize)))

    fun getBookmarkBulkStatus(bulkId: String, screenSize: String): Single<BookmarkBulkStatusJson> =
        get("v1/bookmark/bulk/status", BookmarkBulkStatusJson::class.java, "bulkId" to bulkId, DEVICE to screenSize)

    /** The account's most recently added bookmark (a list of at most one). */
    fun getLatestBookmark(screenSize: String): Single<BookmarkListJson> =
        get("v1/bookmark/latest", BookmarkListJson::class.java, DEVICE to screenSize)

    /** How far the recovery of the bookmark database this device ([bcookie]) uploaded has come. */
    fun getBookmarkRecoveryStatus(bcookie: String): Single<BookmarkRecoveryStatusJson> =
        get("v1/bookmark/recovery/status", BookmarkRecoveryStatusJson::class.java, "bcookie" to bcookie)

    /** Uploads the device's bookmark database for recovery ([body]: the bcookie and the file). */
    fun postBookmarkRecoveryData(body: RequestBody): Completable = complete("v1/bookmark/recovery", "POST", body)

    /** Moves a bookmark in front of the bookmark [nextKeepId]. */
    fun moveBookmark(keepId: Long, isFolder: Boolean, nextKeepId: Long, nextIsFolder: Boolean, isTablet: Boolean): Completable =
        complete(
            "v1/bookmark/move", "POST",
            form(
                mapOf(
                    "keepId" to keepId.toString(), "folder" to flag(isFolder), "nextKeepId" to nextKeepId.toString(),
                    "nextFolder" to flag(nextIsFolder), DEVICE to device(isTablet)
                )
            )
        )

    /** The push notification history. */
    fun getPushList(pushListQuery: RequestParams): Single<PushListJson> =
        get("v1/push/list", PushListJson::class.java, *pushListQuery.toMap().toList().toTypedArray())

    /** The push notification history of the signed-in user. */
    fun getPushListByQuery(pushListQuery: RequestParams): Single<PushListJson> =
        get("v1/push/list/login", PushListJson::class.java, *pushListQuery.toMap().toList().toTypedArray())

    /** The notice the notification list shows while push delivery has trouble (empty text: none). */
    fun getNotificationTroubleInfo(): Single<NotificationTroubleInfoJson> =
        get("v1/push/troubleInfo", NotificationTroubleInfoJson::class.java)

    /** The hourly forecast of the area [jis] (the notification list's weather). */
    fun getWeatherForecast(jis: String): Single<WeatherForecastJson> =
        get("v1/weather/forecast", WeatherForecastJson::class.java, "jis" to jis)

    /** Today's horoscopes of the twelve signs. */
    fun getHoroscopes(): Single<HoroscopesJson> = get("v1/fortune/horoscopes", HoroscopesJson::class.java)

    /** The laundry index of the area [jis]. */
    fun getLaundryIndex(jis: String): Single<LaundryIndexJson> =
        get("v1/weather/laundryIndex", LaundryIndexJson::class.java, "jis" to jis)

    /** The Nikkei average and the NY Dow. */
    fun getFinance(): Single<FinanceJson> = get("v1/finance", FinanceJson::class.java)

    /** The home notices, for where the device is when a location is given. */
    fun getHomeNotice(pushListQuery: RequestParams, latitude: String?, longitude: String?): Single<HomeNoticeJson> =
        get("v1/home/notice", HomeNoticeJson::class.java, *(pushListQuery.toMap().toList() + listOf("lat" to latitude, "lon" to longitude)).toTypedArray())

    fun getHomeNoticeList(pushListQuery: RequestParams): Single<HomeNoticeJson> =
        get("v1/home/notice", HomeNoticeJson::class.java, *pushListQuery.toMap().toList().toTypedArray())

    /** The user's calendar events between two dates (yyyyMMdd); [updatedTime] asks only for changes since then. */
    fun getCalendarEvents(startDate: String, endDate: String, updatedTime: Long?): Single<CalendarEventListJson> =
        get("v1/calendar/events", CalendarEventListJson::class.java, "start" to startDate, "end" to endDate, "updated" to updatedTime)

    /** Whether the user let the app read the calendar (any 2xx answer is yes, 404 no). */
    fun getAuthCalendarRegistration(): Single<Boolean> = Single.fromCallable {
        client.newCall(Request.Builder().url(url("v1/calendar/auth")).build()).execute().use { response ->
            when {
                response.isSuccessful -> true
                response.code == HTTP_NOT_FOUND -> false
                else -> throw HttpException(response.code, response.message)
            }
        }
    }

    /** Saves which stream tabs the user shows, in order. */
    fun updateStreamTabs(isTablet: Boolean, tabIdList: List<String>): Completable =
        complete("v1/stream/tabs", "PUT", json(mapOf(DEVICE to device(isTablet), "tabIds" to tabIdList)))

    /** Follows the follow-stock entity [entityId]. */
    fun putFollowStockFollowStatus(entityId: String): Completable =
        complete("v1/follow/stock/entity", "PUT", form(mapOf("entityId" to entityId)))

    fun deleteFollowStockFollowStatus(entityId: String): Completable =
        complete("v1/follow/stock/entity", "DELETE", form(mapOf("entityId" to entityId)))

    /** Sends the finance content-provider log body (JSON). */
    fun sendFinanceCpLog(body: String): Completable = complete("v1/finance/cplog", "POST", body.toRequestBody(JSON))

    /** The skeleton page at [url] for this app version (HTML). */
    fun getWebSkeletonContents(url: String, appVersion: String, isTablet: Boolean): Single<String> =
        Single.fromCallable { body(Request.Builder().url(pageUrl(url, "appver" to appVersion, DEVICE to device(isTablet))).build()) }

    /** The local tool page at [url] for the area [jis] (HTML). */
    fun getLocalToolContents(url: String, jis: String, isTablet: Boolean): Single<String> =
        Single.fromCallable { body(Request.Builder().url(pageUrl(url, "jis" to jis, DEVICE to device(isTablet))).build()) }

    /** The prefecture's skeleton page: its address and its HTML. */
    fun getPrefectureSkeleton(prefectureCode: String, appVersion: String, isTablet: Boolean): Single<Pair<String, String>> =
        Single.fromCallable {
            val pageUrl = url("v1/skeleton/prefecture", "pref" to prefectureCode, "appver" to appVersion, DEVICE to device(isTablet))
            pageUrl.toString() to body(Request.Builder().url(pageUrl).build())
        }

    /** The same page as [getPrefectureSkeleton]. */
    fun getPrefectureSkeletonContents(prefectureCode: String, appVersion: String, isTablet: Boolean): Single<Pair<*, *>> =
        getPrefectureSkeleton(prefectureCode, appVersion, isTablet).map { it }

    /** The discovery labels of the home tools for the area [localJis]. */
    fun getDiscovery(localJis: String, isTablet: Boolean): Single<DiscoveryJson> =
        get("v1/discovery", DiscoveryJson::class.java, "jis" to localJis, DEVICE to device(isTablet))

    /**
     * The user's home tools and skin. The carrier flags pick the carrier's tools; the location (both
     * or neither) localises them; [theme], [density] and [skinBalloon] pick the skin images.
     */
    fun getPersonalContents(
        isYmobileUser: Boolean, isSoftBankUser: Boolean, latitude: String?, longitude: String?, isTablet: Boolean,
        theme: String, density: Float, skinBalloon: Int
    ): Single<PersonalContentsV4Json> = get(
        "v4/personal/contents", PersonalContentsV4Json::class.java, "ymobile" to flag(isYmobileUser),
        "softbank" to flag(isSoftBankUser), "lat" to latitude, "lon" to longitude, DEVICE to device(isTablet), "theme" to theme,
        "density" to density, "skinballoon" to skinBalloon
    )

    /** The same without a location. */
    fun getPersonalContentsByCarrier(
        isYmobileUser: Boolean, isSoftBankUser: Boolean, isTablet: Boolean, theme: String, density: Float, skinBalloon: Int
    ): Single<PersonalContentsV4Json> =
        getPersonalContents(isYmobileUser, isSoftBankUser, null, null, isTablet, theme, density, skinBalloon)

    /** All the tools the tool list offers (the same answer, without the skin). */
    fun getToolList(isYmobileUser: Boolean, isSoftBankUser: Boolean, isTablet: Boolean): Single<PersonalContentsV4Json> =
        get(
            "v4/personal/tools", PersonalContentsV4Json::class.java, "ymobile" to flag(isYmobileUser),
            "softbank" to flag(isSoftBankUser), DEVICE to device(isTablet)
        )

    fun getToolListByCarrier(isYmobileUser: Boolean, isSoftBankUser: Boolean, isTablet: Boolean): Single<PersonalContentsV4Json> =
        getToolList(isYmobileUser, isSoftBankUser, isTablet)

    /** A news article by its content id; [bucketId] is the experiment bucket. */
    fun getPacificArticle(contentId: String, isTablet: Boolean, bucketId: String?): Single<PacificArticleDetailJson> =
        get("v1/pacific/article", PacificArticleDetailJson::class.java, "id" to contentId, DEVICE to device(isTablet), "bucket" to bucketId)

    fun getPacificArticleDetail(contentId: String, isTablet: Boolean, bucketId: String?): Single<PacificArticleDetailJson> =
        get("v1/pacific/article/detail", PacificArticleDetailJson::class.java, "id" to contentId, DEVICE to device(isTablet), "bucket" to bucketId)

    /** The articles of a topic. */
    fun getPacificTopicsDetail(topicsId: String, isTablet: Boolean, bucketId: String?): Single<TopicsDetailJson> =
        get("v1/pacific/topics", TopicsDetailJson::class.java, "id" to topicsId, DEVICE to device(isTablet), "bucket" to bucketId)

    /** The follow module; [lvt] is the time the user last saw it (seconds). */
    fun getFollowStock(bcookie: String?, lvt: Long): Single<FollowStockJson> =
        get("v1/follow/stock", FollowStockJson::class.java, "bcookie" to bcookie, "lvt" to lvt)

    /** The local Q&A agendas of the area [jis]. */
    fun getLuigi(jis: String): Single<LuigiJson> = get("v1/luigi", LuigiJson::class.java, "jis" to jis)

    /** The cross-use offers for [positions] (comma separated), for the browser cookie [bcookie]. */
    fun getCrossUseOffer(bcookie: String?, positions: String): Single<CrossUseOfferJson> =
        get("v1/crossUse/offer", CrossUseOfferJson::class.java, "bcookie" to bcookie, "positions" to positions)

    /** The cross-use offers for [positions] of the signed-in user. */
    fun getLoginCrossUseOffer(positions: String): Single<CrossUseOfferJson> =
        get("v1/crossUse/offer/login", CrossUseOfferJson::class.java, "positions" to positions)

    /** The cross-use offers for [positions] that the LINE app shows. */
    fun getLineAppCrossUseOffer(positions: String): Single<CrossUseOfferJson> =
        get("v1/crossUse/offer/line", CrossUseOfferJson::class.java, "positions" to positions)

    /** The follow module's news since [lvt]. */
    fun getFollowStockSince(bcookie: String?, lvt: Long): Single<FollowStockJson> =
        get("v1/follow/stock/since", FollowStockJson::class.java, "bcookie" to bcookie, "lvt" to lvt)

    /** The follow entities related to the article [contentId]. */
    fun getFollowRelatedEntities(contentId: String, bucketId: String?): Single<FollowRelatedEntitiesJson> =
        get("v1/follow/related", FollowRelatedEntitiesJson::class.java, "contentId" to contentId, "bucket" to bucketId)

    /** A page of the themes the user follows. */
    fun getFollowThemeListPage(page: Int, perPage: Int): Single<FollowListJson> =
        get("v1/follow/themes", FollowListJson::class.java, "page" to page, "results" to perPage)

    fun getFollowThemes(page: Int): Single<FollowListJson> = get("v1/follow/themes", FollowListJson::class.java, "page" to page)

    /** A page of the themes matching [query]. */
    fun searchFollowThemes(query: String, page: Int): Single<FollowThemeSearchJson> =
        get("v1/follow/themes/search", FollowThemeSearchJson::class.java, "query" to query, "page" to page)

    fun getFollowThemeList(query: String, page: Int): Single<FollowThemeSearchJson> = searchFollowThemes(query, page)

    /** A page of the themes recommended to the user. */
    fun getRecommendedFollowThemes(page: Int, userAgent: String): Single<FollowThemeRecommendJson> =
        send("v1/follow/themes/recommend", FollowThemeRecommendJson::class.java, userAgent, "page" to page)

    /** A page of the recommended stream for the browser cookie [bcookie]. */
    fun getQuriosityByCookie(bcookie: String?, query: QuriosityQuery): Single<QuriosityJson> =
        get("v1/quriosity", QuriosityJson::class.java, *(query.toMap().toList() + ("bcookie" to bcookie)).toTypedArray())

    /** The same page, asked by the query alone (the local tab and the extension tabs). */
    fun getQuriosityByQuery(bcookie: String?, query: QuriosityQuery): Single<QuriosityJson> =
        get("v1/quriosity/query", QuriosityJson::class.java, *(query.toMap().toList() + ("bcookie" to bcookie)).toTypedArray())

    /** A page of a theme's contents with the theme itself. */
    fun getFollowThemeDetail(themeId: String, page: Int, userAgent: String): Single<FollowDetailJson> =
        send("v1/follow/theme/detail", FollowDetailJson::class.java, userAgent, "id" to themeId, "page" to page)

    /** The same page as the browser of [userAgent] shows it (its own layout of the contents). */
    fun getFollowThemeDetailByAgent(themeId: String, page: Int, userAgent: String): Single<FollowDetailJson> =
        send("v1/follow/theme/detail/browser", FollowDetailJson::class.java, userAgent, "id" to themeId, "page" to page)

    /** A page of the follow feed for the area [locationCode]. */
    fun getFollowFeed(ua: String, locationCode: String, page: Int): Single<FollowFeedJson> =
        send("v1/follow/feed", FollowFeedJson::class.java, ua, "location" to locationCode, "page" to page)

    /** A page of the local follow feed (the themes of the area [locationCode]). */
    fun getFollowFeedForLocation(ua: String, locationCode: String, page: Int): Single<FollowFeedJson> =
        send("v1/follow/feed/local", FollowFeedJson::class.java, ua, "location" to locationCode, "page" to page)

    /** The articles and app links related to the article (or video, [isVideo]) [contentId] of [serviceId]. */
    fun getLinkedContents(serviceId: String, contentId: String, isVideo: Boolean, isTablet: Boolean): Single<LinkedContentsInfoJson> =
        get(
            "v1/linked", LinkedContentsInfoJson::class.java, "serviceId" to serviceId, "contentId" to contentId,
            "video" to flag(isVideo), DEVICE to device(isTablet)
        )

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

    private fun complete(path: String, method: String, requestBody: RequestBody): Completable =
        Completable.fromAction { body(Request.Builder().url(url(path)).method(method, requestBody).build()) }

    private fun pageUrl(pageUrl: String, vararg query: Pair<String, String>): HttpUrl =
        pageUrl.toHttpUrl().newBuilder().apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }.build()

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
            if (!response.isSuccessful) throw HttpException(response.code, response.message, response.body?.string())
            response.body?.string().orEmpty()
        }

    companion object {
        const val API_URL_PROPERTY = "yjtop.apiUrl"
        private const val DEVICE = "device"
        private const val HTTP_NOT_FOUND = 404
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private const val DEFAULT_API_URL = "https://api.example"
    }
}
