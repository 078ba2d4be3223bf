/*
 * Checks the all tab's row rules without a network. The stream is built from inline JSON through
 * the app's own mapper, and ads and cross-use slots are built directly; the tests read back view
 * types and item classes. Whole-list tests go through AllAdapter, whose setters take articles,
 * digests, ads and slots, and read the rows after setQuriosityUpdated(true). Rule tests call a
 * presenter from DefaultAllAdapterModule directly, through setItems and the slot setters.
 * Listeners the code needs but the tests don't check are dynamic proxies that answer false or
 * null.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import androidx.test.core.app.ApplicationProvider
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdMuteText
import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.domain.model.StbXrecoDsp
import jp.co.weltalin.android.yjtop.domain.model.StbXrecoMore
import jp.co.weltalin.android.yjtop.domain.model.StbXrecoSvc
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.repository.mapper.QuriosityMapper
import jp.co.weltalin.android.yjtop.network.api.json.QuriosityJson
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityRequestBuilder
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.stream2.all.AllScreen
import jp.co.weltalin.android.yjtop.stream2.ads.AdCardViewHolder
import jp.co.weltalin.android.yjtop.stream2.ads.AdMuteItem
import jp.co.weltalin.android.yjtop.stream2.ads.SponsoredAdItem
import jp.co.weltalin.android.yjtop.stream2.ads.TopicsAdItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnCarouselItem
import jp.co.weltalin.android.yjtop.stream2.ads.YdnDynamicCarouselItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.app.Activity
import android.widget.FrameLayout
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/** The all tab's row rules: the rows' order and where ads go ([AllAdapter] over [AllAdapterPresenter]). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AllAdapterPresenterTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /** A list or listener that hears what it is told and does nothing. */
    private inline fun <reified T> noting(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        if (method.returnType == Boolean::class.javaPrimitiveType) false else null
    } as T

    /**
     * Made fresh in setUp for each test. Within a test, later calls see the state that earlier
     * calls left on it.
     */
    private lateinit var presenter: AllAdapterPresenter

    /** The all tab's list whose presenter hears nothing (its host is a plain activity). */
    private fun allAdapter(): AllAdapter {
        // The activity is built but not set up; the listener only hands it out.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Like noting(), but getActivity answers with the activity, so code that asks the listener
        // for its host gets a real one.
        val listener = Proxy.newProxyInstance(AllAdapter.Listener::class.java.classLoader, arrayOf(AllAdapter.Listener::class.java)) { _, method, _ ->
            if (method.name == "getActivity") activity else if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as AllAdapter.Listener
        return AllAdapter(context, ServiceLoggerImpl(AllScreen()), listener)
    }

    /** The stream's answer: [count] articles and [digests] digests (with the given image numbers). */
    private fun answer(count: Int, digests: List<Int> = emptyList()): Quriosity {
        // Every digest gets the same 4 by 3 images. Only sl_image's img_num varies, taken from the
        // digests list.
        val image = """[{"view":{"url":"https://img.invalid/i","width":4,"height":3,"resize_ratio":"1","status":1}}]"""
        // Article n gets articleID an, title tn and contentID cn. With count 3 the content ids are
        // c1, c2 and c3, which the swipe-back test uses.
        val json = """{"entry":[${(1..count).joinToString(",") {
            """{"articleID":"a$it","title":"t$it","urls":[{"url":"https://news.invalid/$it"}],"contentID":"c$it","serviceID":"s","isOptimizedContent":0,"contentType":"article"}"""
        }}],"digest":[${digests.mapIndexed { i, num ->
            """{"articleID":"d$i","title":"d$i","urls":[{"url":"https://news.invalid/d$i"}],"contentID":"d$i","serviceID":"s","isOptimizedContent":0,"contentType":"article",
               "image":$image,"image2":$image,"image3":$image,"sl_image":[{"view":{"url":"u","width":4,"height":3,"resize_ratio":"1","status":1,"img_num":$num}}]}"""
        }.joinToString(",")}],"openSearch":{"hasNext":0}}"""
        // Fields that QuriosityJson does not declare are ignored rather than failing the parse.
        val parsed = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(json, QuriosityJson::class.java)
        // Maps with the app's own mapper and a default request, so articles and digests come out
        // as the domain model the adapter and presenter take.
        return QuriosityMapper(QuriosityRequestBuilder().build()).apply(parsed)
    }

    /**
     * The template id doubles as the ad id. The size is 16 by 9 (landscape) by default. The tests
     * below pick each ad's row kind by template and size.
     */
    private fun ad(template: String, width: Int = 16, height: Int = 9) =
        AdData(YdnAdData(template, null, null, null, null).setAdId(template).setImageSize(width, height))

    private fun xreco() = StbXreco("q", "b", 0, StbXrecoSvc("s"), StbXrecoDsp("d"), StbXrecoMore("more", "https://x.invalid/"),
        emptyList(), "p", 1, 2, 3)

    private fun coupon() = StbCoupon("", 1, 1, "https://c.invalid/", "coupon", "s", false, "k", "x", "p", 1, 2, 3)

    @Before
    fun setUp() {
        DomainRegistry.init(context)
        presenter = DefaultAllAdapterModule().createPresenter(noting(), noting(), context)
    }

    @Test
    fun theRowsComeLinksDigestsFirstSlotArticlesWithAnAdWhereTheLastSixRowsHoldNoneThenTheSecondSlot() {
        val adapter = allAdapter()
        // A single digest with image number 1, which the expected rows place as a small digest
        // (12).
        val stream = answer(12, digests = listOf(1))
        adapter.setTopLinks(listOf(TopLink(TopLink.Level.INFO, "link", "https://l.invalid/", "1", TopLink.Type.TEXT, "", "", 0f, 0f)))
        adapter.setQuriosityArticles(stream.articles)
        adapter.setQuriosityDigests(stream.digests)
        adapter.setYdnAds((1..3).map { ad("native") })
        adapter.setStb1Coupon(coupon())
        adapter.setStb2Xreco(xreco())

        // Gives 18 rows from 12 articles and 3 ads: 5 before the second ad row, 6 articles, the ad
        // row, 5 articles and the second slot. The articles split 1 + 6 + 5, so only two of the
        // three ads are placed.
        adapter.setQuriosityUpdated(true)

        // link 20, first slot's coupon 81, small digest 12, articles 0 with an ad row 200 after the first and after six
        // more, the second slot's items 83; the third ad finds no place in the last five
        assertEquals(listOf(20, 81, 12, 0, 200) + List(6) { 0 } + 200 + List(5) { 0 } + 83, (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
    }

    @Test
    fun aBrandPanelAdInTheStreamTakesItsInFeedRow() {
        val adapter = allAdapter()
        adapter.setQuriosityArticles(answer(1).articles)
        adapter.setYdnAds(listOf(ad("premium")))

        // With one article and one premium ad, the ad still gets a row after the only article, of
        // type 91.
        adapter.setQuriosityUpdated(true)

        assertEquals(listOf(0, 91), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // The adapter creates the brand panel image holder for type 91.
        assertTrue(adapter.onCreateViewHolder(FrameLayout(context), 91) is BrandPanelInfeedImageAdViewHolder)
    }

    @Test
    fun theTopicsAdsCardComesBeforeTheStreamApartFromTheCarouselRow() {
        val adapter = allAdapter()
        adapter.setQuriosityArticles(answer(1).articles)
        adapter.setTopicsAds(listOf(ad("topics")))

        adapter.setQuriosityUpdated(true)

        // The topics ad row (231) comes ahead of the only article.
        assertEquals(listOf(231, 0), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // The presenter creates the card holder for 231 itself, given do-nothing listeners.
        assertTrue(presenter.createViewHolder(FrameLayout(context), 231, noting(), noting()) is AdCardViewHolder)
    }

    @Test
    fun adsBecomeTheirRowsByKindAndAMutedAdItsMuteText() {
        // Setting adMuteText turns this native ad into an AdMuteItem, where the unmuted native ad
        // becomes a YdnAdItem.
        val muted = ad("native").apply { adMuteText = AdMuteText("muted") }
        val plain = ad("premium")
        // The dynamic ad is defined by its carousel items rather than an image size.
        val dynamic = AdData(YdnAdData("dynamic", null, null, null, null).setCarouselItems(listOf("a", "b")))

        // One row per ad, in input order; only the premium ad stays the AdData it was.
        val rows = presenter.replaceWithAdItems(listOf(muted, ad("carousel"), dynamic, ad("native"), plain))

        assertEquals(listOf(AdMuteItem::class, YdnCarouselItem::class, YdnDynamicCarouselItem::class, YdnAdItem::class, AdData::class),
            rows.map { it::class })
        // a landscape ad that is no native one takes the stream's row, a square one the topics' row
        presenter.setItems(listOf(plain, ad("premium", 300, 300)))
        // The 16 by 9 premium ad gives type 32, and the 300 by 300 one gives type 30.
        assertEquals(listOf(32, 30), listOf(presenter.getItemViewType(0), presenter.getItemViewType(1)))
    }

    @Test
    fun theSwipeBackAdFollowsTheOpenedArticleOnlyBeforeAnotherArticleOrTheEndAndOnce() {
        val articles = answer(3).articles
        presenter.setSwipeBackAd(listOf(ad("native")))
        // The second call does not replace the first: the id read back below is c2.
        presenter.setPendingContentId("c2")
        presenter.setPendingContentId("c3")
        presenter.setItems(articles)
        // c2 is followed by c3, another article, with no ad between them, so the slot is valid.
        assertTrue(presenter.isPendingContentValid())
        assertEquals("c2", presenter.getPendingContentId())

        // Once the ad is marked shown, the slot is no longer valid, so the ad follows the article
        // only once.
        presenter.setAdShown(true)
        assertFalse(presenter.isPendingContentValid())

        // an ad already after it: no slot, and the swipe-back ad is dropped
        presenter.clearPendingState()
        presenter.setSwipeBackAd(listOf(ad("native")))
        presenter.setPendingContentId("c1")
        // c1 is followed directly by an ad row.
        presenter.setItems(listOf(articles[0], ad("native"), articles[1]))
        assertFalse(presenter.isPendingContentValid())
        assertNull(presenter.getSwipeBackAd())
    }

    @Test
    fun theSlotsTakeTheirAdsByKindAndSize() {
        // first cross-use slot: an ad of the standard (landscape) size as it is, another size as a sponsored row
        presenter.setSponsoredAd(listOf(ad("native"), ad("premium")))
        // The first ad is 16 by 9, so the slot gives back a plain AdData.
        assertTrue(presenter.getSponsoredAd() is AdData)
        presenter.setSponsoredAd(listOf(ad("native", 300, 300)))
        // A 300 by 300 native ad is wrapped as a SponsoredAdItem instead.
        assertTrue(presenter.getSponsoredAd() is SponsoredAdItem)
        presenter.setSponsoredAd(null)
        // null leaves the slot empty.
        assertNull(presenter.getSponsoredAd())

        // topics slot: a topics ad as its card, a panel as an ad row, a banner as the topics' ad, another kind not at all
        presenter.setTopicsAdList(listOf(ad("topics")))
        assertTrue(presenter.getTopicsAdItem() is TopicsAdItem)
        presenter.setTopicsAdList(listOf(ad("panel")))
        // A panel ad becomes an ad row of type 210.
        assertEquals(210, presenter.getTopicsAdItem()!!.viewType())
        val banner = ad("topics_banner")
        presenter.setTopicsAdList(listOf(banner))
        // A topics banner gives no item but is kept as the topics ad.
        assertEquals(null to banner, presenter.getTopicsAdItem() to presenter.getTopicsAd())
        presenter.setTopicsAdList(listOf(ad("native")))
        // A native ad in the topics list leaves both empty.
        assertEquals(null to null, presenter.getTopicsAdItem() to presenter.getTopicsAd())
    }

    @Test
    fun aCrossUseSlotShowsItsItemsItsCouponOrBoth() {
        // An empty slot has no holder.
        assertNull(presenter.getFirstStbHolder())
        presenter.setFirstStbXreco(xreco())
        // With only items the first slot's type is 80.
        assertEquals(80, presenter.getFirstStbHolder()!!.viewType())
        presenter.setFirstStbCoupon(coupon())
        // With a coupon added to the items, the type becomes 82.
        assertEquals(82, presenter.getFirstStbHolder()!!.viewType())
        presenter.setSecondStbCoupon(coupon())
        // The second slot with only a coupon gives 84.
        assertEquals(84, presenter.getSecondStbHolder()!!.viewType())
    }

    @Test
    fun theFirstDigestIsLargeWithALargeImageAndTheNextTwoMiddleTogether() {
        // Image numbers 3, 2, 2, 3 give 10, 11, 11, 12: large first, the second and third as a
        // middle pair, small fourth.
        val digests = answer(1, digests = listOf(3, 2, 2, 3)).digests
        presenter.setItems(digests)
        assertEquals(listOf(10, 11, 11, 12), digests.indices.map { presenter.getItemViewType(it) })

        // the second and third are a pair: one without its middle image makes both small
        val unpaired = answer(1, digests = listOf(1, 2)).digests
        // With numbers 1 and 2, the first digest is small (12), not large. The second has no third
        // digest to pair with, so it is small (12) too.
        presenter.setItems(unpaired)
        assertEquals(listOf(12, 12), unpaired.indices.map { presenter.getItemViewType(it) })
    }
}
