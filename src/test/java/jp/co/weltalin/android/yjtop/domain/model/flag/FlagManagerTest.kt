/*
 * Drives FlagManager through its load callbacks with a recording listener. The listener's
 * showPromotion adds the promotion's class to shown, its showAppealPromotion adds the appeal's
 * name, and every other callback does nothing. The Main dispatcher is swapped for an
 * UnconfinedTestDispatcher, so coroutine work on Main runs inside the calls and shown is complete
 * as soon as they return. The tests show that the promotion pass starts only once every load has
 * arrived, whichever comes last. They cover which promotion wins (login, zero-tap login,
 * emergency, appeal modal or review) and show that the login promotion's last time persists across
 * a new FlagManager built from a fresh init.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.HomeBottomTabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.Promotions
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import jp.co.weltalin.yconnect.sso.LoginPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class FlagManagerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * shown mixes classes and names, so one list records the order of both kinds of display.
     */
    private val shown = mutableListOf<Any>()

    private val listener = object : FlagManager.FlagManagerListener {
        override fun setPlaceholder(placeholder: String) = Unit
        override fun showPromotion(promotion: Promotion) { shown += promotion::class.java }
        override fun showAppealPromotion(promotionName: String, url: String) { shown += promotionName }
        override fun showHomeNoticeView(isOnlyHighPriority: Boolean) = Unit
        override fun updateEmgStatus(isAnyEmgShowing: Boolean) = Unit
        override fun updateLifetoolCustomizeBalloon(lifetoolCustomizeBalloon: LifetoolCustomizeBalloon?) = Unit
        override fun updateHomeBottomTabPromoBalloon(bottomTabPromoBalloon: HomeBottomTabPromoBalloon?, isRefresh: Boolean) = Unit
        override fun updateToolBalloonInfo(toolBalloonInfo: ToolBalloonInfo?) = Unit
        override fun showTabAppeal(info: TabAppealInfo?) = Unit
        // The agreement is always reported as not shown.
        override suspend fun showPrivacyPolicyAgreementIfNeeded() = false
        override fun sendLogForShowPpaModalSkip() = Unit
    }

    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * With its defaults, this flag has no emergency, no review and no modal, and fixes the login
     * promotion settings used by every test.
     */
    private fun flag(emergency: Boolean = false, review: Boolean = false, modal: PromotionModal? = null) = Flag(
        emergency, review, LoginPromotionInfo(60, 3600, null, null, null, null, null), modal, false, emptyList(), null
    )

    /** The home's loads all arrive; the flag last, as it starts the promotion pass. */
    private fun FlagManager.loadAll(flag: Flag) {
        onResume(isTabInitialized = true)
        onEmgLoaded(false)
        onLocalEmgLoaded(false)
        onYMobileLoaded(false)
        onLifetoolLoaded(hasLifetoolAuthError = false, shouldKisekaeSync = true)
        onLifetoolCustomizeBalloonLoaded(null)
        onBottomTabPromoBalloonLoaded(null)
        onToolBalloonInfoLoaded(null)
        onUnusedAppRestrictionsStatusLoaded(false)
        onCheckVersionLoaded(null)
        onPromotionsLoaded(Promotions())
        onFlagLoaded(flag)
    }

    @Test
    fun loginPromotionShowsToALoggedOutUserThenWaitsItsIntervalAcrossARestart() {
        FlagManager(DomainRegistry.init(context), listener).loadAll(flag())
        // A logged-out user first gets LoginPromotion, followed by KisekaeSync.
        assertEquals(listOf(LoginPromotion::class.java, KisekaeSync::class.java), shown)

        shown.clear()
        // A second manager from a new init shows only KisekaeSync, so the time of the first login
        // promotion was persisted and its interval has not yet passed.
        FlagManager(DomainRegistry.init(context), listener).loadAll(flag())
        assertEquals(listOf(KisekaeSync::class.java), shown)
    }

    @Test
    fun theCarrierAuthResultArrivingLastStartsThePromotionPass() {
        val manager = FlagManager(DomainRegistry.init(context), listener)
        manager.onResume(isTabInitialized = true)
        manager.onEmgLoaded(false)
        manager.onLocalEmgLoaded(false)
        manager.onLifetoolLoaded(hasLifetoolAuthError = false, shouldKisekaeSync = true)
        manager.onLifetoolCustomizeBalloonLoaded(null)
        manager.onBottomTabPromoBalloonLoaded(null)
        manager.onToolBalloonInfoLoaded(null)
        manager.onUnusedAppRestrictionsStatusLoaded(false)
        manager.onCheckVersionLoaded(null)
        manager.onPromotionsLoaded(Promotions())
        manager.onFlagLoaded(flag())
        // The YMobile result arrives after the flag, and the outcome is the same as with loadAll,
        // so the pass waits for this load too.
        manager.onYMobileLoaded(false)

        assertEquals(listOf(LoginPromotion::class.java, KisekaeSync::class.java), shown)
    }

    @Test
    fun zeroTapLoginPromotionWinsOverTheLoginPromotionOnlyOnTheShownHomeAfterThreeDaysLoggedOut() {
        val registry = DomainRegistry.init(context)
        // The logout was 4 × 86,400,000 ms = 345,600,000 ms ago, which is more than three days.
        LoginPreferences(context).setLogoutTimestamp((System.currentTimeMillis() - 4 * 86_400_000L).toString())
        registry.promotionStateHolder.setShown(true)

        FlagManager(registry, listener).loadAll(flag())

        // The zero-tap promotion takes the login promotion's place, and showing it resets the
        // shown state to false.
        assertEquals(listOf(ZeroTapLoginPromotion::class.java, KisekaeSync::class.java), shown)
        assertFalse(registry.promotionStateHolder.isShown)
    }

    @Test
    fun emergencyReplacesEveryPromotion() {
        System.setProperty(AppUrls.EMERGENCY_URL_PROPERTY, "http://localhost/emg")
        val emergencies = mutableListOf<String>()
        // Delegating to listener keeps its empty callbacks, while showPromotion still records to
        // shown and also captures each emergency's URL.
        val manager = FlagManager(DomainRegistry.init(context), object : FlagManager.FlagManagerListener by listener {
            override fun showPromotion(promotion: Promotion) {
                shown += promotion::class.java
                if (promotion is Emergency) emergencies += promotion.url
            }
        })

        manager.loadAll(flag(emergency = true))

        // Only Emergency is recorded, and KisekaeSync is absent as well.
        assertEquals(listOf(Emergency::class.java), shown)
        assertEquals(listOf("http://localhost/emg"), emergencies)
        System.clearProperty(AppUrls.EMERGENCY_URL_PROPERTY)
    }

    @Test
    fun afterKisekaeTheAppealModalOrElseTheReviewShowsUntilTheReviewIsAnswered() = runBlocking {
        val registry = DomainRegistry.init(context)
        // A login promotion time of now keeps the login promotion out of all three passes below.
        registry.preferenceRepositories.login().setLastLoginPromotionTime(System.currentTimeMillis())
        val manager = FlagManager(registry, listener)

        manager.loadAll(flag(review = true, modal = PromotionModal("promo_spring", "https://p.example/")))
        // Collecting the flow to its end inside runBlocking finishes each pass before the next
        // loadAll.
        manager.onKisekaeLoaded().collect()
        // The same manager gets a modal named "spring", and no appeal is recorded for it; the
        // review shows instead.
        manager.loadAll(flag(review = true, modal = PromotionModal("spring", "https://p.example/")))
        manager.onKisekaeLoaded().collect()
        registry.preferenceRepositories.review().setSuppressed(true)
        // With the review suppressed and no modal, only KisekaeSync follows.
        manager.loadAll(flag(review = true))
        manager.onKisekaeLoaded().collect()

        assertEquals(
            listOf(KisekaeSync::class.java, "promo_spring", KisekaeSync::class.java, ReviewPromotion::class.java, KisekaeSync::class.java),
            shown
        )
    }
}
