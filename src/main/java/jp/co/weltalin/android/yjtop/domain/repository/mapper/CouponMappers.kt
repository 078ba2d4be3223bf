/*
 * Four stateless mappers turn the coupon API's JSON into domain models: a coupon list page, the
 * brand screen with its banners, the pickup banner and the coupon tab's article feed. Each is an
 * RxJava Function applied to one JSON object, and they share no state. BrandsMapper holds only the
 * isTablet flag given at construction and hands it to Brands. Missing optional strings and lists
 * mostly become empty values rather than nulls, as noted on each mapper.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.FollowInfo
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.model.coupon.Brands
import jp.co.weltalin.android.yjtop.domain.model.coupon.Coupon
import jp.co.weltalin.android.yjtop.domain.model.coupon.Coupons
import jp.co.weltalin.android.yjtop.domain.model.coupon.PickupBanner
import jp.co.weltalin.android.yjtop.network.api.json.coupon.ArticlesJson
import jp.co.weltalin.android.yjtop.network.api.json.coupon.BrandsJson
import jp.co.weltalin.android.yjtop.network.api.json.coupon.CouponsJson
import jp.co.weltalin.android.yjtop.network.api.json.coupon.PickupJson
import java.util.Date
import java.util.concurrent.TimeUnit

/** One page of the coupon list. */
class CouponsMapper : Function<CouponsJson, Coupons> {
    /**
     * Coupons keep the JSON order, and hasNext is passed through unchanged.
     */
    override fun apply(json: CouponsJson) = Coupons(
        json.coupons.map { Coupon(it.id, it.name, it.imageUrl, it.url, it.brandId, it.isNew, it.isEdited) }, json.hasNext
    )
}

/** The coupon brands with the campaign, treasure box and mileage banners; the brand list is shortened on phones. */
class BrandsMapper(private val isTablet: Boolean) : Function<BrandsJson, Brands> {
    /**
     * A missing new-arrival time becomes 0, and a missing campaign becomes the empty Campaign()
     * rather than null. A missing takarabako or lypMileage stays null.
     */
    override fun apply(json: BrandsJson) = Brands(
        json.brands.map { Brands.Brand(it.id, it.name, it.imageUrl, it.url, it.isNew, it.newArrivalTime ?: 0) },
        json.campaign?.let { Brands.Campaign(it.id, it.name, it.imageUrl, it.url, it.aid) } ?: Brands.Campaign(),
        json.takarabako?.let { Brands.Takarabako(it.url, it.imageUrl, it.position) },
        json.lypMileage?.let { Brands.LypMileage(it.url, it.imageUrl, it.position) },
        isTablet
    )
}

/** The pickup banner; no pickup is the empty one. */
class PickupBannerMapper : Function<PickupJson, PickupBanner> {
    /**
     * Missing coupon or brand ids become empty strings. When there is no pickup, the empty
     * Pickup() is used, so the banner's pickup is never null.
     */
    override fun apply(json: PickupJson) = PickupBanner(
        json.pickup?.let { pickup ->
            PickupBanner.Pickup(
                pickup.title,
                pickup.contents.map { PickupBanner.Content(it.couponId.orEmpty(), it.brandId.orEmpty(), it.name, it.imageUrl, it.url, it.aid) }
            )
        } ?: PickupBanner.Pickup()
    )
}

/** The coupon tab's articles (a feed; update times as epoch seconds, text). */
class CouponArticlesMapper : Function<ArticlesJson, List<FollowFeedArticle>> {
    /**
     * Entries keep feed order, and each one gets FollowInfo.empty() because the coupon feed
     * carries no theme. The update text is read as seconds: "1700" becomes 1700000 ms after the
     * epoch, while text that is not a number gives 0, the epoch itself.
     */
    override fun apply(json: ArticlesJson): List<FollowFeedArticle> = json.feed.entry.map {
        // The thumbnail is the first image's url, or empty when there is none. No media gives
        // MediaType.UNKNOWN with an empty url. The content counts as optimized only when
        // isOptimizedContent equals 1, so 0, 2 or any other value gives false. The video's
        // platform is taken from the shannon block rather than from the video.
        FollowFeedArticle(
            FollowInfo.empty(), it.id, it.title, it.link, Date(TimeUnit.SECONDS.toMillis(it.updated.toLongOrNull() ?: 0L)),
            it.provideSiteName, it.article.image.firstOrNull()?.url.orEmpty(),
            FollowFeedArticle.Media(
                it.media?.let { media -> FollowFeedArticle.Media.MediaType.of(media.type) } ?: FollowFeedArticle.Media.MediaType.UNKNOWN,
                it.media?.url.orEmpty()
            ),
            it.shannon.isOptimizedContent == 1, it.shannon.serviceId.orEmpty(), it.shannon.contentId.orEmpty(),
            ShannonContentType.of(it.shannon.contentType),
            it.video?.let { video -> FollowFeedArticle.Video(video.duration, it.shannon.platform.orEmpty()) } ?: FollowFeedArticle.Video.EMPTY_INSTANCE
        )
    }
}
