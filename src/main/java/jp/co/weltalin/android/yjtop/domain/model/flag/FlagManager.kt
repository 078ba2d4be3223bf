/*
 * Collects the home screen's separately loaded inputs (flag, emergency states, promotions,
 * balloons, version and hibernation status) and decides which promotions to pass to the listener.
 * Each on…Loaded callback stores its value and calls checkPromotion, which runs the high-priority
 * chain in showPromotionIfNeeded only once isAllLoaded is true. That chain sets
 * highPriorityShowing and configures kisekaeSync. After the kisekae step, the flow from
 * onKisekaeLoaded fires the one-shot balloon checkers and then shows the first eligible
 * lower-priority promotion. onResume and onRefresh clear the loaded state and re-arm the checkers,
 * so the callbacks must arrive again before anything is shown.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.model.HomeBottomTabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.Promotions
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.UpdateVersionInfo
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class FlagManager @JvmOverloads constructor(
        private val domainRegistry: DomainRegistry,
        private val listener: FlagManagerListener,
        private val emergency: Emergency = Emergency(),
        private val reLoginPromotion: ReLoginPromotion = ReLoginPromotion(domainRegistry),
        private val zeroTapLoginPromotion: ZeroTapLoginPromotion = ZeroTapLoginPromotion(domainRegistry),
        private val loginPromotion: LoginPromotion = LoginPromotion(domainRegistry),
        private val tutorialBalloonPromotion: TutorialBalloonPromotion = TutorialBalloonPromotion(domainRegistry),
        private val kisekaeSync: KisekaeSync = KisekaeSync(),
        private val appealPromotion: AppealPromotion = AppealPromotion(domainRegistry),
        private val reviewPromotion: ReviewPromotion = ReviewPromotion(domainRegistry),
        private val searchShortcutPromotion: SearchShortcutPromotion = SearchShortcutPromotion(domainRegistry),
        private val searchPinWidgetPromotion: SearchPinWidgetPromotion = SearchPinWidgetPromotion(),
        private val tabUpdate: TabUpdate = TabUpdate(domainRegistry),
        private val browserSyncPromotion: BrowserSyncPromotion = BrowserSyncPromotion(domainRegistry.promotionStateHolder, domainRegistry.loginService),
        private val restrictHibernationPromotion: RestrictHibernationPromotion = RestrictHibernationPromotion(domainRegistry),
        private val versionUpPromotion: VersionUpPromotion = VersionUpPromotion()
) {

    /**
     * Null means not loaded yet or reset; both promotion passes return early while it is null.
     */
    @JvmField var flag: Flag? = null
    private var promotions: Promotions? = null
    /**
     * These nullable Booleans are tri-state: null means the callback has not arrived, which the
     * two loaded checks rely on.
     */
    @JvmField var hasEmg: Boolean? = null
    @JvmField var hasLocalEmg: Boolean? = null
    @JvmField var hasHomeNotice: Boolean? = null
    @JvmField var hasTopLink1st: Boolean? = null
    @JvmField var hasLifetoolAuthError: Boolean? = null
    private var lifetoolCustomizeBalloon: LifetoolCustomizeBalloon? = null
    var bottomTabPromoBalloon: HomeBottomTabPromoBalloon? = null
    var toolBalloonInfo: ToolBalloonInfo? = null
    private var isLifetoolCustomizeLoaded: Boolean = false
    private var isBottomTabPromoBalloonLoaded: Boolean = false
    private var isToolBalloonInfoLoaded: Boolean = false
    private var isTopLink1stCritical: Boolean = false
    private var isVoiceSearch: Boolean = false
    private var isTabInitialized: Boolean = false
    /**
     * One-shot callbacks armed by resetOneShotPromotionCheckers; each sets itself to null after
     * doing its work, so it acts once per resume or refresh cycle.
     */
    private var lifetoolCustomizeBalloonChecker: ((isAnyEmgShowing: Boolean) -> Unit)? = null
    private var bottomTabPromoBalloonChecker: ((isAnyEmgShowing: Boolean) -> Unit)? = null
    private var toolBalloonInfoChecker: ((isAnyEmgShowing: Boolean) -> Unit)? = null
    private var tabPromoBalloonChecker: (() -> Unit)? = null
    private var privacyPolicyAgreementChecker: (() -> Unit)? = null

    /**
     * Set by the first pass and read by the post-kisekae flow, which shows nothing further while
     * it is true.
     */
    private var highPriorityShowing: Boolean = false

    /**
     * Copies each entry's id and the ids of the whole object but replaces every message with an
     * empty string, e.g. two entries in, two entries out with the same ids and blank text; returns
     * null when no info is loaded.
     */
    private fun emptyMessageToolBalloonInfo(): ToolBalloonInfo? {
        val currentToolBalloonInfo = toolBalloonInfo
        if (currentToolBalloonInfo != null) {
            val emptyMessageInfoList: MutableList<ToolBalloonInfo.Info> = mutableListOf()
            for (info in currentToolBalloonInfo.infoList) {
                emptyMessageInfoList.add(ToolBalloonInfo.Info(info.id, ""))
            }
            return ToolBalloonInfo(emptyMessageInfoList, currentToolBalloonInfo.positionId, currentToolBalloonInfo.scenarioId, currentToolBalloonInfo.offerId, currentToolBalloonInfo.aggregateId)
        }
        return null
    }

    /**
     * hasHomeNotice, hasTopLink1st and hasLifetoolAuthError are not required here; they only gate
     * the home notice.
     */
    fun isAllLoaded(): Boolean {
        return hasEmg != null && hasLocalEmg != null && flag != null && promotions != null &&
                reLoginPromotion.isLoaded() && isLifetoolCustomizeLoaded && isBottomTabPromoBalloonLoaded && isToolBalloonInfoLoaded &&
                restrictHibernationPromotion.isLoaded &&
                versionUpPromotion.isLoaded
    }

    /**
     * Does not need flag or promotions, so the home notice can be shown before the promotion chain
     * is ready.
     */
    fun isShowHomeNoticeLoaded(): Boolean {
        return hasEmg != null && hasLocalEmg != null && hasTopLink1st != null && hasLifetoolAuthError != null && hasHomeNotice != null
    }

    private fun isAnyEmgShowing(): Boolean {
        return hasEmg == true || hasLocalEmg == true
    }

    private fun updateEmgStatus() {
        listener.updateEmgStatus(isAnyEmgShowing())
    }

    fun checkPromotion() {
        // Every loader calls this, so the chain runs when the last required value arrives and
        // again on any later callback while all stays loaded.
        if (!isAllLoaded()) return
        showPromotionIfNeeded()
    }

    fun showHomeNoticeIfNeeded() {
        if (!isShowHomeNoticeLoaded()) return
        // Passes true when any emergency is showing or the top link is critical.
        listener.showHomeNoticeView(isAnyEmgShowing() || isTopLink1stCritical)
    }

    fun showPromotionIfNeeded() {
        val flag = this.flag ?: return

        // 現在のチェック処理に応じて以降のチェック処理をスキップするかどうかをセットする
        highPriorityShowing = false

        // 既にブロック判定されていたら初期状態に戻す
        kisekaeSync.blockBalloon = false

        // The tutorial balloon does not set highPriorityShowing, so a high-priority promotion
        // below can still be shown in the same pass; it only blocks the kisekae balloon.
        if (!isAnyEmgShowing() && tutorialBalloonPromotion.isShowable()) {
            listener.showPromotion(tutorialBalloonPromotion)
            kisekaeSync.blockBalloon = true
        }

        // 音声検索時はキセリプ同期をスキップし、以降の優先プロモーションも表示しない
        if (isVoiceSearch) {
            kisekaeSync.skipKisekaeSync = true
            highPriorityShowing = true
        }

        // Order is version up, hibernation restriction, re-login, zero-tap login, login; the first
        // showable one sets highPriorityShowing and blocks those after it, e.g. a showable version
        // up hides a showable re-login.
        if (!isAnyEmgShowing() && !highPriorityShowing && versionUpPromotion.isShowable(flag)) {
            listener.showPromotion(versionUpPromotion)
            kisekaeSync.skipKisekaeSync = true
            highPriorityShowing = true
        }

        // 休止アプリ制限プロモーション
        if (!isAnyEmgShowing() && !highPriorityShowing && restrictHibernationPromotion.isShowable(flag)) {
            listener.showPromotion(restrictHibernationPromotion)
            // Marks the promotion as on screen, which it may read itself.
            restrictHibernationPromotion.isShowing = true
            kisekaeSync.skipKisekaeSync = true
            highPriorityShowing = true
        }

        // Ymobile再ログイン
        if (!isAnyEmgShowing() && !highPriorityShowing && reLoginPromotion.isShowable(flag)) {
            listener.showPromotion(reLoginPromotion)
            kisekaeSync.skipKisekaeSync = true
            highPriorityShowing = true
        }

        // ゼロタップログイン
        if (!isAnyEmgShowing() && !highPriorityShowing && zeroTapLoginPromotion.isShowable(flag)) {
            listener.showPromotion(zeroTapLoginPromotion)
            kisekaeSync.skipKisekaeSync = true
            highPriorityShowing = true
        }

        // ログインプロモーション
        if (!isAnyEmgShowing() && !highPriorityShowing && loginPromotion.isShowable(flag)) {
            // Login does not set highPriorityShowing, so the post-kisekae flow may still show a
            // lower-priority promotion.
            listener.showPromotion(loginPromotion)
            kisekaeSync.skipKisekaeSync = true
        }

        // キセリプ同期
        if (kisekaeSync.isShowable(flag)) {
            if (isAnyEmgShowing()) kisekaeSync.blockBalloon = true
            kisekaeSync.stopForceSkin = flag.isStopForceSkin
            if (kisekaeSync.stopForceSkin) kisekaeSync.skipKisekaeSync = false
            listener.showPromotion(kisekaeSync)
        }
    }

    /**
     * A cold flow that runs each time it is collected; flowOn(Main) keeps the checkers and
     * listener calls on the main thread, and only the privacy policy wait moves to IO.
     */
    fun showPromotionIfNeededAfterKisekae(): Flow<Unit> {
        return flow<Unit> {
            val flag = this@FlagManager.flag ?: run {
                return@flow
            }

            // Checkers run before the emergency and priority return so balloons are updated
            // anyway, receiving the emergency state so their content is hidden or blanked.
            tabPromoBalloonChecker?.invoke()
            lifetoolCustomizeBalloonChecker?.invoke(isAnyEmgShowing())
            bottomTabPromoBalloonChecker?.invoke(isAnyEmgShowing())
            toolBalloonInfoChecker?.invoke(isAnyEmgShowing())

            if (isAnyEmgShowing() || highPriorityShowing) return@flow

            // ブラウザ同期プロモーション
            if (browserSyncPromotion.isShowable(flag)) {
                listener.showPromotion(browserSyncPromotion)
                return@flow
            }

            // アピールプロモーション
            if (appealPromotion.isShowable(flag) && flag.promotionModal != null) {
                listener.showAppealPromotion(flag.promotionModal.name, flag.promotionModal.url)
                return@flow
            }
            // プライバシーポリシー同意プロモーション
            // 優先度大のプロモーションがない場合はここで表示するかチェックする
            // プライバシーポリシーのダイアログモーダルを表示するタイミングはキセリプ同期したあと
            val shouldShowPpaModal = promotions?.privacyPolicyModal?.isDisplayable() == true
            var isPrivacyPolicyAgreementModalShown = false

            if (shouldShowPpaModal) {
                // The checker disarms itself, so the privacy policy wait happens at most once per
                // cycle; afterwards the flag stays false and the chain continues.
                privacyPolicyAgreementChecker?.let { checker ->
                    checker()

                    isPrivacyPolicyAgreementModalShown = withContext(Dispatchers.IO) {
                        // 2秒まで処理時間待つ
                        withTimeoutOrNull(2_000) {
                            listener.showPrivacyPolicyAgreementIfNeeded()
                        } ?: false
                    }
                }
            }

            // 大きな優先度のプロモーションを表示しているので、ここで終了
            if (isPrivacyPolicyAgreementModalShown) return@flow

            // 表示対象でない場合はスキップしたログをとる
            if (!shouldShowPpaModal) {
                // Logged only when the modal is not displayable, not when the checker was already
                // used up.
                listener.sendLogForShowPpaModalSkip()
            }

            // SearchShortcut用のpinウィジェットプロモーション
            if (searchPinWidgetPromotion.isShowable(flag)) {
                // From here the first showable of pin widget, search shortcut and review is shown
                // and the rest are skipped.
                listener.showPromotion(searchPinWidgetPromotion)
                return@flow
            }

            // サーチショートカットプロモーション
            if (searchShortcutPromotion.isShowable(flag)) {
                listener.showPromotion(searchShortcutPromotion)
                return@flow
            }

            // レビュー促進プロモーション
            if (reviewPromotion.isShowable(flag)) {
                listener.showPromotion(reviewPromotion)
                return@flow
            }
        }.flowOn(Dispatchers.Main)
    }

    /**
     * Same reset as onResume, but leaves isTabInitialized alone and re-arms the checkers with the
     * bottom-tab refresh flag false; home-notice values, re-login state and voice search state are
     * kept.
     */
    fun onRefresh() {
        flag = null
        hasEmg = null
        hasLocalEmg = null
        restrictHibernationPromotion.clear()
        tutorialBalloonPromotion.clear()
        versionUpPromotion.clear()
        kisekaeSync.clear()
        promotions = null
        lifetoolCustomizeBalloon = null
        isLifetoolCustomizeLoaded = false
        bottomTabPromoBalloon = null
        isBottomTabPromoBalloonLoaded = false
        toolBalloonInfo = null
        isToolBalloonInfoLoaded = false

        resetOneShotPromotionCheckers(false)
    }

    /**
     * Clearing promotions makes isAllLoaded false until onPromotionsLoaded runs again.
     */
    fun clearPromotions() {
        tutorialBalloonPromotion.clear()
        promotions = null
    }

    fun onRefreshLifetool() {
        reLoginPromotion.clear()
    }

    /**
     * The bottom-tab balloon is reported as a refresh unless the activity was recreated, e.g.
     * isActivityRecreated true gives isRefresh false.
     */
    fun onResume(isTabInitialized: Boolean, isActivityRecreated: Boolean = false) {
        this.isTabInitialized = isTabInitialized

        flag = null
        hasEmg = null
        hasLocalEmg = null
        restrictHibernationPromotion.clear()
        tutorialBalloonPromotion.clear()
        versionUpPromotion.clear()
        kisekaeSync.clear()
        promotions = null
        lifetoolCustomizeBalloon = null
        isLifetoolCustomizeLoaded = false
        bottomTabPromoBalloon = null
        isBottomTabPromoBalloonLoaded = false
        toolBalloonInfo = null
        isToolBalloonInfoLoaded = false

        resetOneShotPromotionCheckers(!isActivityRecreated)
    }

    fun onTabInitialized() {
        isTabInitialized = true
    }

    private fun resetOneShotPromotionCheckers(isBottomTabBalloonRefresh: Boolean) {
        // Stays armed until the tab is initialized and tab balloons exist, so it may act on a
        // later flow run.
        tabPromoBalloonChecker = {
            val tabPromoBalloons = promotions?.tabPromoBalloons
            if (isTabInitialized && tabPromoBalloons != null) {
                listener.showPromotion(TabPromoBalloon(tabPromoBalloons))
                tabPromoBalloonChecker = null
            }
        }
        lifetoolCustomizeBalloonChecker = { isAnyEmgShowing ->
            listener.updateLifetoolCustomizeBalloon(if (isAnyEmgShowing) null else lifetoolCustomizeBalloon)
            lifetoolCustomizeBalloonChecker = null
        }
        bottomTabPromoBalloonChecker = { isAnyEmgShowing ->
            listener.updateHomeBottomTabPromoBalloon(if (isAnyEmgShowing) null else bottomTabPromoBalloon, isBottomTabBalloonRefresh)
            bottomTabPromoBalloonChecker = null
        }
        toolBalloonInfoChecker = { isAnyEmgShowing ->
            listener.updateToolBalloonInfo(if (isAnyEmgShowing) emptyMessageToolBalloonInfo() else toolBalloonInfo)
            toolBalloonInfoChecker = null
        }
        // Does nothing but disarm itself; whether it is still set decides if the privacy policy
        // wait may run.
        privacyPolicyAgreementChecker = {
            privacyPolicyAgreementChecker = null
        }
    }

    // ここからリスナ受け取り
    fun onYMobileLoaded(hasAuthError: Boolean) {
        reLoginPromotion.setHasAuthError(hasAuthError)
        checkPromotion()
    }

    fun onLifetoolLoaded(hasLifetoolAuthError: Boolean, shouldKisekaeSync: Boolean) {
        this.hasLifetoolAuthError = hasLifetoolAuthError
        reLoginPromotion.setHasLifetoolAuthError(hasLifetoolAuthError)
        // A false value only sets the skip; a true value leaves whatever skip state is already in
        // place.
        if (!shouldKisekaeSync) kisekaeSync.skipKisekaeSync = true
        checkPromotion()
        showHomeNoticeIfNeeded()
    }

    fun onLifetoolCustomizeBalloonLoaded(lifetoolCustomizeBalloon: LifetoolCustomizeBalloon?) {
        isLifetoolCustomizeLoaded = true
        this.lifetoolCustomizeBalloon = lifetoolCustomizeBalloon
        checkPromotion()
    }

    fun onBottomTabPromoBalloonLoaded(bottomTabPromoBalloon: HomeBottomTabPromoBalloon?) {
        isBottomTabPromoBalloonLoaded = true
        this.bottomTabPromoBalloon = bottomTabPromoBalloon
        checkPromotion()
    }

    fun onToolBalloonInfoLoaded(toolBalloonInfo: ToolBalloonInfo?) {
        isToolBalloonInfoLoaded = true
        this.toolBalloonInfo = toolBalloonInfo
        checkPromotion()
    }

    fun onUnusedAppRestrictionsStatusLoaded(unusedAppRestrictionsEnabled: Boolean) {
        restrictHibernationPromotion.isLoaded = true
        restrictHibernationPromotion.unusedAppRestrictionsEnabled = unusedAppRestrictionsEnabled
        checkPromotion()
    }

    fun onCheckVersionLoaded(dialogInfo: UpdateVersionInfo.DialogInfo?) {
        versionUpPromotion.isLoaded = true
        versionUpPromotion.dialogInfo = dialogInfo
        checkPromotion()
    }

    fun onEmgLoaded(hasEmg: Boolean) {
        this.hasEmg = hasEmg
        checkPromotion()
        showHomeNoticeIfNeeded()
        // The listener is told the combined state of both emergency kinds on every emergency
        // callback.
        updateEmgStatus()
    }

    fun onHomeNoticeLoaded(hasHomeNotice: Boolean) {
        this.hasHomeNotice = hasHomeNotice
        showHomeNoticeIfNeeded()
    }

    fun onTopLink1stLoaded(hasToplink1st: Boolean, isCritical: Boolean) {
        this.hasTopLink1st = hasToplink1st
        this.isTopLink1stCritical = isCritical
        showHomeNoticeIfNeeded()
    }

    fun onLocalEmgLoaded(hasLocalEmg: Boolean) {
        // Mirrors onEmgLoaded for the local emergency, with the same three follow-up calls.
        this.hasLocalEmg = hasLocalEmg
        checkPromotion()
        showHomeNoticeIfNeeded()
        updateEmgStatus()
    }

    fun onPromotionsLoaded(promotions: Promotions) {
        listener.setPlaceholder(promotions.searchWindowPlaceholderText)
        // Tutorial balloons are handed to their promotion before checkPromotion can evaluate it.
        tutorialBalloonPromotion.tutorialBalloons = promotions.tutorialBalloons
        this.promotions = promotions
        checkPromotion()
    }

    fun onFlagLoaded(flag: Flag, inVoiceSearch: Boolean = false) {
        this.flag = flag
        this.isVoiceSearch = inVoiceSearch
        // When this emergency check is showable it is shown instead of the tab update, tab appeal
        // and promotion chain; the chain can still run from a later callback because flag is now
        // set.
        if (emergency.isShowable(flag)) {
            listener.showPromotion(emergency)
        } else {
            if (tabUpdate.isShowable(flag)) {
                listener.showPromotion(tabUpdate)
            }
            listener.showTabAppeal(flag.tabAppealInfo)
            checkPromotion()
        }
    }

    fun onKisekaeLoaded(): Flow<Unit> {
        // Returns the flow without collecting it; the caller must collect it for anything to
        // happen.
        return showPromotionIfNeededAfterKisekae()
    }

    interface FlagManagerListener {
        fun setPlaceholder(placeholder: String)
        fun showPromotion(promotion: Promotion)
        fun showAppealPromotion(promotionName: String, url: String)
        fun showHomeNoticeView(isOnlyHighPriority: Boolean)
        fun updateEmgStatus(isAnyEmgShowing: Boolean)
        fun updateLifetoolCustomizeBalloon(lifetoolCustomizeBalloon: LifetoolCustomizeBalloon?)
        fun updateHomeBottomTabPromoBalloon(bottomTabPromoBalloon: HomeBottomTabPromoBalloon?, isRefresh: Boolean)
        fun updateToolBalloonInfo(toolBalloonInfo: ToolBalloonInfo?)

        fun showTabAppeal(info: TabAppealInfo?)

        /**
         * プライバシーポリシー同意ダイアログを表示するか
         * @return 表示したかどうか
         */
        suspend fun showPrivacyPolicyAgreementIfNeeded(): Boolean

        /**
         * プライバシーポリシーモーダル表示をスキップしたログを送る
         */
        fun sendLogForShowPpaModalSkip()
    }
}
