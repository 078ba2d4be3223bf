/*
 * Persists stream-screen state as separate keys in one Preference store: tab settings, promo
 * balloon dismissals and view counts, an extension-promo show counter, per-user last-visited
 * times, skeleton tabs, video autoplay mode, topic visit times and a welcome-tab timer. Lists are
 * stored either as comma-joined strings or as Jackson JSON arrays. The two balloon lists are
 * capped at ten entries, newest first. The last-visited getters compare the normalized user id
 * with the one saved beside the value and return 0 on a mismatch. The welcome tab keeps one
 * timestamp with three states (0 unset, -1 ended, otherwise the start time), and Clock supplies
 * the current time.
 */
package jp.co.weltalin.android.yjtop.domain.repository.preference2

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.model.StreamTabInfo
import jp.co.weltalin.android.yjtop.domain.model.TabPromoBalloonViewInfo
import jp.co.weltalin.android.yjtop.domain.model.VideoAutoPlayMode
import jp.co.weltalin.android.yjtop.domain.model.flag.SkeletonTabInfo
import java.io.IOException
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger

/** [StreamPreferenceRepository] on one preferences file ("stream"). */
class StreamPreferenceRepositoryImpl @JvmOverloads constructor(
    private val preference: Preference,
    private val clock: Clock = Clock()
) : StreamPreferenceRepository {

    /**
     * Keys inside the "stream" file; changing a value here leaves any data already saved under the
     * old key unread.
     */
    companion object {
        const val NAME = "stream"
        private const val SHORTCUT_LVT = "quriosity_lvt"
        private const val SHORTCUT_LVT_USER = "quriosity_lvt_user"
        private const val SHORTCUT_LVT_SESSION = "quriosity_lvt_session"
        private const val SKELETON_TABS = "skeleton_tabs"
        private const val VIDEO_AUTO_PLAY = "video_auto_play"
        private const val SETTING_TAB_FROM = "setting_tab_from"
        private const val SETTING_TAB_SLK_LIST = "setting_tab_slk_list"
        private const val APPEAL_TAB_BALLOON_DISCARDED_IDS = "appeal_tab_balloon_discarded_ids"
        private const val APPEAL_TAB_BALLOON_VIEW_COUNTS = "appeal_tab_balloon_view_counts"
        private const val APPEAL_TAB_EXTENSION_PROMO_ID = "appeal_tab_extension_promo_id"
        private const val APPEAL_TAB_EXTENSION_SHOW_COUNT = "appeal_tab_extension_show_count"
        private const val FOLLOW_STOCK_LVT = "follow_stock_lvt"
        private const val FOLLOW_STOCK_LVT_USER = "follow_stock_lvt_user"
        private const val WELCOME_TAB_DISPLAY_TIME = "welcome_tab_display_time"

        private const val TOPICS_PREVIOUS_LAST_VISITED_TIME = "topics_previous_last_visited_time"
        private const val TOPICS_CURRENT_FIRST_VISITED_TIME = "topics_current_first_visited_time" // value: fvt
        private const val TOPICS_CURRENT_LAST_VISITED_TIME = "topics_current_last_visited_time" // value: lvt
    }

    /**
     * Subclassing TypeReference keeps the generic element type at runtime, so readValue builds
     * TabPromoBalloonViewInfo objects rather than generic maps.
     */
    class TabPromoBalloonViewInfoListType : TypeReference<List<TabPromoBalloonViewInfo>>()

    /**
     * Same reason as above, for SkeletonTabInfo lists.
     */
    class SkeletonTabInfoListType : TypeReference<List<SkeletonTabInfo>>()

    override fun setSettingTabFrom(isCetus: Boolean) {
        preference.putBoolean(SETTING_TAB_FROM, isCetus)
    }

    override fun isSettingTabFromCetus(): Boolean {
        return preference.getBoolean(SETTING_TAB_FROM, false)
    }

    override fun setSettingTabSlkList(tabInfoList: MutableList<StreamTabInfo>) {
        // An empty list stores "".
        val slkList = tabInfoList.joinToString(separator = ",") { it.slk }
        preference.putString(SETTING_TAB_SLK_LIST, slkList)
    }

    override fun getSettingTabSlkList(): String {
        // orEmpty turns a null from the store into "".
        return preference.getString(SETTING_TAB_SLK_LIST, "").orEmpty()
    }

    private fun getDiscardedBalloonIds(): String {
        return preference.getString(APPEAL_TAB_BALLOON_DISCARDED_IDS, "").orEmpty()
    }

    private fun setDiscardedBalloonIds(ids: String) {
        preference.putString(APPEAL_TAB_BALLOON_DISCARDED_IDS, ids)
    }

    /**
     * Keeps at most ten ids, newest first. An id already present leaves the list unchanged and is
     * not moved. Example: stored "b,c" plus "a" gives "a,b,c"; with ten stored, a new id drops the
     * last one.
     */
    override fun addDiscardedBalloonId(id: String) {
        val ids = getDiscardedBalloonIds()
        if (ids.isNotEmpty()) {
            ids.split(",").toMutableList()
                .run {
                    if (!contains(id)) {
                        add(0, id)
                        val joinedIds = take(10).joinToString(",")
                        setDiscardedBalloonIds(joinedIds)
                    }
                }
        } else {
            setDiscardedBalloonIds(id)
        }
    }

    override fun isBalloonDiscarded(id: String): Boolean {
        // Ids are compared whole after splitting, so "a" does not match a stored "ab".
        return getDiscardedBalloonIds().split(",").contains(id)
    }

    private fun getBalloonViewCounts(): List<TabPromoBalloonViewInfo> {
        val json = preference.getString(APPEAL_TAB_BALLOON_VIEW_COUNTS, "")

        // Any read or parse failure gives an empty list, as if nothing had been counted.
        return try {
            ObjectMapper().readValue(json, TabPromoBalloonViewInfoListType())!!
        } catch (e: IOException) {
            emptyList()
        }
    }

    private fun saveBalloonViewCounts(balloonViewCounts: List<TabPromoBalloonViewInfo>) {
        // On a serialization failure nothing is written, and the previous JSON stays.
        try {
            val objectMapper = ObjectMapper()
            val json = objectMapper.writeValueAsString(balloonViewCounts)!!
            preference.putString(APPEAL_TAB_BALLOON_VIEW_COUNTS, json)
        } catch (e: JsonProcessingException) {
            // ignore
        }
    }

    /**
     * A known id is incremented in place and keeps its position. A new id goes in front with count
     * 1. Only the first ten are saved, so an evicted id starts again from 1 if it is seen later.
     */
    override fun incrementBalloonViewCount(id: String) {
        val balloonViewCounts = getBalloonViewCounts().toMutableList()
        val findResult = balloonViewCounts.find { it.id == id }
        if (findResult != null) {
            findResult.viewCount = findResult.viewCount + 1
        } else {
            balloonViewCounts.add(
                0,
                TabPromoBalloonViewInfo().apply {
                    this.id = id
                    this.viewCount = 1
                }
            )
        }

        saveBalloonViewCounts(balloonViewCounts.take(10))
    }

    /**
     * A maxCount of zero or less means no limit, because the threshold becomes Int.MAX_VALUE.
     * Example: count 3 with max 3 gives true; with max 0 it gives false. An unknown id always
     * gives false.
     */
    override fun isBalloonViewLimitReached(id: String, maxCount: Int): Boolean {
        val viewCount = getBalloonViewCounts().find { it.id == id }?.viewCount
        return viewCount != null && viewCount >= if (maxCount <= 0) {
            Int.MAX_VALUE
        } else {
            maxCount
        }
    }

    private fun getAppealTabExtensionPromoId(): String {
        return preference.getString(APPEAL_TAB_EXTENSION_PROMO_ID, "").orEmpty()
    }

    private fun setAppealTabExtensionPromoId(id: String) {
        preference.putString(APPEAL_TAB_EXTENSION_PROMO_ID, id)
    }

    private fun getAppealTabExtensionShowCount(): Int {
        return preference.getInt(APPEAL_TAB_EXTENSION_SHOW_COUNT, 0)
    }

    private fun setAppealTabExtensionShowCount(count: Int) {
        preference.putInt(APPEAL_TAB_EXTENSION_SHOW_COUNT, count)
    }

    /**
     * Only a different promo id restarts the counter at 0; the same id keeps counting.
     */
    override fun resetAppealTabExtensionIfChanged(id: String) {
        if (getAppealTabExtensionPromoId() != id) {
            setAppealTabExtensionPromoId(id)
            setAppealTabExtensionShowCount(0)
        }
    }

    override fun incrementAppealTabExtensionShowCount() {
        setAppealTabExtensionShowCount(getAppealTabExtensionShowCount() + 1)
    }

    override fun disableAppealTabExtension() {
        // Int.MAX_VALUE makes isAppealTabExtensionShowCountReached true for every maxCount until
        // resetAppealTabExtensionIfChanged sees a new id.
        setAppealTabExtensionShowCount(Int.MAX_VALUE)
    }

    override fun isAppealTabExtensionShowCountReached(maxCount: Int): Boolean {
        return getAppealTabExtensionShowCount() >= maxCount
    }

    /**
     * null and "" both become "", so a logged-out state and an empty id compare as the same user.
     */
    private fun normalizeUserId(userId: String?): String {
        return userId?.takeIf(String::isNotEmpty) ?: ""
    }

    override fun getQuriosityLvt(userId: String?): Long {
        // アカウントが切り替わったらnextLvtをリセットする
        val normalizedUserId = normalizeUserId(userId)
        // A match with the stored user returns the stored lvt. On a mismatch the caller gets 0,
        // and a reset is attempted through updateQuriosityLvt with session -1. If the stored
        // session is already -1, that write is skipped and the old lvt and user stay.
        return when (normalizedUserId) {
            preference.getString(SHORTCUT_LVT_USER, "") ->
                preference.getLong(SHORTCUT_LVT, 0)
            else -> {
                updateQuriosityLvt(0, -1, normalizedUserId)
                0
            }
        }
    }

    override fun updateQuriosityLvt(lvt: Long, session: Long, userId: String?) {
        // 同じセッションでは更新しない
        if (preference.getLong(SHORTCUT_LVT_SESSION, -1) != session) {
            preference.putLong(SHORTCUT_LVT, lvt)
            preference.putLong(SHORTCUT_LVT_SESSION, session)
            preference.putString(SHORTCUT_LVT_USER, normalizeUserId(userId))
            ErrorLogger.log("quriosity-next-lvt updating...  (lvt=" + lvt + ")")
        }
    }

    override fun getFollowStockLvt(userId: String?): Long {
        val normalizedUserId = normalizeUserId(userId)

        // Unlike the quriosity reset, a user mismatch here always writes 0 and the new user,
        // because setFollowStockLvt has no session guard.
        return when (normalizedUserId) {
            preference.getString(FOLLOW_STOCK_LVT_USER, "") -> preference.getLong(FOLLOW_STOCK_LVT, 0)
            else -> {
                // UserIDが変わったときにnextLvtをリセットする
                setFollowStockLvt(0, normalizedUserId)
                0
            }
        }
    }

    override fun setFollowStockLvt(lvt: Long, userId: String?) {
        // Each value is written only when it differs from the stored one; the result is the same
        // as writing both unconditionally.
        if (preference.getLong(FOLLOW_STOCK_LVT, 0) != lvt) {
            preference.putLong(FOLLOW_STOCK_LVT, lvt)
        }

        val normalizedUserId = normalizeUserId(userId)
        if (preference.getString(FOLLOW_STOCK_LVT_USER, "") != normalizedUserId) {
            preference.putString(FOLLOW_STOCK_LVT_USER, normalizedUserId)
        }
    }

    override fun saveSkeletonTabs(infoList: List<SkeletonTabInfo>) {
        try {
            // Unlike the balloon counts, the skeleton tab list is stored whole, with no cap.
            val json = ObjectMapper().writeValueAsString(infoList)!!
            preference.putString(SKELETON_TABS, json)
        } catch (e: JsonProcessingException) {
            // ignore
        }
    }

    override fun getSkeletonTabs(): List<SkeletonTabInfo> {
        val json = preference.getString(SKELETON_TABS, "")

        return try {
            ObjectMapper().readValue(json, SkeletonTabInfoListType())!!
        } catch (e: IOException) {
            emptyList()
        }
    }

    override fun isSkeletonTabsUnchanged(infoList: List<SkeletonTabInfo>): Boolean {
        // Only ids are compared, in order, so reordering counts as a change and changes to other
        // fields do not. An empty list matches when nothing readable is stored.
        return infoList.map { it.id } == getSkeletonTabs().map { it.id }
    }

    override fun getVideoAutoPlayMode(): VideoAutoPlayMode {
        return VideoAutoPlayMode.create(preference.getString(VIDEO_AUTO_PLAY, ""))
    }

    override fun setVideoAutoPlayMode(mode: VideoAutoPlayMode) {
        preference.putString(VIDEO_AUTO_PLAY, mode.value)
    }

    override fun getTopicsPreviousLastVisitedTime(): Long {
        return preference.getLong(TOPICS_PREVIOUS_LAST_VISITED_TIME, 0)
    }

    override fun getTopicsCurrentFirstVisitedTime(): Long {
        return preference.getLong(TOPICS_CURRENT_FIRST_VISITED_TIME, 0)
    }

    override fun getTopicsCurrentLastVisitedTime(): Long {
        return preference.getLong(TOPICS_CURRENT_LAST_VISITED_TIME, 0)
    }

    override fun setTopicsCurrentLastVisitedTime(lvt: Long) {
        preference.putLong(TOPICS_CURRENT_LAST_VISITED_TIME, lvt)
    }

    /**
     * Marks the start of a new visit. The previous visit's last time is kept, and the current
     * first and last times both start at currentLvt. Later, setTopicsCurrentLastVisitedTime
     * advances only the last time.
     */
    override fun updateTopicsVisitedTimes(currentLvt: Long, previousLvt: Long) {
        preference.putLong(TOPICS_PREVIOUS_LAST_VISITED_TIME, previousLvt)
        preference.putLong(TOPICS_CURRENT_FIRST_VISITED_TIME, currentLvt)
        preference.putLong(TOPICS_CURRENT_LAST_VISITED_TIME, currentLvt)
    }

    private fun getWelcomeTabDisplayTime(): Long {
        return preference.getLong(WELCOME_TAB_DISPLAY_TIME, 0)
    }

    private fun setWelcomeTabDisplayTime(time: Long) {
        preference.putLong(WELCOME_TAB_DISPLAY_TIME, time)
    }

    /**
     * Example: started at T, the tab shows at T+23h but not at T+25h. Nothing here writes -1; only
     * clearWelcomeTabDisplayTime ends it. A clock set back before T gives a negative difference,
     * so the tab still shows.
     */
    override fun shouldShowWelcomeTab(): Boolean {
        return when (val time = getWelcomeTabDisplayTime()) {
            // 0 ->未設定の場合
            0L -> true
            // -1->表示終了済み
            -1L -> false
            // それ以外->アプリ起動時が以前の時間から24時間以内かどうか
            else -> clock.currentTimeMillis() - time < 1000L * 60 * 60 * 24
        }
    }

    /** The timeline's info banner is for a signed-in user ([userId] is null while logged out). */
    override fun shouldShowInfo(userId: String?): Boolean = userId != null

    override fun clearWelcomeTabDisplayTime() {
        // Only a started timer (>0) is ended. An unset 0 stays 0, so the tab still counts as never
        // shown.
        if (getWelcomeTabDisplayTime() > 0) {
            setWelcomeTabDisplayTime(-1)
        }
    }

    override fun startWelcomeTabDisplayTime() {
        // Starts only from the unset state, so a running or ended timer is not restarted.
        if (getWelcomeTabDisplayTime() == 0L) {
            setWelcomeTabDisplayTime(clock.currentTimeMillis())
        }
    }
}
