/*
 * Measures how long a content is viewed and turns that into a log parameter map. Callers set the
 * content id, call start to stamp the Clock's current time, and later call buildParams, which
 * pairs that start with the current time as the end. reset clears the start, so buildParams
 * returns null until start is called again. Origin and Action hold the string codes, and
 * Origin.OTHER is the fallback origin.
 */
package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.domain.util.Clock

class StayingTimeLog {
    private var timer = Clock()
    private var contentId: String? = null
    /**
     * Zero means not started.
     */
    private var startTime: Long = 0L

    fun setContentId(contentId: String?) {
        this.contentId = contentId
    }

    fun start() {
        startTime = timer.now()
    }

    fun reset() {
        startTime = 0L
    }

    /**
     * Returns null when not started, or when the content id or arttype is null or empty. It does
     * not clear the start, so repeated calls report the same start with later end times. For
     * example, origin null gives "origin" to "other".
     */
    fun buildParams(arttype: String?, origin: String?, action: String): Map<String, String>? {
        if (startTime == 0L) return null

        val rcpcid = contentId
        if (rcpcid.isNullOrEmpty() || arttype.isNullOrEmpty()) {
            return null
        }

        return hashMapOf(
            "start" to (startTime).toString(),
            "end" to (timer.now()).toString(),
            "arttype" to arttype,
            "rcpcid" to rcpcid,
            "origin" to (if (origin.isNullOrEmpty()) Origin.OTHER.value else origin),
            "action" to action
        )
    }

    enum class Origin(@JvmField val value: String) {
        TOPICS("tpto"),
        DIGEST("digest"),
        RECOMMEND("rcm"),
        FOLLOWSTOCK("flw"),
        TOPICS_TAB("st_tp"),
        FOLLOW_TAB("st_flw"),
        ENT_TAB("st_gein"),
        SPORT_TAB("st_sprt"),
        COUPON_TAB("st_cpn"),
        ARTICLE_PACIFIC("article"),
        VIDEO_PACIFIC("video"),
        TOPICS_PACIFIC("topics"),
        PUSH("push"),
        SKELETON_TAB("st_sklt"),
        FOLLOW("follow"),
        TREND("trend"),
        OTHER("other")
    }

    enum class Action(val value: String) {
        HOME("home"),
        ARTICLE("article"),
        DETAIL("tpdetail"),
        BROWSER("br"),
        BACK("back"),
        OTHER("other")
    }
}
