package jp.co.weltalin.android.yjtop.stream2.all;

import android.view.View;

import java.util.List;

import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.android.yjtop.domain.model.Campaign;
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryArticle;
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEdit;
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntrySportsGameDetail;
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdItem;
import jp.co.weltalin.android.yjtop.stream2.all.trendranking.TrendRankingViewModel;

/**
 * What the all tab's rows report to its list ({@link AllAdapter}): the follow module, the cross-use slots, the
 * campaigns and the tab appeal. The rows of the row presenter ({@link AllAdapterPresenter}) report as its
 * {@link CarouselView}; those reports are taken here by the row's own report.
 */
public interface AllItemListener extends CarouselView {
    void onFollowStockEditClick(FollowStockEntryEdit entry);

    void onFollowStockEditMenuClick(FollowStockEntryEdit entry, int position);

    void onFollowStockError(Throwable error);

    void onFollowStockRequestError();

    void onFollowStockArticleMenuClick(FollowStockEntryArticle entry, int position);

    void onFollowStockRecommendTabClick(int position);

    void onFollowStockFollowingTabClick(int position);

    void onFollowStockFooterClick(int position);

    void onFollowStockMoreClick(int position);

    void onFollowStockSearchThemeClick(int position);

    void onFollowStockThemeClick(String contentId, int position, int cursor);

    void onFollowStockRecommendClick(String contentId, int index);

    void onFollowStockArticleClick(FollowStockEntryArticle followStockEntryArticle, int id, int serviceId, int index);

    void onFollowStockSportsGameClick(FollowStockEntrySportsGameDetail detail, int id, int serviceId, int index);

    void onFollowStockKeywordClick(int position, int id, String word);

    void onFollowStockSettingClick(int position);

    void onFollowStockCheckChanged(String string, boolean checkFlg, int pos);

    void onStbLinkClick(String contentId, LinkLog track);

    void onStbItemClick(String contentId, StbPositionType type, int position);

    void onStbMoreClick(String contentId, StbPositionType type, int position);

    void onStbSubItemClick(String contentId, StbPositionType type, int position, int stbSubScript);

    void onStbAppClick(String clkUrl, String appName, String packageName, LinkLog track);

    void onStbCouponClick(String contentId, LinkLog track);

    void onCampaignClick(Campaign campaign, int index);

    void onImpressions(List<LinkLog> impressions);

    void onImpression(View impressionView, LinkLog track);

    /** The tab appeal's link (an app link or a page). */
    void onLinkClick(String encryptValue);

    /** The tab appeal's image. */
    void onTitleClick();

    /** The tab appeal's close button. */
    void onCloseClick();

    ServiceLogger2<?> getLogger();

    /** A row's "not interested" or its undo, an ad hidden or muted: the rows are laid out again. */
    @Override
    default void onDislike(Object item) {
        refreshItems();
    }

    @Override
    default void onHideAd(YdnAdItem item) {
        refreshItems();
    }

    @Override
    default void setMuteData(YdnAdData data, String muteText) {
        refreshItems();
    }

    /** An ad's opt-out page opens as a cross-use link does. */
    @Override
    default void onOptOutClick(String optOutUrl) {
        onStbLinkClick(optOutUrl, LinkLog.EMPTY);
    }

    @Override
    default void onOptOut(String optOutUrl) {
        onStbLinkClick(optOutUrl, LinkLog.EMPTY);
    }

    @Override
    default void onCampaignClick(Campaign campaign) {
        onCampaignClick(campaign, campaign.getPosition());
    }

    @Override
    default void onStbXrecoClick(String url) {
        onStbLinkClick(url, LinkLog.EMPTY);
    }

    @Override
    default void onStbCouponClick(String url) {
        onStbCouponClick(url, LinkLog.EMPTY);
    }

    @Override
    default void onTabAppealClick() {
        onTitleClick();
    }

    @Override
    default void onTabAppealClose() {
        onCloseClick();
    }

    @Override
    default void onFollowStockMoreClick() {
        onFollowStockMoreClick(0);
    }

    @Override
    default void onFollowStockArticleClick(FollowStockEntryArticle article) {
        onFollowStockArticleClick(article, 0, 0, 0);
    }

    @Override
    default void onFollowStockArticleMenu(FollowStockEntryArticle article, int entityIndex) {
        onFollowStockArticleMenuClick(article, entityIndex);
    }

    @Override
    default void onFollowStockEditClick() {
        onFollowStockFooterClick(0);
    }

    @Override
    default void onFollowStockEditMenu(FollowStockEntryEdit edit, int entityIndex) {
        onFollowStockEditMenuClick(edit, entityIndex);
    }

    @Override
    default void onSportsGameClick(FollowStockEntrySportsGameDetail data) {
        onFollowStockSportsGameClick(data, 0, 0, 0);
    }

    /** A page a row links to (a card's link, a carousel ad's page or opt-out) opens as a cross-use link does. */
    @Override
    default void onFollowStockLinkClick(String url) {
        onStbLinkClick(url, LinkLog.EMPTY);
    }

    @Override
    default void onCarouselAdClick(int position, int adPosition, String url) {
        onStbLinkClick(url, LinkLog.EMPTY);
    }

    @Override
    default void onCarouselLinkClick(String url) {
        onStbLinkClick(url, LinkLog.EMPTY);
    }

    @Override
    default void onCarouselOptOutClick(String optOutUrl) {
        onStbLinkClick(optOutUrl, LinkLog.EMPTY);
    }

    @Override
    default void onCarouselAdMute(YdnAdData data, String muteText) {
        setMuteData(data, muteText);
    }

    @Override
    default void onCarouselAdEvent(int position) {
    }

    @Override
    default void onDynamicCarouselAdClick(int position, int adPosition, String url) {
        onStbLinkClick(url, LinkLog.EMPTY);
    }

    @Override
    default void onDynamicCarouselLinkClick(String url) {
        onStbLinkClick(url, LinkLog.EMPTY);
    }

    @Override
    default void onDynamicCarouselOptOutClick(String optOutUrl) {
        onStbLinkClick(optOutUrl, LinkLog.EMPTY);
    }

    @Override
    default void onDynamicCarouselAdMute(YdnAdData data, String muteText) {
        setMuteData(data, muteText);
    }

    @Override
    default void onDynamicCarouselAdEvent(int position) {
    }

    /** The trend ranking row: its sections are logged by their links, "read more" of a tab opens the tab's link. */
    @Override
    default void onSectionVisible(TrendRankingViewModel.Section section) {
        getLogger().logView(section.getLink());
    }

    @Override
    default void onSectionClick(View targetView, LinkLog link) {
        getLogger().logClick(link);
    }

    @Override
    default void openTab(String tabId, LinkLog link) {
        onLinkClick("yjand://tab?tab=" + tabId);
    }

    @Override
    default void openService(String url, String serviceId, String contentId, LinkLog link) {
        onStbLinkClick(url, link);
    }

    @Override
    default void openBrowser(String url, LinkLog link) {
        onStbLinkClick(url, link);
    }
}
