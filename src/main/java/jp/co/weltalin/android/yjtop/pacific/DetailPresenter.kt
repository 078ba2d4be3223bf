/*
 * Declares the two sides of the article detail screen's presenter: DetailPresenter is what the
 * screen calls, and FragmentConnector is what the presenter calls back on the screen. Neither
 * holds state or code. Most of their methods return Unit, so results travel as calls on the other
 * interface. The direct answers are getVideoManager and the Boolean returns of
 * onOptionsItemSelected, handleUrl, navigate, hasAd and canShowAd.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import jp.co.weltalin.android.yjtop.domain.pacific.ArticleTravelLogInfo
import jp.co.weltalin.android.yjtop.domain.pacific.PacificDetailSource
import jp.co.weltalin.android.yjtop.domain.pacific.TravelLogInfo
import jp.co.weltalin.android.yjtop.video.AdVideoManager
import jp.co.weltalin.android.yjtop.video.VideoManager

/** What the article detail screen asks of its presenter ([DetailFragmentBasePresenter]). */
interface DetailPresenter {
    fun release()
    fun getVideoManager(): VideoManager
    fun sendExcludeLog(sec: String, article: QuriosityArticle)
    fun setMenuEnabled(isEnable: Boolean, isKisekae: Boolean)
    /**
     * The article is nullable here and in requestThemeArticleRelated, while setArticle requires a
     * non-null one.
     */
    fun requestLinkedContents(article: PacificArticle?)
    fun sendToolClickLog(sec: String)
    fun onCloseClick(sec: String)
    fun setupView()
    fun requestThemeArticleRelated(article: PacificArticle?)
    /**
     * Answers with a Boolean for the tapped menu item, in the same shape as Android's
     * onOptionsItemSelected.
     */
    fun onOptionsItemSelected(item: MenuItem, sec: String): Boolean
    /**
     * The pause decision is passed as a function rather than a value, so it is read each time the
     * implementation invokes it, not once when controlAdVideo is called.
     */
    fun controlAdVideo(adVideoManager: AdVideoManager, shouldPauseAdVideo: () -> Boolean)
    fun startStayingTime()
    fun setArticle(article: PacificArticle)
    fun sendSearchBoxClickLog()
    fun search(keyword: String, searchUrl: String, sec: String)
    fun requestPromotions()
    fun onCreate()
    fun onPause()
    fun onTravelLogClick(info: TravelLogInfo?, sec: String)
    /**
     * Takes the kisekae flag alone, while setMenuEnabled takes it together with the enabled flag.
     */
    fun updateShareButton(isKisekae: Boolean)
    fun handleUrl(url: String): Boolean
    fun share(sec: String)
    fun searchInBrowser(keyword: String, searchUrl: String, sec: String)
    fun sendViewLogs(sec: String)
    /**
     * artType and origin may be null, while the action is always one of the StayingTimeLog.Action
     * values.
     */
    fun sendStayingTimeLog(artType: String?, origin: String?, action: StayingTimeLog.Action)
    fun finish(isPush: Boolean)
    /**
     * byForward, voiceUiState and byVoice tell how the move was asked for. The nullable Bundle and
     * the byVoice flag are the same pair that FragmentConnector.openBrowser takes.
     */
    fun navigate(info: TravelLogInfo, byForward: Boolean, artType: String?, origin: String?, voiceUiState: Bundle?, byVoice: Boolean): Boolean
    fun sendDisplayTimeLog(clickTime: Long)
    fun sendLinkViewLog(sec: String)
    fun sendFromLog(fr: String)
    fun sendLinkClickLog(sec: String)
}

/** The article detail screen ([DetailFragmentBase]) as its presenter and its host drive it. */
interface FragmentConnector {
    fun showLoading()
    fun showLoadError(e: Throwable)
    /**
     * openBrowserShare, shareBrowserText and shareBrowserLink pair a browser link with a URL or
     * text. The other share methods take text and URL, or the URL alone.
     */
    fun openBrowserShare(browserLink: String, shareUrl: String)
    fun showConfirmDialog()
    fun showRecommendItems(list: List<Any>)
    fun showTravelLog(info: TravelLogInfo)
    fun onHomeTab()
    fun setRelatedArticles(response: Response<ThemeArticleRelated>)
    fun goHome()
    fun shareBrowserText(browserLink: String, shareText: String)
    fun openTabEdit(guideTabId: String?)
    fun openSettingsScreen()
    fun shareBrowserLink(browserLink: String, shareText: String)
    fun openHomeScreen()
    fun openLink(url: String)
    fun shareText(shareText: String, shareUrl: String)
    fun setLinkedContents(linkedContents: LinkedContents)
    /**
     * Forward and menu each have two separate setters, an active one and an enabled one, so each
     * of those two states is set independently.
     */
    fun setForwardActive(isEnable: Boolean)
    fun setEnabledForward(isEnable: Boolean)
    fun setMenuActive(isEnable: Boolean)
    fun setEnabledMenu(isEnable: Boolean)
    /**
     * openTravelLogDetail, openTravelLogForward and showTravelLog take a TravelLogInfo, while
     * openArticle takes an ArticleTravelLogInfo.
     */
    fun openTravelLogDetail(info: TravelLogInfo)
    fun openHome(context: Context)
    fun onAdVideoAction()
    fun openArticle(info: ArticleTravelLogInfo)
    fun openUrl(url: String)
    fun refreshFollowState()
    fun onAdsLoaded(adDataList: List<AdData>)
    fun showMuteMenu(data: YdnAdData, muteText: String)
    fun shareTextWithUrl(shareText: String, shareUrl: String)
    fun openSearchForm()
    fun openBrowser(infoEx: PacificDetailSource, voiceUiState: Bundle?, byVoice: Boolean)
    fun shareTextOnly(shareText: String, shareUrl: String)
    fun openSearchLink(keyword: String, searchUrl: String)
    fun onLinkClicked(url: String, isVideo: Boolean)
    fun onWindowFocusChanged(hasFocus: Boolean)
    fun shareUrl(shareUrl: String)
    fun hasAd(adData: AdData): Boolean
    fun setPlaceholder(text: String)
    fun openHomeCategory(streamCategory: StreamCategory)
    fun openTravelLogForward(info: TravelLogInfo)
    fun openFavorites()
    fun showSearchBottomSheet(url: String)

    /** Whether the list may show [adData] (an ad it does not hold yet). */
    fun canShowAd(adData: AdData): Boolean
    /**
     * Receives a Context apart from construction, as openHome does.
     */
    fun setupWithContext(context: Context)

    /** Before the target of a redirect link opens: the tap on the article is logged. */
    fun prepareRedirect()
    fun refreshVideo()

    /** The footer's close: the screen ends. */
    fun close()
}
