/*
 * Describes the home screen as its presenter sees it. The is... and canSelect... methods report
 * what the screen shows now, and the show..., set... and update... methods put a promotion, dialog
 * or balloon on screen. HomeActivity implements all of them, passing each to a fragment, a dialog
 * or the browser.
 */
package jp.co.weltalin.android.yjtop.home

import jp.co.weltalin.android.yjtop.domain.auth.LoginFrom
import jp.co.weltalin.android.yjtop.domain.model.HomeBottomTabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.UpdateVersionInfo
import jp.co.weltalin.android.yjtop.domain.model.flag.Emergency
import jp.co.weltalin.android.yjtop.domain.model.flag.KisekaeSync
import jp.co.weltalin.android.yjtop.domain.model.flag.LoginPromotion
import jp.co.weltalin.android.yjtop.domain.model.flag.TabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.flag.TutorialBalloonPromotion
import jp.co.weltalin.android.yjtop.home.tabpage.TabPageListHolder

/** The home screen as [ExtraContentsPresenter] sees it: where its promotions, dialogs and balloons show. */
interface ExtraContentsView {
    /** Whether a voice search is running while the flag loads (then no promotion of high priority shows). */
    fun getFlagLoadState(): Boolean
    /**
     * HomeActivity always answers false here, as it does for isOverlayShowing and isDetailShowing.
     */
    fun isPromotionSuppressed(): Boolean
    fun isTutorialShowing(): Boolean
    fun isOverlayShowing(): Boolean
    /**
     * HomeActivity counts a dialog as showing when any DialogFragment is among its fragment
     * manager's fragments.
     */
    fun isDialogShowing(): Boolean
    fun isDetailShowing(): Boolean
    /**
     * True only when the current tab list has a tab of that category; otherwise
     * selectStreamCategory falls back to the first tab (index 0).
     */
    fun canSelectStreamCategory(category: StreamCategory): Boolean
    fun selectStreamCategory(category: StreamCategory)
    /**
     * HomeActivity acts only on 4, 5 and 6; any other value, 0 included, opens nothing.
     */
    fun selectTab(activityType: Int)
    fun openLink(pageListHolder: TabPageListHolder, url: String)
    fun openUrl(url: String)
    fun setPlaceholder(placeholder: String)
    /**
     * Null hides the balloon. Otherwise its arrow sits at tabWidth × (balloonPosition − 0.5): on a
     * 1080-pixel tab bar, position 2 gives 270 × 1.5 = 405.
     */
    fun setBottomTabPromoBalloon(balloon: HomeBottomTabPromoBalloon?)
    fun updateLifetoolCustomizeBalloon(balloon: LifetoolCustomizeBalloon?)
    fun updateToolBalloonInfo(info: ToolBalloonInfo?)
    fun showHomeNoticeView(isOnlyHighPriority: Boolean)
    fun showEmergency(emergency: Emergency)
    /**
     * Buttons with empty titles are left off, and a force-type dialog can't be cancelled.
     */
    fun showUpdateDialog(dialogInfo: UpdateVersionInfo.DialogInfo)
    /** A button of the update dialog was pressed: its action (a page or store link; empty: none). */
    fun onUpdateDialogAction(action: String)
    fun onForceUpdate()
    fun showRestrictHibernationDialog()
    fun onRestrictHibernationAccepted()
    fun showTutorialBalloon(promotion: TutorialBalloonPromotion)
    fun showReviewDialog()
    fun showReLoginPromotion()
    fun showZeroTapLoginPromotion()
    fun showLoginPromotion(promotion: LoginPromotion)
    fun showKisekaeSync(promotion: KisekaeSync)
    fun showTabUpdate()
    fun showTabPromoBalloon(promotion: TabPromoBalloon)
    fun showSearchPinWidgetPromotion()
    fun showSearchShortcutPromotion()
    /**
     * HomeActivity shows nothing here; it hands LoginFrom.NOT_LOGGED_IN back to the presenter.
     */
    fun showBrowserSyncPromotion(loginFrom: LoginFrom)
    fun showAppealPromotion(promotionName: String, url: String)
}
