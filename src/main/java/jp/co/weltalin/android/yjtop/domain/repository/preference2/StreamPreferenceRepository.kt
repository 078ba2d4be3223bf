/*
 * Declares the stream tabs' stored state as an interface: where the tab settings were opened from,
 * balloon and appeal counts, last-visit times per user, pinned skeleton tabs, the video autoplay
 * mode and the welcome tab's timing. Most values have both a read and a write here, and the
 * per-user ones take a nullable user id.
 */
package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.model.StreamTabInfo
import jp.co.weltalin.android.yjtop.domain.model.VideoAutoPlayMode
import jp.co.weltalin.android.yjtop.domain.model.flag.SkeletonTabInfo

/**
 * The stream tabs' settings and visit times, kept in the "stream" preferences
 * ([StreamPreferenceRepositoryImpl]).
 */
interface StreamPreferenceRepository {
    fun setSettingTabFrom(isCetus: Boolean)
    fun isSettingTabFromCetus(): Boolean
    /**
     * Takes the tab list, but the matching getter returns a String, so callers get back a stored
     * text form rather than the list.
     */
    fun setSettingTabSlkList(tabInfoList: MutableList<StreamTabInfo>)
    fun getSettingTabSlkList(): String
    fun addDiscardedBalloonId(id: String)
    fun isBalloonDiscarded(id: String): Boolean
    fun incrementBalloonViewCount(id: String)
    /**
     * The limit is passed in on each check rather than being kept alongside the count.
     */
    fun isBalloonViewLimitReached(id: String, maxCount: Int): Boolean
    fun resetAppealTabExtensionIfChanged(id: String)
    fun incrementAppealTabExtensionShowCount()
    fun disableAppealTabExtension()
    fun isAppealTabExtensionShowCountReached(maxCount: Int): Boolean
    fun getQuriosityLvt(userId: String?): Long
    fun updateQuriosityLvt(lvt: Long, session: Long, userId: String?)
    fun getFollowStockLvt(userId: String?): Long
    fun setFollowStockLvt(lvt: Long, userId: String?)
    fun saveSkeletonTabs(infoList: List<SkeletonTabInfo>)
    fun getSkeletonTabs(): List<SkeletonTabInfo>
    fun isSkeletonTabsUnchanged(infoList: List<SkeletonTabInfo>): Boolean
    fun getVideoAutoPlayMode(): VideoAutoPlayMode
    fun setVideoAutoPlayMode(mode: VideoAutoPlayMode)
    fun getTopicsPreviousLastVisitedTime(): Long
    fun getTopicsCurrentFirstVisitedTime(): Long
    fun getTopicsCurrentLastVisitedTime(): Long
    fun setTopicsCurrentLastVisitedTime(lvt: Long)
    fun updateTopicsVisitedTimes(currentLvt: Long, previousLvt: Long)
    fun shouldShowWelcomeTab(): Boolean
    fun shouldShowInfo(userId: String?): Boolean
    fun clearWelcomeTabDisplayTime()
    fun startWelcomeTabDisplayTime()
}
