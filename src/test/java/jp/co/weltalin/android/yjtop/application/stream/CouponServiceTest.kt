/*
 * Checks CouponService's first page. Four coupon endpoints are answered by path from a dispatcher,
 * and a CrossUseListener supplies the commerce coupons and offers. Everything is joined into one
 * set, which the test reads for coupon names, hasNext, article titles and a timestamp. The
 * timestamp is the later of the two listener times. For brands, the first list only records
 * arrival times without badges. markBrandBadges then shows a badge only for a brand whose arrival
 * time is later than the recorded one.
 */
package jp.co.weltalin.android.yjtop.application.stream

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.coupon.Brands
import jp.co.weltalin.android.yjtop.domain.model.coupon.CommerceCoupon
import jp.co.weltalin.android.yjtop.domain.model.coupon.OfferPickup
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class CouponServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server
    /**
     * Now in seconds, used as the brand's newArrivalTime on the server and in the brands built
     * below.
     */
    private val now = (System.currentTimeMillis() / 1000).toInt()

    @Before
    fun setUp() {
        // Answering by path means the order of the service's requests does not matter, and any
        // other path gets a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/coupon/coupons" -> MockResponse().setBody(
                    """{"hasNext":true,"coupons":[{"id":"c1","name":"10% off","imageUrl":"i","url":"https://c.example/1","brandId":"b1","isNew":true,"isEdited":false}]}"""
                )
                "/v1/coupon/brands" -> MockResponse().setBody(
                    """{"brands":[{"id":"b1","name":"Cafe","imageUrl":"i","url":"https://c.example/b1","isNew":true,"newArrivalTime":$now}]}"""
                )
                "/v1/coupon/pickup" -> MockResponse().setBody("""{"pickup":{"title":"Pick","contents":[]}}""")
                "/v1/coupon/articles" -> MockResponse().setBody(
                    """{"feed":{"entry":[{"id":"a1","title":"Deals","link":"https://a.example/","updated":"1700000000","spider:provideSiteName":"Site",
                       "spider:article":{"spider:image":[{"url":"https://a.example/i.jpg"}]},"spider:shannon":{}}]}}"""
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    @Test
    fun theFirstPageJoinsCouponsBrandsPickupArticlesAndOffersAndNewBrandsGetABadge() {
        DomainRegistry.init(context)
        // Only the commerce coupons and offer pickup are answered. Every other listener method
        // throws through error(), so any unexpected call fails the test.
        val service = CouponService(object : CrossUseListener {
            // Long.MAX_VALUE here against 0L for the offers means the later time, and so the set's
            // timestamp, is Long.MAX_VALUE.
            override fun getCommerceCoupons() = Single.just(Response<List<CommerceCoupon>>(emptyList(), Long.MAX_VALUE))
            override fun getOfferPickupCoupons() = Single.just(Response<List<OfferPickup>>(emptyList(), 0L))
            override fun getHomeNoticeItems() = error("the coupons ask no notices")
            override fun getPersonalTopLink1st() = error("the coupons ask no top link")
            override fun getLifetoolXUses() = error("the coupons ask no tools")
            override fun getBottomTabPromoBalloon() = error("the coupons ask no balloon")
            override fun getLifetoolCustomizeBalloon() = error("the coupons ask no balloon")
            override fun getToolBalloonInfo() = error("the coupons ask no balloon")
            override fun getPpaModalBucketInfo() = error("the coupons ask no modal")
            override fun campaigns() = error("the coupons ask no campaigns")
            override fun stbXreco() = error("the coupons ask no slots")
            override fun stbCoupon() = error("the coupons ask no slots")
            override fun secondStbXreco() = error("the coupons ask no slots")
            override fun secondStbCoupon() = error("the coupons ask no slots")
        })

        // Page 1 is the first page, the case in which the brand arrival times are recorded.
        val set = service.getCouponSet(page = 1).blockingGet()

        assertEquals(listOf("10% off"), set.couponList.map { it.name })
        assertTrue(set.couponHasNext)
        assertEquals(listOf("Deals"), set.articles.map { it.title })
        assertEquals(Long.MAX_VALUE, set.timestamp) // the later of the coupons' and the offers' times
        assertFalse(set.brandList.single().isShowBadge) // the first list only records the arrival times

        // seen has the recorded arrival time now, and newer has now + 1.
        val seen = Brands.Brand("b1", "Cafe", "i", "u", true, now)
        val newer = Brands.Brand("b1", "Cafe", "i", "u", true, now + 1)
        // An arrival time equal to the recorded one gives no badge. The next line shows that a
        // later time by one second does give one.
        assertFalse(service.markBrandBadges(Brands(listOf(seen))).brandList.single().isShowBadge)
        assertTrue(service.markBrandBadges(Brands(listOf(newer))).brandList.single().isShowBadge)
    }
}
