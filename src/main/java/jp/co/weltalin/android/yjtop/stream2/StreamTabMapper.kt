package jp.co.weltalin.android.yjtop.stream2

import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.StreamTabInfo
import jp.co.weltalin.android.yjtop.domain.model.StreamTabs
import jp.co.weltalin.android.yjtop.domain.model.flag.SkeletonTabInfo
import jp.co.weltalin.android.yjtop.stream2.all.AllFragment
import jp.co.weltalin.android.yjtop.stream2.buzzweb.BuzzWebFragment
import jp.co.weltalin.android.yjtop.stream2.couponweb.CouponWebFragment
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.entertainment.EntertainmentFragment
import jp.co.weltalin.android.yjtop.stream2.extension.ExtensionFragment
import jp.co.weltalin.android.yjtop.stream2.follow.FollowFragment
import jp.co.weltalin.android.yjtop.stream2.local.LocalFragment
import jp.co.weltalin.android.yjtop.stream2.local.nosetting.NoSettingFragment
import jp.co.weltalin.android.yjtop.stream2.news.NewsFragment
import jp.co.weltalin.android.yjtop.stream2.skeleton.SkeletonFragment
import jp.co.weltalin.android.yjtop.stream2.sports.SportsFragment
import jp.co.weltalin.android.yjtop.stream2.unsupported.UnsupportedFragment

/**
 * The home's stream tabs as the pager shows them: each tab of the server's tab list (or the
 * default list) with its title, its log id (slk) and the fragment of its [StreamCategory]. A server
 * tab whose page this app can't show shows [UnsupportedFragment] (the tab's served error text and
 * image); the local tab shows its area's feed ([LocalFragment]), or [NoSettingFragment] until a location is set; the follow tab the followed themes' feed ([FollowFragment]); a tab of any other tag its recommendation feed ([ExtensionFragment]); a skeleton tab of the flag's list shows its served page ([SkeletonFragment]; the buzz tab its own page).
 */
object StreamTabMapper {

    private const val ALL_TITLE = "すべて"
    private const val SKELETON_CACHE_KEY = "skeleton_"

    /** The tab every list has, first: the all tab. */
    @JvmStatic
    val defaultTabConfig: StreamTabInfo = StreamTabInfo.create(StreamCategory.All, ALL_TITLE, fragmentClass(StreamCategory.All), StreamCategory.ALL)

    /** The tabs of a user without a tab setting (or when the tab list can't be had). */
    @JvmStatic
    fun defaultTabs(): List<StreamTabInfo> = listOf(defaultTabConfig)

    /** The server's tabs in their order; a tab without a known category is left out. */
    @JvmStatic
    fun createStreamTabInfoList(settingTabs: List<StreamTabs.SettingTab>): List<StreamTabInfo> =
        settingTabs.mapNotNull { tab ->
            StreamCategory.from(tab.id)?.let {
                val page = fragmentClass(it)
                if (it == StreamCategory.Local) {
                    val jis = mainRegionCode()
                    if (jis.isEmpty()) StreamTabInfo.create(it, tab.name, NoSettingFragment::class.java, tab.ultId, NoSettingFragment.createArguments(tab))
                    else StreamTabInfo.create(it, tab.name, LocalFragment::class.java, tab.ultId, LocalFragment.createArguments(tab, jis))
                } else if (it is StreamCategory.Extension) {
                    StreamTabInfo.create(it, tab.name, ExtensionFragment::class.java, tab.ultId, ExtensionFragment.createArguments(tab))
                } else if (page == Fragment::class.java) {
                    StreamTabInfo.create(it, tab.name, UnsupportedFragment::class.java, tab.ultId, UnsupportedFragment.createArguments(tab))
                } else {
                    StreamTabInfo.create(it, tab.name, page, tab.ultId)
                }
            }
        }

    /** The kept main region's code: the local tab asks for a location until one is kept (the location setting keeps it), then shows that area's feed. */
    private fun mainRegionCode(): String =
        DomainRegistry.getInstance().preferenceRepositories.location().getMainRegion().code

    @JvmStatic
    fun createSkeletonTabInfo(info: SkeletonTabInfo): StreamTabInfo {
        val category = StreamCategory.Skeleton(info.id)
        val page = fragmentClass(category)
        if (page != Fragment::class.java) return StreamTabInfo.create(category, info.title, page, info.id)
        val args = SkeletonFragment.createArguments(info.id, SKELETON_CACHE_KEY + info.id, info.cacheTimeSec.toLong(), info.contentsUrl)
        return StreamTabInfo.create(category, info.title, SkeletonFragment::class.java, info.id, args)
    }

    /** The section of a tab's logs: its category's tag. */
    @JvmStatic
    fun getCategorySec(category: StreamCategory): String = category.tag

    @JvmStatic
    fun fragmentClass(category: StreamCategory): Class<out Fragment> = when (category) {
        StreamCategory.All -> AllFragment::class.java
        StreamCategory.Topics -> NewsFragment::class.java
        StreamCategory.Coupon -> CouponWebFragment::class.java
        StreamCategory.Sports -> SportsFragment::class.java
        StreamCategory.Entertainment -> EntertainmentFragment::class.java
        StreamCategory.Skeleton(StreamCategory.BUZZ) -> BuzzWebFragment::class.java
        StreamCategory.Follow -> FollowFragment::class.java
        else -> Fragment::class.java
    }
}
