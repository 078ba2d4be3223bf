/*
 * Runnable built by performSectionId that turns one section id into enqueue calls. It first checks
 * the id against YJAConstants.GROUP_SECTION_ARRAY_MEDIAFEED_ALL and, on a match, requests a
 * single-id mediafeed job. Then a switch calls the start method for the id's module, whether or
 * not the mediafeed check matched. Ids with no case reach the default and get nothing beyond the
 * mediafeed check. Unlike performSectionIds, a matched mediafeed id gets its own job here rather
 * than a batched one.
 */
package jp.co.weltalin.android.yjtop2.service;

import jp.co.weltalin.android.yjtop.YJAConstants;

final class DataUpdaterService$2 implements Runnable {
    /**
     * The id the caller passed to performSectionId; it is final, so it cannot change between
     * construction and run.
     */
    final int sectionId;

    DataUpdaterService$2(int i) {
        this.sectionId = i;
    }

    public void run() {

        // 主要メディアが対象の場合.
        for (int id : YJAConstants.GROUP_SECTION_ARRAY_MEDIAFEED_ALL) {
            // The loop breaks at the first match, so a value repeated in the array still yields
            // only one mediafeed request.
            if (id == this.sectionId) {
                // startMediafeedSectionId also drops ids below 1 and routes 27 to the loco gourmet
                // job.
                DataUpdaterService.startMediafeedSectionId(this.sectionId);
                break;
            }
        }

        switch (this.sectionId) {
            // Feed
            case -102:
                // UPS
                DataUpdaterService.startUpsMail();
                return;
            case -903:
                // Newsecho あなたへのお知らせ
                DataUpdaterService.startTopappNotice();
                return;
            case -902:
                // My Flick で選択されたコンテンツ単体
                DataUpdaterService.startTopappServiceContent();
                return;
            case -406:
                // LOOK HARD AT
                DataUpdaterService.startLookHardAt();
                return;

            // For YOU
            case -301:
                // Readitlater
                DataUpdaterService.startReadItLater();
                return;
            case -302:
                // ブックマーク
                DataUpdaterService.startBookmark();
                return;
            // This case may enqueue nothing: startQuriosity needs Quriosity to be enabled and the
            // device not to be excluded.
            case -805:
                // キュリオシティ (対象外の場合、処理が行われない)
                DataUpdaterService.startQuriosity(false);
                return;

            // Others
            case -901:
                // このサービスはいかがですか？『歯車』
                DataUpdaterService.startTopappCloseup();
                return;
            case -904:
                // 『このサービスはいかがですか?』
                DataUpdaterService.startTopappPicup();
                return;
            case -103:
                // 今日の運勢
                DataUpdaterService.startFortune();
                return;
            case -101:
                // 天気
                DataUpdaterService.startWeather();
                return;

            // Apps Modules
            case -10008:
                // TOPLINK
                DataUpdaterService.startTopLink();
                return;
            case -10006:
                // ポンタ
                DataUpdaterService.startPoint();
                return;
            case -10005:
                // ピックアップランキング
                DataUpdaterService.startPickUpRanking();
                return;
            case -10003:
                // Shopping
                DataUpdaterService.startShopping();
                return;
            case -10004:
                // Auctions
                DataUpdaterService.startAuction();
                return;
            case -10002:
                // Video topics
                DataUpdaterService.startVideoTopics();
                return;
            case -10001:
                // Finance
                DataUpdaterService.startFinance();
                return;
            case -10009:
                // Photo news
                DataUpdaterService.startPhotoNews();
                return;
            // Example: -10010 enqueues the central team list and -10011 the pacific one, each
            // under its own id.
            case -10010:
                // NPB Team
                DataUpdaterService.startNPBTeam(true);
                return;
            case -10011:
                // NPB Team
                DataUpdaterService.startNPBTeam(false);
                return;
            case -10012:
                // NPB GAME
                DataUpdaterService.startNPBGame();
                return;
            default:
                return;
        }
    }
}
