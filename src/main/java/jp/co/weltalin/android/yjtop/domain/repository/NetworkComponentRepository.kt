/*
 * Implements ApiRepository by sending its network calls through one RemoteApi built from the
 * injected factory. Each raw response becomes a domain model, usually through a new mapper
 * instance passed to Rx map, and sometimes through an inline lambda or a private helper. Because
 * map runs only on a successful emission, request errors reach callers unchanged. An exception
 * thrown inside a mapper or lambda turns the result into an error instead. Tool click statistics
 * are the only path that does not use the network: suspend functions read and write them through
 * the ProtoDatastoreRepository, which getProtoDatastoreRepository also hands out.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Completable
import io.reactivex.Maybe
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplicationFaqList
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplicationReference
import io.reactivex.Single
import okhttp3.RequestBody
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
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
import jp.co.weltalin.android.yjtop.domain.model.UpdateVersionInfo
import jp.co.weltalin.android.yjtop.domain.model.Weather
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import jp.co.weltalin.android.yjtop.domain.model.Ymobile
import jp.co.weltalin.android.yjtop.domain.model.flag.Flag
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgSet
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolStatistics
import jp.co.weltalin.android.yjtop.domain.push.PersonalPushOptinBody
import jp.co.weltalin.android.yjtop.domain.repository.mapper.AddressListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.AddressMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.BookmarkAddMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.BookmarkListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.CalendarEventListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.CameraSearchMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.CameraSearchStatusMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.ComicMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.CrossUseOfferMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.DiscoveryMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FinanceCpLogMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FlagMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FollowCheckStatusMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FollowDetailMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FollowFeedMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FollowRecommendedThemeMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FollowRelatedEntitiesMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FollowStatusMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FollowStockMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FollowThemePageMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FollowThemeSearchMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.HomeNoticeMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.LifetoolFavoriteMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.LinkedContentsMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.LocalEmgSetMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.LocationsMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.LuigiMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.NewArrivalsMailCountMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.NoticeListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PacificArticleDetailMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PacificArticleMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PacificTopicsDetailMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PersonalContentsMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PersonalPushOptinMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PersonalPushTypesMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PickupRankingMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PromotionsMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PublicContentsMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushOptinMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushTokenMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.QuriosityMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.RelatedSearchWordListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.ReviewMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.SearchSuggestListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.StreamTabsMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.ThemeArticleRelatedMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.ToolListContentsMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.TopLink1stListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.TopLink2ndListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.TopLinkListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.TopicsHeadLineMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.TrendPersonListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.TrendSearchWordInfoMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.TrendSearchWordRankingMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.UpdateVersionInfoMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.WeatherMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.YmobileMapper
import jp.co.weltalin.android.yjtop.infrastructure.datastore.ProtoDatastoreRepository
import jp.co.weltalin.android.yjtop.network.api.consts.UpdateLocationsBody
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.domain.repository.mapper.TrendRankingMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.BrandsMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.CouponArticlesMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.CouponsMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PickupBannerMapper
import jp.co.weltalin.android.yjtop.domain.model.coupon.Brands
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.coupon.Coupons
import jp.co.weltalin.android.yjtop.domain.model.coupon.PickupBanner
import kotlinx.coroutines.flow.first

/**
 * The factory is used only once, at construction, and is not stored. Every request therefore goes
 * through the single RemoteApi it creates. The datastore repository is kept for the object's
 * lifetime and serves both the tool statistics functions and getProtoDatastoreRepository.
 */
class NetworkComponentRepository(
    factory: RemoteApi.Factory,
    private val protoDatastoreRepository: ProtoDatastoreRepository
) : ApiRepository {

    /**
     * Initialised while the constructor runs, so anything thrown by factory.create() surfaces when
     * the repository is built rather than on the first request. Every override shares this one
     * instance.
     */
    private val remoteApi: RemoteApi = factory.create()

    override fun getPushToken(): Single<PushToken> {
        return remoteApi.getPushToken().map(PushTokenMapper())
    }

    override fun getPickupContents(isTablet: Boolean): Single<PublicContents> {
        // Only this method calls getPublicContents, and it always passes the fixed first argument
        // "pickup". isTablet is forwarded unchanged and PublicContentsMapper converts the
        // response.
        return remoteApi.getPublicContents("pickup", isTablet)
            .map(PublicContentsMapper())
    }

    /**
     * Calls that return Completable hand back the RemoteApi result directly, with no mapping step.
     */
    override fun updateStreamTabs2(isTablet: Boolean, tabIdList: List<String>): Completable {
        return remoteApi.updateStreamTabs(isTablet, tabIdList)
    }

    override fun putFollowStockFollowStatus2(entityId: String): Completable {
        return remoteApi.putFollowStockFollowStatus(entityId)
    }

    override fun getFollowThemeDetail(
        themeId: String,
        page: Int,
        userAgent: String
    ): Single<FollowDetail> {
        // getFollowThemeDetailByAgent below takes the same arguments and uses the same
        // FollowDetailMapper. The two differ only in which RemoteApi method is called, so a change
        // to the mapping usually has to be made in both.
        return remoteApi.getFollowThemeDetail(themeId, page, userAgent)
            .map(FollowDetailMapper())
    }

    override fun getPersonalContents(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        location: RestrictedLocation?,
        isTablet: Boolean,
        theme: String,
        density: Float,
        skinBalloon: Int
    ): Single<PersonalContents> {
        // A null location sends null for both latitude and longitude. Otherwise both coordinates
        // are read from the same RestrictedLocation. The remaining six arguments are forwarded in
        // the order shown and must keep matching the RemoteApi parameter order.
        return remoteApi.getPersonalContents(
            isYmobileUser,
            isSoftBankUser,
            location?.getLatitude(),
            location?.getLongitude(),
            isTablet,
            theme,
            density,
            skinBalloon
        ).map(PersonalContentsMapper())
    }

    override fun getToolList(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        isTablet: Boolean
    ): Single<ToolListContents> {
        // getToolListByCarrier uses the same three flags and the same ToolListContentsMapper, but
        // calls a different RemoteApi method.
        return remoteApi.getToolList(isYmobileUser, isSoftBankUser, isTablet)
            .map(ToolListContentsMapper())
    }

    override fun getCrossUseOffer(bcookie: String?, positions: String, hasLineApp: Boolean): Single<CrossUseOffer> {
        // hasLineApp is never sent with the request; it only configures the CrossUseOfferMapper
        // that processes the response. The three cross-use offer methods all follow this pattern.
        // Only this one also sends a bcookie, and a null bcookie is forwarded as null.
        return remoteApi.getCrossUseOffer(bcookie, positions).map(CrossUseOfferMapper(hasLineApp))
    }

    override fun getLoginCrossUseOffer(positions: String, hasLineApp: Boolean): Single<CrossUseOffer> {
        // Same mapping as getCrossUseOffer, but no bcookie is sent, so positions is the only
        // request argument.
        return remoteApi.getLoginCrossUseOffer(positions).map(CrossUseOfferMapper(hasLineApp))
    }

    override fun getStreamTabs(isTablet: Boolean): Single<StreamTabs> {
        return remoteApi.getStreamTabs(isTablet).map(StreamTabsMapper())
    }

    override fun getSearchSuggest(
        query: String,
        ki: String,
        gender: Gender,
        yearOfBirth: String
    ): Single<SearchSuggestList> {
        // The Gender enum is reduced to its value before sending, so RemoteApi receives only that
        // raw value. query, ki and yearOfBirth are forwarded as they are.
        return remoteApi.getSearchSuggest(query, ki, gender.value, yearOfBirth).map(SearchSuggestListMapper())
    }

    override fun getFollowRelatedEntities(
        contentId: String,
        bucketId: String?
    ): Single<FollowRelatedEntities> {
        // A null bucketId is forwarded as null; contentId is always sent.
        return remoteApi.getFollowRelatedEntities(contentId, bucketId).map(FollowRelatedEntitiesMapper())
    }

    override fun getLineAppCrossUseOffer(positions: String, hasLineApp: Boolean): Single<CrossUseOffer> {
        return remoteApi.getLineAppCrossUseOffer(positions).map(CrossUseOfferMapper(hasLineApp))
    }

    override fun getAddressList(govCode: String, isTablet: Boolean): Single<AddressList> {
        return remoteApi.getAddressList(govCode, isTablet).map(AddressListMapper())
    }

    override fun deleteFollowStockFollowStatus2(entityId: String): Completable {
        return remoteApi.deleteFollowStockFollowStatus(entityId)
    }

    /**
     * A null localJis is forwarded as null, and WeatherMapper receives whatever the server answers
     * for that request.
     */
    override fun getWeather(localJis: String?, isTablet: Boolean): Single<Weather> {
        return remoteApi.getWeather(localJis, isTablet)
            .map(WeatherMapper())
    }

    override fun getPromotions(jis: String?, isTablet: Boolean): Single<Promotions> {
        return remoteApi.getPromotions(jis, isTablet)
            .map(PromotionsMapper())
    }

    override fun getQuriosityByCookie(bcookie: String?, query: QuriosityQuery): Single<Quriosity> {
        // The same query object is both sent with the request and given to QuriosityMapper. The
        // mapped result is therefore built with the query that produced the response.
        // getQuriosityByQuery follows the same pattern with a different RemoteApi call.
        return remoteApi.getQuriosityByCookie(bcookie, query).map(QuriosityMapper(query))
    }

    override fun getFollowCheckStatus(entities: Map<String, List<String>>): Single<FollowCheckStatus> {
        // The entities map is forwarded as given; an empty map is sent as an empty map, with no
        // short cut here.
        return remoteApi.getFollowCheckStatus(entities).map(FollowCheckStatusMapper())
    }

    override fun getPickupRanking(): Single<PickupRanking> {
        return remoteApi.getPickupRanking().map(PickupRankingMapper())
    }

    override fun getLocalEmgSet(regionCode: String, location: RestrictedLocation?): Single<LocalEmgSet> {
        // Like getPersonalContents, a null location sends null for both coordinates.
        // getLocalEmgSetByRegion is the variant that sends no coordinates at all.
        return remoteApi.getLocalEmgSet(regionCode, location?.getLatitude(), location?.getLongitude())
            .map(LocalEmgSetMapper())
    }

    override fun getThemeArticleRelated(articleUrl: String): Single<ThemeArticleRelated> {
        return remoteApi.getThemeArticleRelated(articleUrl).map(ThemeArticleRelatedMapper())
    }

    override fun getLoginThemeArticleRelated(articleUrl: String): Single<ThemeArticleRelated> {
        // Login variant of getThemeArticleRelated: same argument and same
        // ThemeArticleRelatedMapper, different RemoteApi method. getThemeArticleByUrl is a third
        // variant with the same shape.
        return remoteApi.getLoginThemeArticleRelated(articleUrl).map(ThemeArticleRelatedMapper())
    }

    override fun searchByCameraImage(byteArray: ByteArray, permittedVersion: Int): Single<CameraSearch> {
        // The image bytes and permittedVersion are forwarded as they are.
        // getCameraSearchByDetection uses the same CameraSearchMapper, so both searches yield the
        // same CameraSearch type.
        return remoteApi.searchByCameraImage(byteArray, permittedVersion).map(CameraSearchMapper())
    }

    override fun getTopLink2ndList(isTablet: Boolean): Single<TopLink2ndList> {
        return remoteApi.getTopLink2ndList(isTablet)
            .map(TopLink2ndListMapper())
    }

    override fun getHomeNotice(
        pushListQuery: RequestParams,
        location: RestrictedLocation?
    ): Single<HomeNotice> {
        // Same HomeNoticeMapper as getHomeNoticeList. This variant additionally sends the
        // coordinates of an optional location, or two nulls when there is none.
        return remoteApi.getHomeNotice(
            pushListQuery,
            location?.getLatitude(),
            location?.getLongitude()
        ).map(HomeNoticeMapper())
    }

    override fun getTopLink1stList(jis: String, isTablet: Boolean): Single<TopLink1stList> {
        return remoteApi.getTopLink1stList(jis, isTablet).map(TopLink1stListMapper())
    }

    override fun sendFinanceCpLog2(financeCpLogList: List<FinanceCpLog>): Completable {
        // The request body is built when sendFinanceCpLog2 is called, not when the Completable is
        // subscribed to. Anything thrown by toRequestBody reaches the caller directly instead of
        // the Completable's error path.
        return remoteApi.sendFinanceCpLog(
            FinanceCpLogMapper().toRequestBody(financeCpLogList)
        )
    }

    override fun getWebContents(url: String): Single<WebContents> {
        // The response is only the HTML string, so the requested url is kept and paired with it in
        // toWebContents. getLocalToolContents and getWebSkeletonContents do the same with their
        // own helpers.
        return remoteApi.getWebContents(url)
            .map { toWebContents(url, it) }
    }

    override fun getComic(isTablet: Boolean, bucketId: String?): Single<Comic> {
        return remoteApi.getComic(isTablet, bucketId)
            .map(ComicMapper())
    }

    override fun getDiscovery(localJis: String, isTablet: Boolean): Single<Discovery> {
        return remoteApi.getDiscovery(localJis, isTablet).map(DiscoveryMapper())
    }

    /**
     * A getter, not a stored value: each read calls getOnlineApplicationFaqList again and returns
     * a new Single. Each FAQ entry keeps its code, question and answer, and the list keeps the
     * response order.
     */
    override val faqList: Single<OnlineApplicationFaqList>
        get() = remoteApi.getOnlineApplicationFaqList()
            .map { json -> OnlineApplicationFaqList(json.contents.map { OnlineApplicationFaqList.Faq(it.code, it.question, it.answer) }) }

    /**
     * errors stays null when the response carries none, rather than becoming an empty list, so
     * callers must handle null. The status code, the file for signature and retryInterval are
     * copied without change.
     */
    override fun getReference(temporaryReferenceNumber: String): Single<OnlineApplicationReference> =
        remoteApi.getOnlineApplicationReference(temporaryReferenceNumber).map { json ->
            OnlineApplicationReference(
                OnlineApplicationReference.Result(json.result.statusCode, json.result.fileForSignature),
                json.errors?.map { OnlineApplicationReference.Error(it.code, it.message) },
                json.retryInterval
            )
        }

    /**
     * Forwards the reference number, signature and certificate in that order. Completion of the
     * Completable is the only success signal.
     */
    override fun postSignature(temporaryReferenceNumber: String, signature: String, certificate: String): Completable =
        remoteApi.postOnlineApplicationSignature(temporaryReferenceNumber, signature, certificate)

    /**
     * follow and getThemeFollowStatusFlagged build FollowStatusMapper with true, while
     * getThemeFollowStatus passes false. Keep each method's flag when changing how follow status
     * is mapped.
     */
    override fun follow(entityId: String, userAgent: String): Single<FollowStatus> =
        remoteApi.follow(entityId, userAgent).map(FollowStatusMapper(true))

    /**
     * Unlike follow, removal produces no FollowStatus; success is only the Completable completing.
     */
    override fun removeFollow(entityId: String, userAgent: String): Completable = remoteApi.removeFollow(entityId, userAgent)

    override fun getThemeFollowStatusFlagged(themeId: String, userAgent: String): Single<FollowStatus> {
        return remoteApi.getThemeFollowStatusFlagged(themeId, userAgent)
            .map(FollowStatusMapper(true))
    }

    override fun getQuriosityByQuery(bcookie: String?, query: QuriosityQuery): Single<Quriosity> {
        return remoteApi.getQuriosityByQuery(bcookie, query).map(QuriosityMapper(query))
    }

    override fun getFollowFeed(ua: String, locationCode: String, page: Int): Single<FollowFeed> {
        return remoteApi.getFollowFeed(ua, locationCode, page).map(FollowFeedMapper())
    }

    override fun deleteBookmark2(keepId: Long, isFolder: Boolean, isTablet: Boolean): Completable {
        return remoteApi.deleteBookmark(keepId, isFolder, isTablet)
    }

    override fun postBookmarkBulk(bulk: String, screenSize: String): Single<BookmarkBulkId> =
        remoteApi.postBookmarkBulk(bulk, screenSize).map { BookmarkBulkId(it.status.bulkId, it.status.errorId) }

    override fun getBookmarkBulkStatus(bulkId: String, screenSize: String): Single<BookmarkBulkStatus> =
        remoteApi.getBookmarkBulkStatus(bulkId, screenSize).map { BookmarkBulkStatus(it.status.bulkStatus, it.status.errorId, it.status.message) }

    override fun getLatestBookmark(screenSize: String): Maybe<Bookmark> =
        remoteApi.getLatestBookmark(screenSize).map(BookmarkListMapper(0L))
            .flatMapMaybe { list -> list.bookmarkList.firstOrNull()?.let { Maybe.just(it) } ?: Maybe.empty() }

    override fun getBookmarkRecoveryStatus(bcookie: String): Single<BookmarkRecoveryApiStatus> =
        remoteApi.getBookmarkRecoveryStatus(bcookie).map { BookmarkRecoveryApiStatus.create(it.status.recoveryStatus) }

    override fun postBookmarkRecoveryData(body: RequestBody): Completable = remoteApi.postBookmarkRecoveryData(body)

    override fun getPrefectureSkeleton(
        prefectureCode: String,
        appVersion: String,
        isTablet: Boolean
    ): Single<SkeletonContents> {
        // The response is a typed Pair of two strings handed to pairToSkeletonContents.
        // getPrefectureSkeletonContents below receives an untyped Pair and has to cast instead.
        return remoteApi.getPrefectureSkeleton(prefectureCode, appVersion, isTablet)
            .map { pairToSkeletonContents(it) }
    }

    override fun getRelatedSearchWords(query: String): Single<RelatedSearchWordList> {
        return remoteApi.getRelatedSearchWords(query).map(RelatedSearchWordListMapper())
    }

    /**
     * Each query entry becomes one item holding its text and url, in response order. isFromBrowser
     * only affects the request.
     */
    override fun getSearchUnitLinkItems(contentId: String, isFromBrowser: Boolean): Single<SearchUnitLinkItemList> =
        remoteApi.getSearchUnitLink(contentId, isFromBrowser).map { json ->
            SearchUnitLinkItemList(json.queriesJson.map { SearchUnitLinkItemList.SearchUnitLinkItem(it.text, it.url) })
        }

    override fun getFollowThemeDetailByAgent(
        themeId: String,
        page: Int,
        userAgent: String
    ): Single<FollowDetail> {
        return remoteApi.getFollowThemeDetailByAgent(themeId, page, userAgent)
            .map(FollowDetailMapper())
    }

    override fun getPushOptin(
        did: String,
        signature: String,
        crumb: String,
        field: RequestBuilder,
        isTablet: Boolean
    ): Single<PushOptin> {
        // All five values are forwarded in order, and the RequestBuilder is passed through as an
        // object rather than expanded here.
        return remoteApi.getPushOptin(did, signature, crumb, field, isTablet)
            .map(PushOptinMapper())
    }

    override fun getHomeNoticeList(pushListQuery: RequestParams): Single<HomeNotice> {
        return remoteApi.getHomeNoticeList(pushListQuery).map(HomeNoticeMapper())
    }

    override fun getBookmarkList(
        folderId: Long,
        count: Int,
        offset: Int,
        isTablet: Boolean
    ): Single<BookmarkList> {
        // folderId is passed both to the request and to BookmarkListMapper, so the mapper receives
        // the folder that was asked for. count and offset only go to the request.
        return remoteApi.getBookmarkList(folderId, count, offset, isTablet)
            .map(BookmarkListMapper(folderId))
    }

    override fun getFollowThemeList(
        query: String,
        page: Int
    ): Single<FollowThemeList> {
        // searchFollowThemes takes the same query and page and uses the same
        // FollowThemeSearchMapper, but calls a different RemoteApi method.
        return remoteApi.getFollowThemeList(query, page)
            .map(FollowThemeSearchMapper())
    }

    override fun getPrefectureSkeletonContents(
        prefectureCode: String,
        appVersion: String,
        isTablet: Boolean
    ): Single<SkeletonContents> {
        // The Pair here is untyped, so toSkeletonContents casts both elements. A null or
        // non-String element makes the cast throw, and map turns that into an error on the Single.
        return remoteApi.getPrefectureSkeletonContents(prefectureCode, appVersion, isTablet)
            .map(this::toSkeletonContents)
    }

    override fun getPacificTopicsDetail(topicsId: String, isTablet: Boolean, bucketId: String?): Single<PacificTopicsDetail> {
        return remoteApi.getPacificTopicsDetail(topicsId, isTablet, bucketId).map(PacificTopicsDetailMapper())
    }

    override fun getPacificArticle(contentId: String, isTablet: Boolean, bucketId: String?): Single<PacificArticle> {
        return remoteApi.getPacificArticle(contentId, isTablet, bucketId).map(PacificArticleMapper())
    }

    override fun getFlag(isTablet: Boolean): Single<Flag> {
        return remoteApi.getFlag(isTablet).map(FlagMapper())
    }

    override fun getFollowThemeListPage(
        page: Int,
        perPage: Int
    ): Single<FollowThemeList> {
        // getFollowThemes also uses FollowThemePageMapper but sends only a page; here perPage is
        // sent as well.
        return remoteApi.getFollowThemeListPage(page, perPage)
            .map(FollowThemePageMapper())
    }

    override fun getLocalEmgSetByRegion(regionCode: String): Single<LocalEmgSet> {
        return remoteApi.getLocalEmgSetByRegion(regionCode)
            .map(LocalEmgSetMapper())
    }

    override fun getRootBookmarks(isTablet: Boolean): Single<BookmarkList> {
        // The root list is mapped with folder id 0L, the same value getLatestBookmark uses.
        return remoteApi.getRootBookmarks(isTablet).map(BookmarkListMapper(0L))
    }

    override fun getThemeArticleByUrl(articleUrl: String): Single<ThemeArticleRelated> {
        return remoteApi.getThemeArticleByUrl(articleUrl).map(ThemeArticleRelatedMapper())
    }

    override fun getLinkedContents(
        serviceId: String,
        contentId: String,
        isVideo: Boolean,
        isTablet: Boolean
    ): Single<LinkedContents> {
        // All four arguments go only to the request. LinkedContentsMapper receives just the
        // response.
        return remoteApi.getLinkedContents(serviceId, contentId, isVideo, isTablet)
            .map(LinkedContentsMapper())
    }

    override fun getLocations(localJis: String?): Single<Locations> {
        // getLocations, updateLocations and getLocationsForLocal all produce Locations through
        // LocationsMapper. A null localJis is forwarded as null.
        return remoteApi.getLocations(localJis)
            .map(LocationsMapper())
    }

    override fun getPushList(pushListQuery: RequestParams): Single<PushList> {
        return remoteApi.getPushList(pushListQuery).map(PushListMapper())
    }

    override fun getNotificationTroubleInfo(): Single<NotificationTroubleInfo> =
        remoteApi.getNotificationTroubleInfo().map { NotificationTroubleInfo(it.id, it.imageUrl.orEmpty(), it.text.orEmpty(), it.url) }

    override fun getWeatherForecast(jis: String): Single<WeatherForecast> =
        remoteApi.getWeatherForecast(jis).map { json ->
            WeatherForecast(json.localJis, json.temperatureNow, json.hours.map {
                WeatherForecast.Hour(it.time, it.probPrecip, it.iconUrl, it.temperature)
            })
        }

    override fun getHoroscopes(): Single<Horoscopes> =
        remoteApi.getHoroscopes().map { json ->
            Horoscopes(json.results.map { Horoscopes.Data(it.id, it.name, it.url, it.score, it.ranking, it.summary) })
        }

    override fun getLaundryIndex(jis: String): Single<LaundryIndex> =
        remoteApi.getLaundryIndex(jis).map { LaundryIndex(it.advice, it.imageUrl, it.laundryIndex, it.localJis, it.title) }

    /** The first two prices are the Nikkei average and the NY Dow, in that order. */
    override fun getFinance(): Single<Finance> =
        remoteApi.getFinance().map { json ->
            val (nikkei, nyDow) = json.prices.map {
                // ChangeColor.from converts the raw changeColor of every price, including any
                // beyond the first two, so an unexpected value there also goes through from.
                Finance.Price(it.name, it.price, it.changePrice, it.changeRate, Finance.Price.ChangeColor.from(it.changeColor))
            }
            Finance(json.priceTime, nikkei, nyDow)
        }

    override fun getYmobileInfo(
        model: String,
        opName: String
    ): Single<Ymobile> {
        return remoteApi.getYmobileInfo(model, opName)
            .map(YmobileMapper())
    }

    /**
     * Only the count field of the response is kept.
     */
    override fun getSlotCount(): Single<Int> = remoteApi.getSlotCount().map { it.count }

    override fun getLypPremium(): Single<jp.co.weltalin.android.yjtop.domain.model.LYPPremium> =
        remoteApi.getLypPremium().map { jp.co.weltalin.android.yjtop.domain.model.LYPPremium(it.title, it.iconImageUrl) }

    override fun getCoupons(page: Int): Single<Coupons> = remoteApi.getCoupons(page).map(CouponsMapper())

    /** The brands for this device (the list is shortened on phones). */
    override fun getCouponBrands(isTablet: Boolean): Single<Brands> =
        remoteApi.getCouponBrands(isTablet).map(BrandsMapper(isTablet))

    /**
     * The RemoteApi method is getCouponPickup even though this override is named getPickupBanner;
     * PickupBannerMapper builds the result.
     */
    override fun getPickupBanner(): Single<PickupBanner> = remoteApi.getCouponPickup().map(PickupBannerMapper())

    /**
     * Returns a plain List of FollowFeedArticle rather than a wrapper model.
     */
    override fun getCouponArticles(): Single<List<FollowFeedArticle>> = remoteApi.getCouponArticles().map(CouponArticlesMapper())

    override fun getTrendRanking(isTablet: Boolean, bucketId: String): Single<TrendRanking> {
        // Unlike the Pacific and comic calls, bucketId is non-null here.
        return remoteApi.getTrendRanking(isTablet, bucketId).map(TrendRankingMapper())
    }

    override fun getTrendSearchWordRanking(): Single<TrendSearchWordRanking> {
        return remoteApi.getTrendSearchWordRanking()
            .map(TrendSearchWordRankingMapper())
    }

    override fun getTrendPersonList(
        maxResults: Int,
        category: String,
        grantFrom: String
    ): Single<TrendPersonList> {
        return remoteApi.getTrendPersonList(maxResults, category, grantFrom)
            .map(TrendPersonListMapper())
    }

    override fun getCameraSearchStatus(): Single<CameraSearchStatus> {
        return remoteApi.getCameraSearchStatus().map(CameraSearchStatusMapper())
    }

    override fun getNewArrivalsMailCount(): Single<NewArrivalsMailCount> {
        return remoteApi.getNewArrivalsMailCount().map(NewArrivalsMailCountMapper())
    }

    override fun addBookmark(
        title: String,
        url: String,
        isFolder: Boolean,
        folderId: Long,
        isTablet: Boolean
    ): Single<Long> {
        // BookmarkAddMapper reduces the response to a single Long.
        return remoteApi.addBookmark(title, url, isFolder, folderId, isTablet).map(BookmarkAddMapper())
    }

    override fun getToolListByCarrier(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        isTablet: Boolean
    ): Single<ToolListContents> {
        return remoteApi.getToolListByCarrier(isYmobileUser, isSoftBankUser, isTablet)
            .map(ToolListContentsMapper())
    }

    override fun getPersonalContentsByCarrier(
        isYmobileUser: Boolean,
        isSoftBankUser: Boolean,
        isTablet: Boolean,
        theme: String,
        density: Float,
        skinBalloon: Int
    ): Single<PersonalContents> {
        // Variant of getPersonalContents that sends no location. The other six arguments keep the
        // same order and the same PersonalContentsMapper.
        return remoteApi.getPersonalContentsByCarrier(
            isYmobileUser,
            isSoftBankUser,
            isTablet,
            theme,
            density,
            skinBalloon
        ).map(PersonalContentsMapper())
    }

    override fun getLocalToolContents(
        url: String,
        jis: String,
        isTablet: Boolean
    ): Single<LocalToolContents> {
        // As in getWebContents, the requested url is paired with the returned HTML, here to build
        // LocalToolContents. jis and isTablet are only sent.
        return remoteApi.getLocalToolContents(url, jis, isTablet)
            .map { toLocalToolContents(url, it) }
    }

    override fun getCalendarEvents(
        startDate: String,
        endDate: String,
        updatedTime: Long?
    ): Single<CalendarEventList> {
        // A null updatedTime is forwarded as null; the two date strings are passed unchanged.
        return remoteApi.getCalendarEvents(startDate, endDate, updatedTime).map(CalendarEventListMapper())
    }

    override fun getFollowStock(bcookie: String?, lvt: Long): Single<FollowStock> {
        // getFollowStockSince takes the same bcookie and lvt and uses the same FollowStockMapper,
        // but calls a different RemoteApi method.
        return remoteApi.getFollowStock(bcookie, lvt).map(FollowStockMapper())
    }

    override fun getReview(isTablet: Boolean): Single<Review> {
        return remoteApi.getReview(isTablet).map(ReviewMapper())
    }

    override fun getThemeFollowStatus(themeId: String, userAgent: String): Single<FollowStatus> {
        // The only follow-status call here that builds FollowStatusMapper with false. follow and
        // getThemeFollowStatusFlagged use true.
        return remoteApi.getThemeFollowStatus(themeId, userAgent)
            .map(FollowStatusMapper(false))
    }

    override fun getFollowThemes(
        page: Int
    ): Single<FollowThemeList> {
        return remoteApi.getFollowThemes(page)
            .map(FollowThemePageMapper())
    }

    override fun getTopicsHeadLine(isTablet: Boolean): Single<TopicsHeadLine> {
        return remoteApi.getTopicsHeadLine(isTablet).map(TopicsHeadLineMapper())
    }

    override fun getFollowStockSince(bcookie: String?, lvt: Long): Single<FollowStock> {
        return remoteApi.getFollowStockSince(bcookie, lvt).map(FollowStockMapper())
    }

    override fun getPushListByQuery(pushListQuery: RequestParams): Single<PushList> {
        return remoteApi.getPushListByQuery(pushListQuery).map(PushListMapper())
    }

    override fun isCalendarAuthRegistered(): Single<Boolean> {
        // Returns the RemoteApi Single<Boolean> as it is; no mapper sits between the server
        // response and callers.
        return remoteApi.getAuthCalendarRegistration()
    }

    override fun getFollowFeedForLocation(
        ua: String,
        locationCode: String,
        page: Int
    ): Single<FollowFeed> {
        // Same arguments and same FollowFeedMapper as getFollowFeed; only the RemoteApi method
        // differs.
        return remoteApi.getFollowFeedForLocation(ua, locationCode, page).map(FollowFeedMapper())
    }

    override fun updateLocations(body: UpdateLocationsBody): Single<Locations> {
        // The body is forwarded unchanged, and the updated Locations come back through the same
        // LocationsMapper as getLocations.
        return remoteApi.updateLocations(body).map(LocationsMapper())
    }

    override fun getYmobileStatus(
        model: String,
        opName: String
    ): Single<Ymobile> {
        // Same arguments and same YmobileMapper as getYmobileInfo, but a different RemoteApi
        // method.
        return remoteApi.getYmobileStatus(model, opName)
            .map(YmobileMapper())
    }

    override fun getLuigi(jis: String): Single<Luigi> {
        return remoteApi.getLuigi(jis).map(LuigiMapper())
    }

    override fun getUpdateVersionInfoList(): Single<List<UpdateVersionInfo>> {
        return remoteApi.getUpdateVersionInfoList().map(UpdateVersionInfoMapper())
    }

    override fun updateBookmark2(
        keepId: Long,
        isFolder: Boolean,
        title: String?,
        url: String?,
        folderId: Long?,
        isTablet: Boolean
    ): Completable {
        // title, url and folderId may each be null and are forwarded as null. What null means for
        // the update is decided by RemoteApi.
        return remoteApi.updateBookmark(keepId, isFolder, title, url, folderId, isTablet)
    }

    override fun getPersonalPushTypes(
        rand: Int,
        isTablet: Boolean,
        isYmobile: Boolean
    ): Single<PersonalPushTypes> {
        // rand, isTablet and isYmobile are forwarded in that order; rand is not generated here.
        return remoteApi.getPersonalPushTypes(rand, isTablet, isYmobile).map(PersonalPushTypesMapper())
    }

    override fun getTopLinks(jis: String): Single<List<TopLink>> {
        // TopLinkListMapper turns the response into a plain List of TopLink.
        return remoteApi.getTopLinks(jis).map(TopLinkListMapper())
    }

    override fun getLocationsForLocal(localJis: String?): Single<Locations> {
        return remoteApi.getLocationsForLocal(localJis).map(LocationsMapper())
    }

    override fun getPacificArticleDetail(contentId: String, isTablet: Boolean, bucketId: String?): Single<PacificArticle> {
        return remoteApi.getPacificArticleDetail(contentId, isTablet, bucketId).map(PacificArticleDetailMapper())
    }

    // Counts one more click for the tool in the current month and stores the result.
    override suspend fun updateToolStatistics(tool: BasicTool) {
        // getToolStatistics has already applied removeExpired, so the statistics saved below are
        // built from the pruned set. Anything that call drops is not written back to the
        // datastore.
        val stats = getToolStatistics().incrementMonthlyClicks(tool.id)
        // Saving happens only after the increment succeeds, and both steps run in the caller's
        // coroutine.
        saveToolStatistics(stats)
    }

    private suspend fun saveToolStatistics(toolStatistics: ToolStatistics) {
        // The domain ToolStatistics is converted with toToolStatsToolStatistics before it is
        // handed to the datastore.
        protoDatastoreRepository.saveToolStatistics(toolStatistics.toToolStatsToolStatistics())
    }

    override fun addLifetoolFavorite(idStr: String, isTablet: Boolean): Single<LifetoolFavoriteResult> {
        return remoteApi.addLifetoolFavorite(idStr, isTablet).map(LifetoolFavoriteMapper())
    }

    override fun getAddressByLocation(latitude: String, longitude: String, isTablet: Boolean): Single<Address> {
        // Latitude and longitude are taken as Strings and forwarded without parsing or range
        // checks.
        return remoteApi.getAddressByLocation(latitude, longitude, isTablet).map(AddressMapper())
    }

    override fun getWebSkeletonContents(
        url: String,
        appVersion: String,
        isTablet: Boolean
    ): Single<SkeletonContents> {
        // The requested url is paired with the returned HTML through toSkeletonContentsFromHtml,
        // so the SkeletonContents records which page it came from.
        return remoteApi.getWebSkeletonContents(url, appVersion, isTablet)
            .map { toSkeletonContentsFromHtml(url, it) }
    }

    override fun getNoticeList(isTablet: Boolean): Single<NoticeList> {
        return remoteApi.getNoticeList(isTablet).map(NoticeListMapper())
    }

    override suspend fun getToolStatistics(): ToolStatistics {
        // first() suspends until the datastore flow emits once and then stops collecting. The
        // stored value is converted with ToolStatistics.from and passed through removeExpired
        // before it is returned.
        return ToolStatistics.from(
            protoDatastoreRepository.getToolStatisticsFlow().first()
        )
            .removeExpired()
    }

    override fun getTrendSearchWordInfo(query: String): Single<TrendSearchWordInfo> {
        return remoteApi.getTrendSearchWordInfo(query).map(TrendSearchWordInfoMapper())
    }

    override fun postPersonalPushOptin(body: PersonalPushOptinBody): Single<PersonalPushOptin> {
        // body.toRequest() runs when postPersonalPushOptin is called, before subscription, so
        // anything it throws reaches the caller directly rather than the Single.
        return remoteApi.postPersonalPushOptin(body.toRequest()).map(PersonalPushOptinMapper())
    }

    override fun searchFollowThemes(query: String, page: Int): Single<FollowThemeList> {
        // Shares FollowThemeSearchMapper with getFollowThemeList.
        return remoteApi.searchFollowThemes(query, page).map(FollowThemeSearchMapper())
    }

    @Suppress("UNCHECKED_CAST")
    private fun toSkeletonContents(pair: Pair<*,*>) = SkeletonContents(pair.first as String, pair.second as String)

    private fun pairToSkeletonContents(pair: Pair<String, String>): SkeletonContents {
        // The Pair is already typed as two Strings, so destructuring needs no cast, unlike
        // toSkeletonContents.
        val (first, second) = pair
        return SkeletonContents(first, second)
    }

    private fun toWebContents(url: String, html: String) = WebContents(url, html)

    private fun toLocalToolContents(url: String, html: String) = LocalToolContents(url, html)

    private fun toSkeletonContentsFromHtml(url: String, html: String) = SkeletonContents(url, html)

    override fun moveBookmark2(keepId: Long, isFolder: Boolean, nextKeepId: Long, nextIsFolder: Boolean, isTablet: Boolean): Completable {
        // The entry being moved and the entry it is placed relative to are each identified by a
        // keepId and an isFolder flag, forwarded in that order.
        return remoteApi.moveBookmark(keepId, isFolder, nextKeepId, nextIsFolder, isTablet)
    }

    override fun getCameraSearchByDetection(byteArray: ByteArray, sourceType: String, label: String, permittedVersion: Int,
        detection: CameraSearch.Detection
    ): Single<CameraSearch> =
        remoteApi.getCameraSearchByDetection(
            byteArray,
            sourceType,
            label,
            permittedVersion,
            detection.xmin,
            detection.xmax,
            detection.ymin,
            detection.ymax
        ).map(CameraSearchMapper())

    override fun getRecommendedFollowThemes(page: Int, userAgent: String): Single<FollowThemeList> {
        // FollowRecommendedThemeMapper is used only here; the other theme lists use the search or
        // page mappers.
        return remoteApi.getRecommendedFollowThemes(page, userAgent).map(FollowRecommendedThemeMapper())
    }

    override fun getProtoDatastoreRepository(): ProtoDatastoreRepository {
        // Returns the same instance that stores tool statistics, so writes through it affect what
        // getToolStatistics reads.
        return protoDatastoreRepository
    }
}
