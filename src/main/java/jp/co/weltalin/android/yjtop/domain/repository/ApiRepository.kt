/*
 * Declares the app's server calls, each returning an RxJava source that the caller subscribes to
 * for the answer: Single for one model or an error, Completable where only success or failure
 * matters, and Maybe for getLatestBookmark, whose answer may be absent. Errors reach the
 * subscriber's error path instead of being thrown from the call. Parameters such as isTablet,
 * bcookie, bucketId and jis come from the caller. Several calls share the same parameter list
 * under different names, so the signature alone does not tell them apart. Only
 * updateToolStatistics and getToolStatistics are suspend functions, and
 * getProtoDatastoreRepository is the only member that hands out a plain object.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import okhttp3.RequestBody
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityQuery
import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder
import jp.co.weltalin.android.yjtop.network.api.request.RequestParams
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.AddressList
import jp.co.weltalin.android.yjtop.domain.model.Bookmark
import jp.co.weltalin.android.yjtop.domain.model.BookmarkBulkId
import jp.co.weltalin.android.yjtop.domain.model.BookmarkBulkStatus
import jp.co.weltalin.android.yjtop.domain.model.BookmarkList
import jp.co.weltalin.android.yjtop.domain.model.BookmarkRecoveryApiStatus
import jp.co.weltalin.android.yjtop.domain.model.CalendarEventList
import jp.co.weltalin.android.yjtop.domain.model.CameraSearch
import jp.co.weltalin.android.yjtop.domain.model.CameraSearchStatus
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.domain.model.CrossUseOffer
import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.FinanceCpLog
import jp.co.weltalin.android.yjtop.domain.model.FollowCheckStatus
import jp.co.weltalin.android.yjtop.domain.model.FollowDetail
import jp.co.weltalin.android.yjtop.domain.model.FollowFeed
import jp.co.weltalin.android.yjtop.domain.model.FollowRelatedEntities
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus
import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeList
import jp.co.weltalin.android.yjtop.domain.model.Gender
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.LifetoolFavoriteResult
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents
import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.domain.model.NewArrivalsMailCount
import jp.co.weltalin.android.yjtop.domain.model.NoticeList
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.PacificTopicsDetail
import jp.co.weltalin.android.yjtop.domain.model.PersonalContents
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushOptin
import jp.co.weltalin.android.yjtop.domain.model.PersonalPushTypes
import jp.co.weltalin.android.yjtop.domain.model.PickupRanking
import jp.co.weltalin.android.yjtop.domain.model.Promotions
import jp.co.weltalin.android.yjtop.domain.model.PublicContents
import jp.co.weltalin.android.yjtop.domain.model.PushList
import jp.co.weltalin.android.yjtop.domain.model.Finance
import jp.co.weltalin.android.yjtop.domain.model.Horoscopes
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex
import jp.co.weltalin.android.yjtop.domain.model.NotificationTroubleInfo
import jp.co.weltalin.android.yjtop.domain.model.WeatherForecast
import jp.co.weltalin.android.yjtop.domain.model.PushOptin
import jp.co.weltalin.android.yjtop.domain.model.PushToken
import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.RelatedSearchWordList
import jp.co.weltalin.android.yjtop.domain.model.SearchUnitLinkItemList
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.model.Review
import jp.co.weltalin.android.yjtop.domain.model.SearchSuggestList
import jp.co.weltalin.android.yjtop.domain.model.SkeletonContents
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.domain.model.ToolListContents
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.TopLink1stList
import jp.co.weltalin.android.yjtop.domain.model.TopLink2ndList
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordInfo
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.coupon.Brands
import jp.co.weltalin.android.yjtop.domain.model.coupon.Coupons
import jp.co.weltalin.android.yjtop.domain.model.coupon.PickupBanner
import jp.co.weltalin.android.yjtop.domain.model.UpdateVersionInfo
import jp.co.weltalin.android.yjtop.domain.model.Weather
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import jp.co.weltalin.android.yjtop.domain.model.Ymobile
import jp.co.weltalin.android.yjtop.domain.model.flag.Flag
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgSet
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolStatistics
import jp.co.weltalin.android.yjtop.domain.push.PersonalPushOptinBody
import jp.co.weltalin.android.yjtop.infrastructure.datastore.ProtoDatastoreRepository
import jp.co.weltalin.android.yjtop.network.api.consts.UpdateLocationsBody

/**
 * The app's server calls, each answered with a domain model (RxJava), and the tool statistics
 * kept in the proto datastore. [NetworkComponentRepository] is the implementation.
 */
interface ApiRepository {

    /**
     * Takes no arguments, so everything the request needs has to come from the implementation's
     * own state.
     */
    fun getPushToken(): Single<PushToken>

    /**
     * isTablet is passed by many calls below; the caller decides the device form, and these
     * signatures do not.
     */
    fun getPickupContents(isTablet: Boolean): Single<PublicContents>

    /**
     * A Completable emits no value, so the caller learns only that the tab list was accepted or
     * failed, not the resulting tabs.
     */
    fun updateStreamTabs2(isTablet: Boolean, tabIdList: List<String>): Completable

    fun putFollowStockFollowStatus2(entityId: String): Completable

    /**
     * Has the same parameters as getFollowThemeDetailByAgent, so check the implementation before
     * swapping one for the other.
     */
    fun getFollowThemeDetail(
        themeId: String,
        page: Int,
        userAgent: String
    ): Single<FollowDetail>

    /**
     * getPersonalContentsByCarrier takes the same arguments except location, which is nullable
     * here, so this call can also be made without a location.
     */
    fun getPersonalContents(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        location: RestrictedLocation?,
        isTablet: Boolean,
        theme: String,
        density: Float,
        skinBalloon: Int
    ): Single<PersonalContents>

    /**
     * Has the same signature as getToolListByCarrier, so the name is the only difference a caller
     * sees.
     */
    fun getToolList(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        isTablet: Boolean
    ): Single<ToolListContents>

    /**
     * bcookie is nullable here, while the login and LINE app variants below take no bcookie at
     * all.
     */
    fun getCrossUseOffer(bcookie: String?, positions: String, hasLineApp: Boolean): Single<CrossUseOffer>

    fun getLoginCrossUseOffer(positions: String, hasLineApp: Boolean): Single<CrossUseOffer>

    fun getStreamTabs(isTablet: Boolean): Single<StreamTabs>

    /**
     * gender is a Gender model, but yearOfBirth is passed as a String, so any formatting is up to
     * the caller.
     */
    fun getSearchSuggest(
        query: String,
        ki: String,
        gender: Gender,
        yearOfBirth: String
    ): Single<SearchSuggestList>

    /**
     * bucketId is nullable, so callers that have no bucket can pass null.
     */
    fun getFollowRelatedEntities(
        contentId: String,
        bucketId: String?
    ): Single<FollowRelatedEntities>

    /**
     * Has the same parameters as getLoginCrossUseOffer, so the name is the only difference.
     */
    fun getLineAppCrossUseOffer(positions: String, hasLineApp: Boolean): Single<CrossUseOffer>

    fun getAddressList(govCode: String, isTablet: Boolean): Single<AddressList>

    fun deleteFollowStockFollowStatus2(entityId: String): Completable

    /**
     * localJis is nullable here; getDiscovery takes a non-null localJis.
     */
    fun getWeather(localJis: String?, isTablet: Boolean): Single<Weather>

    fun getPromotions(jis: String?, isTablet: Boolean): Single<Promotions>

    /**
     * Has the same signature as getQuriosityByQuery, so the name is the only difference.
     */
    fun getQuriosityByCookie(bcookie: String?, query: QuriosityQuery): Single<Quriosity>

    /**
     * entities maps a key to a list of ids, so several ids can be checked in one request per key.
     */
    fun getFollowCheckStatus(entities: Map<String, List<String>>): Single<FollowCheckStatus>

    fun getPickupRanking(): Single<PickupRanking>

    /**
     * location is nullable; getLocalEmgSetByRegion takes only the region code.
     */
    fun getLocalEmgSet(regionCode: String, location: RestrictedLocation?): Single<LocalEmgSet>

    /**
     * Has the same signature as getLoginThemeArticleRelated and getThemeArticleByUrl.
     */
    fun getThemeArticleRelated(articleUrl: String): Single<ThemeArticleRelated>

    fun getLoginThemeArticleRelated(articleUrl: String): Single<ThemeArticleRelated>

    /**
     * Takes the image as raw bytes, so the caller encodes it. getCameraSearchByDetection also
     * takes a source type, a label and a detection.
     */
    fun searchByCameraImage(byteArray: ByteArray, permittedVersion: Int): Single<CameraSearch>

    /**
     * Takes only isTablet, while getTopLink1stList also takes a jis code.
     */
    fun getTopLink2ndList(isTablet: Boolean): Single<TopLink2ndList>

    /**
     * getHomeNoticeList takes the same RequestParams but no location.
     */
    fun getHomeNotice(
        pushListQuery: RequestParams,
        location: RestrictedLocation?
    ): Single<HomeNotice>

    fun getTopLink1stList(jis: String, isTablet: Boolean): Single<TopLink1stList>

    /**
     * Sends the whole list in one call, which completes or fails as a unit.
     */
    fun sendFinanceCpLog2(financeCpLogList: List<FinanceCpLog>): Completable

    /**
     * The caller supplies the full url instead of parameters.
     */
    fun getWebContents(url: String): Single<WebContents>

    fun getComic(isTablet: Boolean, bucketId: String?): Single<Comic>

    fun getDiscovery(localJis: String, isTablet: Boolean): Single<Discovery>

    /**
     * Has the same signature as getThemeFollowStatus.
     */
    fun getThemeFollowStatusFlagged(themeId: String, userAgent: String): Single<FollowStatus>

    /**
     * follow answers with a FollowStatus, while removeFollow only completes.
     */
    fun follow(entityId: String, userAgent: String): Single<FollowStatus>

    /** The online application's questions and answers. */
    val faqList: Single<jp.co.weltalin.android.yjtop.domain.model.OnlineApplicationFaqList>

    /**
     * getReference and postSignature are both keyed by the same temporaryReferenceNumber string.
     */
    fun getReference(temporaryReferenceNumber: String): Single<jp.co.weltalin.android.yjtop.domain.model.OnlineApplicationReference>

    /**
     * Only completes, so the caller gets no record back of the accepted signature.
     */
    fun postSignature(temporaryReferenceNumber: String, signature: String, certificate: String): Completable

    /**
     * Unlike follow, this returns no FollowStatus; refetch the status if the screen needs it.
     */
    fun removeFollow(entityId: String, userAgent: String): Completable

    /**
     * Has the same signature as getQuriosityByCookie.
     */
    fun getQuriosityByQuery(bcookie: String?, query: QuriosityQuery): Single<Quriosity>

    /**
     * Has the same signature as getFollowFeedForLocation; page is an Int passed as given.
     */
    fun getFollowFeed(ua: String, locationCode: String, page: Int): Single<FollowFeed>

    /**
     * An item is named by keepId together with isFolder, the same pair that updateBookmark2 and
     * moveBookmark2 take.
     */
    fun deleteBookmark2(keepId: Long, isFolder: Boolean, isTablet: Boolean): Completable

    /**
     * Answers with a BookmarkBulkId model, while getBookmarkBulkStatus takes the bulk id as a
     * String.
     */
    fun postBookmarkBulk(bulk: String, screenSize: String): Single<BookmarkBulkId>

    fun getBookmarkBulkStatus(bulkId: String, screenSize: String): Single<BookmarkBulkStatus>

    /**
     * A Maybe can complete without a value, so callers need an empty branch as well as a success
     * and an error branch.
     */
    fun getLatestBookmark(screenSize: String): Maybe<Bookmark>

    /**
     * bcookie is non-null here, unlike the nullable bcookie of the cross-use and follow stock
     * calls.
     */
    fun getBookmarkRecoveryStatus(bcookie: String): Single<BookmarkRecoveryApiStatus>

    /**
     * Takes a ready-made OkHttp RequestBody, so the caller builds and encodes the payload.
     */
    fun postBookmarkRecoveryData(body: RequestBody): Completable

    /**
     * Has the same signature as getPrefectureSkeletonContents.
     */
    fun getPrefectureSkeleton(
        prefectureCode: String,
        appVersion: String,
        isTablet: Boolean
    ): Single<SkeletonContents>

    /**
     * Takes only the query string.
     */
    fun getRelatedSearchWords(query: String): Single<RelatedSearchWordList>

    /**
     * isFromBrowser is the only flag; there is no isTablet here.
     */
    fun getSearchUnitLinkItems(contentId: String, isFromBrowser: Boolean): Single<SearchUnitLinkItemList>

    /**
     * Has the same parameters as getFollowThemeDetail.
     */
    fun getFollowThemeDetailByAgent(
        themeId: String,
        page: Int,
        userAgent: String
    ): Single<FollowDetail>

    /**
     * The signature string and the crumb are computed by the caller and passed as strings, and
     * field is a RequestBuilder.
     */
    fun getPushOptin(
        did: String,
        signature: String,
        crumb: String,
        field: RequestBuilder,
        isTablet: Boolean
    ): Single<PushOptin>

    /**
     * Same RequestParams type as getPushList and getPushListByQuery, but the answer is a
     * HomeNotice.
     */
    fun getHomeNoticeList(pushListQuery: RequestParams): Single<HomeNotice>

    /**
     * folderId, count and offset page through one folder; getRootBookmarks takes none of them.
     */
    fun getBookmarkList(
        folderId: Long,
        count: Int,
        offset: Int,
        isTablet: Boolean
    ): Single<BookmarkList>

    /**
     * Has the same signature as searchFollowThemes.
     */
    fun getFollowThemeList(
        query: String,
        page: Int
    ): Single<FollowThemeList>

    /**
     * Has the same signature as getPrefectureSkeleton.
     */
    fun getPrefectureSkeletonContents(
        prefectureCode: String,
        appVersion: String,
        isTablet: Boolean
    ): Single<SkeletonContents>

    /**
     * bucketId is nullable here and in the two article calls.
     */
    fun getPacificTopicsDetail(topicsId: String, isTablet: Boolean, bucketId: String?): Single<PacificTopicsDetail>

    /**
     * Has the same signature as getPacificArticleDetail.
     */
    fun getPacificArticle(contentId: String, isTablet: Boolean, bucketId: String?): Single<PacificArticle>

    /**
     * Takes only isTablet.
     */
    fun getFlag(isTablet: Boolean): Single<Flag>

    /**
     * The only follow theme list call that takes a page size.
     */
    fun getFollowThemeListPage(
        page: Int,
        perPage: Int
    ): Single<FollowThemeList>

    /**
     * Without the location that getLocalEmgSet accepts.
     */
    fun getLocalEmgSetByRegion(regionCode: String): Single<LocalEmgSet>

    /**
     * Takes no folder id or paging values, unlike getBookmarkList.
     */
    fun getRootBookmarks(isTablet: Boolean): Single<BookmarkList>

    /**
     * Same signature as getThemeArticleRelated.
     */
    fun getThemeArticleByUrl(articleUrl: String): Single<ThemeArticleRelated>

    /**
     * isVideo is part of the request, so one call covers articles and videos.
     */
    fun getLinkedContents(
        serviceId: String,
        contentId: String,
        isVideo: Boolean,
        isTablet: Boolean
    ): Single<LinkedContents>

    /**
     * Has the same signature as getLocationsForLocal; updateLocations also answers with a
     * Locations.
     */
    fun getLocations(localJis: String?): Single<Locations>

    /**
     * Has the same signature as getPushListByQuery.
     */
    fun getPushList(pushListQuery: RequestParams): Single<PushList>

    fun getNotificationTroubleInfo(): Single<NotificationTroubleInfo>

    /**
     * jis is non-null here, as it is for getLaundryIndex.
     */
    fun getWeatherForecast(jis: String): Single<WeatherForecast>

    /**
     * Takes no arguments, like getFinance and getNotificationTroubleInfo.
     */
    fun getHoroscopes(): Single<Horoscopes>

    fun getLaundryIndex(jis: String): Single<LaundryIndex>

    fun getFinance(): Single<Finance>

    /**
     * Has the same signature as getYmobileStatus; model and opName are plain strings.
     */
    fun getYmobileInfo(
        model: String,
        opName: String
    ): Single<Ymobile>

    /**
     * Takes no arguments, while getTrendSearchWordInfo takes a query.
     */
    fun getTrendSearchWordRanking(): Single<TrendSearchWordRanking>

    /**
     * bucketId is non-null here, unlike the Pacific and comic calls.
     */
    fun getTrendRanking(isTablet: Boolean, bucketId: String): Single<TrendRanking>

    /** The point activity slots the user has filled. */
    fun getSlotCount(): Single<Int>

    /** The LINE Yahoo premium offer of the logged-in user. */
    fun getLypPremium(): Single<jp.co.weltalin.android.yjtop.domain.model.LYPPremium>

    /**
     * Pages by number only, with no page size.
     */
    fun getCoupons(page: Int): Single<Coupons>

    /**
     * Takes only isTablet.
     */
    fun getCouponBrands(isTablet: Boolean): Single<Brands>

    fun getPickupBanner(): Single<PickupBanner>

    /**
     * Answers with a plain list instead of a wrapper model, so an empty list is a valid success.
     */
    fun getCouponArticles(): Single<List<FollowFeedArticle>>

    /**
     * maxResults, category and grantFrom are forwarded exactly as given.
     */
    fun getTrendPersonList(
        maxResults: Int,
        category: String,
        grantFrom: String
    ): Single<TrendPersonList>

    /**
     * Takes no arguments, while the camera search calls take image bytes.
     */
    fun getCameraSearchStatus(): Single<CameraSearchStatus>

    fun getNewArrivalsMailCount(): Single<NewArrivalsMailCount>

    /**
     * The only bookmark write that answers with a value, a Long; deleteBookmark2, updateBookmark2
     * and moveBookmark2 only complete.
     */
    fun addBookmark(
        title: String,
        url: String,
        isFolder: Boolean,
        folderId: Long,
        isTablet: Boolean
    ): Single<Long>

    /**
     * Has the same signature as getToolList.
     */
    fun getToolListByCarrier(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        isTablet: Boolean
    ): Single<ToolListContents>

    /**
     * Like getPersonalContents, but without the location argument.
     */
    fun getPersonalContentsByCarrier(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        isTablet: Boolean,
        theme: String,
        density: Float,
        skinBalloon: Int
    ): Single<PersonalContents>

    /**
     * Takes a url as well as a jis code, unlike the other local calls.
     */
    fun getLocalToolContents(
        url: String,
        jis: String,
        isTablet: Boolean
    ): Single<LocalToolContents>

    /**
     * The dates are strings and updatedTime is nullable, so the first fetch can pass null.
     */
    fun getCalendarEvents(
        startDate: String,
        endDate: String,
        updatedTime: Long?
    ): Single<CalendarEventList>

    /**
     * Has the same signature as getFollowStockSince; lvt is a Long.
     */
    fun getFollowStock(bcookie: String?, lvt: Long): Single<FollowStock>

    fun getReview(isTablet: Boolean): Single<Review>

    /**
     * Has the same signature as getThemeFollowStatusFlagged.
     */
    fun getThemeFollowStatus(themeId: String, userAgent: String): Single<FollowStatus>

    fun getFollowThemes(
        page: Int
    ): Single<FollowThemeList>

    /**
     * Takes only isTablet.
     */
    fun getTopicsHeadLine(isTablet: Boolean): Single<TopicsHeadLine>

    fun getFollowStockSince(bcookie: String?, lvt: Long): Single<FollowStock>

    fun getPushListByQuery(pushListQuery: RequestParams): Single<PushList>

    /**
     * Answers with a Boolean instead of a model.
     */
    fun isCalendarAuthRegistered(): Single<Boolean>

    /**
     * Has the same signature as getFollowFeed.
     */
    fun getFollowFeedForLocation(
        ua: String,
        locationCode: String,
        page: Int
    ): Single<FollowFeed>

    /**
     * Takes an UpdateLocationsBody and answers with the resulting Locations.
     */
    fun updateLocations(body: UpdateLocationsBody): Single<Locations>

    fun getYmobileStatus(
        model: String,
        opName: String
    ): Single<Ymobile>

    /**
     * Takes only a jis code.
     */
    fun getLuigi(jis: String): Single<Luigi>

    /**
     * Answers with a plain list, so no entries is still a success.
     */
    fun getUpdateVersionInfoList(): Single<List<UpdateVersionInfo>>

    /**
     * title, url and folderId are nullable, while keepId, isFolder and isTablet are required.
     */
    fun updateBookmark2(
        keepId: Long,
        isFolder: Boolean,
        title: String?,
        url: String?,
        folderId: Long?,
        isTablet: Boolean
    ): Completable

    /**
     * rand is an Int the caller supplies.
     */
    fun getPersonalPushTypes(
        rand: Int,
        isTablet: Boolean,
        isYmobile: Boolean
    ): Single<PersonalPushTypes>

    /**
     * Answers with a plain list of TopLink, unlike the TopLink1stList and TopLink2ndList wrappers.
     */
    fun getTopLinks(jis: String): Single<List<TopLink>>

    fun getLocationsForLocal(localJis: String?): Single<Locations>

    /**
     * Has the same signature as getPacificArticle.
     */
    fun getPacificArticleDetail(contentId: String, isTablet: Boolean, bucketId: String?): Single<PacificArticle>

    /**
     * A suspend function, so it must be called from a coroutine and it reports failure by
     * throwing, not through an Rx error path. It takes any BasicTool, such as a Lifetool.
     */
    suspend fun updateToolStatistics(tool: BasicTool)

    /**
     * The tool id is passed as a string.
     */
    fun addLifetoolFavorite(idStr: String, isTablet: Boolean): Single<LifetoolFavoriteResult>

    /**
     * Latitude and longitude are passed as strings, so number formatting is the caller's.
     */
    fun getAddressByLocation(latitude: String, longitude: String, isTablet: Boolean): Single<Address>

    /**
     * Takes a url where the prefecture skeleton calls take a prefecture code.
     */
    fun getWebSkeletonContents(
        url: String,
        appVersion: String,
        isTablet: Boolean
    ): Single<SkeletonContents>

    /**
     * Takes only isTablet.
     */
    fun getNoticeList(isTablet: Boolean): Single<NoticeList>

    /**
     * A suspend function like updateToolStatistics; it returns the statistics directly instead of
     * through a Single.
     */
    suspend fun getToolStatistics(): ToolStatistics

    /**
     * Takes only the query.
     */
    fun getTrendSearchWordInfo(query: String): Single<TrendSearchWordInfo>

    /**
     * PersonalPushOptinBody.toRequest flattens a body into did, token, screensize and one optin
     * field per service; for example optins {"10" to true, "12" to false} give optin[10]=1 and
     * optin[12]=0.
     */
    fun postPersonalPushOptin(body: PersonalPushOptinBody): Single<PersonalPushOptin>

    /**
     * Has the same signature as getFollowThemeList.
     */
    fun searchFollowThemes(query: String, page: Int): Single<FollowThemeList>

    /**
     * The item to move and the item that follows it are each named by id plus folder flag.
     */
    fun moveBookmark2(keepId: Long, isFolder: Boolean, nextKeepId: Long, nextIsFolder: Boolean, isTablet: Boolean): Completable

    /**
     * Adds sourceType, label and a CameraSearch.Detection to the image bytes and permittedVersion
     * of searchByCameraImage.
     */
    fun getCameraSearchByDetection(byteArray: ByteArray, sourceType: String, label: String, permittedVersion: Int,
        detection: CameraSearch.Detection
    ): Single<CameraSearch>

    /**
     * Pages by number and also takes the user agent string.
     */
    fun getRecommendedFollowThemes(page: Int, userAgent: String): Single<FollowThemeList>

    /**
     * Returns the repository object itself, with no Rx wrapping.
     */
    fun getProtoDatastoreRepository(): ProtoDatastoreRepository
}
