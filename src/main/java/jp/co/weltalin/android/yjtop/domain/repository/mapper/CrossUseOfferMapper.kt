/*
 * Turns the cross-use feed into one CrossUseOffer. Every entry is listed with its position and
 * ids. For most offer kinds, the first entry of that JSON subtype is picked with firstOf and only
 * its first contents item is converted. Lifetool cross-use instead collects the contents of all
 * its entries, and the two STB coupons are picked by their position string through stbCoupon. A
 * kind with no entry, or with empty or null contents, leaves its field null. hasLineApp is passed
 * straight into the result.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.CrossUseOffer
import jp.co.weltalin.android.yjtop.domain.model.HomeBottomTabPromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.NotificationNewInfo
import jp.co.weltalin.android.yjtop.domain.model.PersonalTopLink1st
import jp.co.weltalin.android.yjtop.domain.model.PpaModalBucketInfo
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.W2APromoBalloon
import jp.co.weltalin.android.yjtop.domain.model.tool.LifetoolXUse
import jp.co.weltalin.android.yjtop.network.api.json.CrossUseOfferJson
import jp.co.weltalin.android.yjtop.network.api.json.CrossUseOfferJson.EntryJson

/**
 * Maps the cross-use answer; [hasLineApp] comes from the device, not from the server. Each typed
 * offer is taken from the first entry of its type (and its first contents).
 */
class CrossUseOfferMapper(private val hasLineApp: Boolean) : Function<CrossUseOfferJson, CrossUseOffer> {

    override fun apply(json: CrossUseOfferJson): CrossUseOffer {
        val entries = json.feed.entry
        // Each firstOf call scans the whole entry list. When several entries share one subtype,
        // all but the first are ignored.
        val ntc = entries.firstOf<CrossUseOfferJson.LifetoolNtcBalloonEntryJson>()
        val cstmz = entries.firstOf<CrossUseOfferJson.LifetoolCustomizeBalloonEntryJson>()
        val bottom = entries.firstOf<CrossUseOfferJson.HomeBottomTabPromoBalloonEntryJson>()
        val w2a = entries.firstOf<CrossUseOfferJson.W2APromoBalloonEntryJson>()
        val ppa = entries.firstOf<CrossUseOfferJson.PpaModalEntryJson>()
        val newInfo = entries.firstOf<CrossUseOfferJson.NotificationNewInfoEntryJson>()
        val psnl = entries.firstOf<CrossUseOfferJson.PersonalTopLink1stEntryJson>()
        // The first list keeps every entry, of any subtype, in feed order. The tool balloon joins
        // the appAnd items of all contents of its entry, skipping null lists, and turns each id
        // into text.
        return CrossUseOffer(
            entries.map { CrossUseOffer.Entry(it.position, it.scenarioId, it.offerId, it.aggregateId) },
            hasLineApp,
            toolBalloonInfo = ntc?.let { e ->
                ToolBalloonInfo(
                    e.contents.flatMap { it.appAnd.orEmpty() }.map { ToolBalloonInfo.Info(it.id.toString(), it.message) },
                    e.position, e.scenarioId, e.offerId, e.aggregateId
                )
            },
            lifetoolXUseList = entries.filterIsInstance<CrossUseOfferJson.LifetoolXUseEntryJson>().flatMap { e ->
                e.contents.map {
                    // Every contents item of every cross-use entry becomes one LifetoolXUse, so
                    // two entries with three tools each give six. The entry's ids are turned into
                    // text with toString.
                    LifetoolXUse(it.toolId, e.scenarioId.toString(), e.offerId.toString(), e.aggregateId.toString())
                }
            },
            lifetoolCustomizeBalloon = cstmz?.contents?.firstOrNull()?.let {
                // Only the first contents item is used. The position and the three ids come from
                // the entry, not from the contents.
                LifetoolCustomizeBalloon(
                    it.id, it.viewCount, it.message, it.colorType, it.linkUrl, it.toolId, it.slk, it.iconUrl,
                    cstmz.position, cstmz.scenarioId, cstmz.offerId, cstmz.aggregateId
                )
            },
            homeBottomTabPromoBalloon = bottom?.contents?.firstOrNull()?.let {
                // As with the other balloons, the contents fields come first, followed by the
                // entry's position, scenarioId, offerId and aggregateId.
                HomeBottomTabPromoBalloon(
                    it.id, it.imageUrl, it.text, it.balloonTailPosition, it.url, it.viewCount, it.colorType,
                    bottom.position, bottom.scenarioId, bottom.offerId, bottom.aggregateId
                )
            },
            w2aPromoBalloon = w2a?.contents?.firstOrNull()?.let {
                // Unlike the other offers, W2APromoBalloon takes the entry's position last, after
                // the three ids.
                W2APromoBalloon(
                    it.id, it.text, it.imageUrl, it.url, it.viewCount,
                    w2a.scenarioId, w2a.offerId, w2a.aggregateId, w2a.position
                )
            },
            ppaModalBucketInfo = ppa?.contents?.firstOrNull()?.let {
                // Only the bucket id is read from the contents; everything else comes from the
                // entry.
                PpaModalBucketInfo(it.bucketId, ppa.position, ppa.scenarioId, ppa.offerId, ppa.aggregateId)
            },
            notificationNewInfo = newInfo?.contents?.firstOrNull()?.let {
                // NotificationNewInfo receives the three entry ids but no position.
                NotificationNewInfo(it.id, it.title, it.text, it.imageUrl, it.url, newInfo.scenarioId, newInfo.offerId, newInfo.aggregateId)
            },
            personalTopLink1st = psnl?.contents?.firstOrNull()?.let {
                // A link of an unknown type, or an image type without its image, is no link.
                val topLink = runCatching {
                    // The level is INFO's value, and the type, width and height are passed as
                    // text. runCatching turns any exception thrown by toTopLink into a null link.
                    toTopLink(TopLink.Level.INFO.value, it.title, it.url, it.id, it.type.toString(), null, it.imageUrl,
                        it.imageWidth.toString(), it.imageHeight.toString())
                }.getOrNull()
                // The PersonalTopLink1st is built even when the link is null, so the ids, contents
                // id and view count are kept.
                PersonalTopLink1st(topLink, psnl.scenarioId, psnl.offerId, psnl.aggregateId, it.id, it.viewCount)
            },
            stb1Coupon = stbCoupon(entries, "yjapp_stb1_cpn_sp_android"),
            stb2Coupon = stbCoupon(entries, "yjapp_stb2_cpn_sp_android")
        )
    }

    /**
     * Finds the first STB coupon entry whose position equals the given string exactly, so stb1 and
     * stb2 can come from different entries. No match, or null or empty contents, gives null.
     */
    private fun stbCoupon(entries: List<EntryJson>, position: String): StbCoupon? {
        val e = entries.filterIsInstance<CrossUseOfferJson.StbCouponEntryJson>().firstOrNull { it.position == position }
        return e?.contents?.firstOrNull()?.let {
            StbCoupon(
                it.imageUrl, it.imageWidth, it.imageHeight, it.url, it.text, it.service, it.isAlone,
                it.kaleidoId, it.xpfCustomId, e.position, e.scenarioId, e.offerId, e.aggregateId
            )
        }
    }

    /**
     * The reified T lets filterIsInstance check the subtype at run time. The result is the first
     * entry that is a T, or null when none is.
     */
    private inline fun <reified T : EntryJson> List<EntryJson>.firstOf(): T? = filterIsInstance<T>().firstOrNull()
}
