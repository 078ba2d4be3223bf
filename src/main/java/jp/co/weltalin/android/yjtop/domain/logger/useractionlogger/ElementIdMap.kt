/*
 * Resolves the elm string for a logged action from a screen id, page id, link id and an optional
 * Option. The video options return fixed strings at once. Otherwise the three ids are joined into
 * one comma-separated key and looked up in a static table that is only read. Combinations missing
 * from the table yield null.
 */
package jp.co.weltalin.android.yjtop.domain.logger.useractionlogger

/**
 * ログ情報を元に、elm として格納される文字列を解決するクラス。
 */
class ElementIdMap {

    /**
     * Modes that override the table: the two video modes always give a fixed id, while
     * SECOND_RECOMMEND gives a fixed id only on the "digest" screen.
     */
    enum class Option {
        SECOND_VIDEO_FULLSCREEN,
        SECOND_VIDEO_DEFAULT,
        SECOND_RECOMMEND
    }

    companion object {

        /**
         * The string template writes a null part as the text "null", so ("digest", "body", null)
         * becomes "digest,body,null" and matches the table entry built with null.
         */
        private fun joinKey(screenId: String, pageId: String?, linkId: String?): String {
            return "$screenId,$pageId,$linkId"
        }

        /**
         * 一定のロジックによって計算されるもの
         */
        @JvmStatic
        fun getElementId(screenId: String, pageId: String?, linkId: String?, option: Option?): String? {
            // A null option falls through to the else branch, which is a plain table lookup.
            return when (option) {
                Option.SECOND_VIDEO_FULLSCREEN -> "fullscreen-video"
                Option.SECOND_VIDEO_DEFAULT -> "second-video_detail-player"
                // With screenId "digest", any page and link ids give "second-digest-recommend".
                // With ("detail-article", "detail", "st_excs") the lookup gives
                // "second-article_detail-recommend".
                Option.SECOND_RECOMMEND -> if (screenId == "digest") "second-digest-recommend" else elementIdMap[joinKey(screenId, pageId, linkId)]
                else -> elementIdMap[joinKey(screenId, pageId, linkId)]
            }
        }

        /**
         * Every key here must be built with joinKey so it matches the lookup format exactly,
         * including how null parts are written.
         */
        private val elementIdMap: HashMap<String, String> = hashMapOf(
            joinKey("list-all", "tpto", "title") to "first-all-topics",
            joinKey("list-all", "st_all", "digest") to "first-all-digest",
            joinKey("list-all", "st_all", "article") to "first-all-recommend",
            //first-news-domestic
            joinKey("list-tp", "st_tp", "tpdo") to "first-news-domestic",
            joinKey("list-tp", "st_tp", "tplc") to "first-news-region",
            joinKey("list-tp", "st_tp", "tpun") to "first-news-international",
            joinKey("list-tp", "st_tp", "tpec") to "first-news-economics",
            //first-news-it
            joinKey("list-tp", "st_tp", "tpit") to "first-news-it",
            //first-news-science
            joinKey("list-tp", "st_tp", "tpsc") to "first-news-science",
            //first-news-entertainment
            joinKey("list-tp", "st_tp", "tpen") to "first-news-entertainment",
            //first-news-sports
            joinKey("list-tp", "st_tp", "tpsp") to "first-news-sports",
            //first-sports-pickupsports
            joinKey("list-sprt", "st_sprt", "pickup") to "first-sports-pickupsports",
            //first-sports-recommend
            joinKey("list-sprt", "st_sprt", "article") to "first-sports-recommend",
            //first-geino-recommend
            joinKey("list-gein", "st_gein", "article") to "first-geino-recommend",
            //first-follow-article_list
            joinKey("list-flw", "st_flw", "article") to "first-follow-article_list",
            //follow-theme_detail-article_list
            joinKey("detail-theme", "tm_dtl", "article") to "follow-theme_detail-article_list",
            //second-digest-body
            joinKey("digest", "body", null) to "second-digest-body",
            //second-article_detail-recommend
            joinKey("detail-article", "detail", "st_excs") to "second-article_detail-recommend",
            //second-video_detail-recommend
            joinKey("detail-video", "detail", "st_excs") to "second-video_detail-recommend"
        )
    }
}
