/*
 * Maps a cross-use offer response onto Kotlin objects with Jackson: the root holds a feed of
 * paging counters and a list of entries, and each entry carries a contents list whose element type
 * depends on the entry's kind. Decoding runs top-down. EntryJsonDeserializer reads the raw entry
 * array, looks at each element's "position" string and converts that element into one concrete
 * EntryJson subclass. That subclass's contents property names a SafeJsonDeserializer subclass,
 * which converts the contents elements one by one and drops any that fail. The shopping
 * recommendation contents add a third level, where StbXrecoContentsFeedJsonDeserializer picks one
 * of two feed classes by Dsp.Name. Failures in the root feed object or its counters are not
 * caught, so they fail the whole parse.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Root object. Because "feed" is required, a response without it fails to deserialize, while
 * unknown top-level keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CrossUseOfferJson @JsonCreator constructor(
    @JsonProperty("feed", required = true) val feed: FeedJson
) {
    /**
     * The paging counters are taken as sent and never compared with the entry list. For example,
     * itemsPerPage 3 can arrive with fewer than 3 entries once EntryJsonDeserializer has skipped
     * unknown or broken elements. The "entry" key must be present, but an empty array is accepted
     * and yields an empty list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class FeedJson @JsonCreator constructor(
        @JsonProperty("totalResults", required = true) val totalResults: Int,
        @JsonProperty("startIndex", required = true) val startIndex: Int,
        @JsonProperty("itemsPerPage", required = true) val itemsPerPage: Int,
        @JsonProperty("entry", required = true) @JsonDeserialize(
            using = EntryJsonDeserializer::class
        ) val entry: List<EntryJson>
    )

    /**
     * Header shared by every entry subclass. The subclasses only pass these four values up and
     * differ in the element type of their contents list. Jackson is never asked to build this
     * abstract type, because EntryJsonDeserializer always names a concrete subclass.
     */
    abstract class EntryJson(
        open val position: String,
        open val scenarioId: Int,
        open val offerId: Int,
        open val aggregateId: Int
    )

    /**
     * Chosen for the two yjapp_psnl_tl positions. Its contents are decoded per element, so one
     * broken link is dropped while the entry survives. A missing header field such as offerId
     * makes the whole entry fail, and EntryJsonDeserializer then skips it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PersonalTopLink1stEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = PersonalTopLink1stContentsJsonDeserializer::class
        ) val contents: List<PersonalTopLink1stContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Chosen for the yjapp_assist_top positions. Its contents deserializer is named
     * AssistPromotionEntryJsonDeserializer, yet it decodes AssistPromotionContentsJson elements.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class AssistPromotionEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = AssistPromotionEntryJsonDeserializer::class
        ) val contents: List<AssistPromotionContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Chosen when the position belongs to CrossUseOfferPositions.homeNoticePositions(). Its
     * contents are HomeNoticeJson.ItemJson values, each converted separately, and any that fail
     * are left out.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HomeNoticeEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = HomeNoticeContentsJsonDeserializer::class
        ) val contents: List<HomeNoticeJson.ItemJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Chosen for the yjapp_noticetab_new_app position. Contents elements that fail to decode are
     * skipped one at a time.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class NotificationNewInfoEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = NotificationNewInfoContentsJsonDeserializer::class
        ) val contents: List<NotificationNewInfoContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Chosen for the phone and tab yjapp_undertab_bln_v2 positions.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HomeBottomTabPromoBalloonEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = HomeBottomTabPromoBalloonContentsJsonDeserializer::class
        ) val contents: List<HomeBottomTabPromoBalloonContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Chosen for the yjapp_lifetool_cstmz_balloon positions, both the app and the tab variant.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LifetoolCustomizeBalloonEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = LifetoolCustomizeBalloonContentsJsonDeserializer::class
        ) val contents: List<LifetoolCustomizeBalloonContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Chosen for yjtop_lifetool_ntc_balloon_spapp. Each contents element holds two optional lists
     * of id and message pairs rather than a single message.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LifetoolNtcBalloonEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = LifetoolNtcBalloonContentsJsonDeserializer::class
        ) val contents: List<LifetoolNtcBalloonContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Chosen by membership in CrossUseOfferPositions.lifetoolXUsePositions(). Each contents
     * element carries only a tool id.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LifetoolXUseEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = LifetoolXUseContentsJsonDeserializer::class
        ) val contents: List<LifetoolXUseContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Shared by the yjapp_stb1_sp_android and yjapp_stb2_sp_android positions. Each contents
     * element wraps a feed whose concrete class depends on Dsp.Name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbXrecoEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = StbXrecoContentsJsonDeserializer::class
        ) val contents: List<StbXrecoContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Shared by the stb1 and stb2 coupon positions. After decoding, only the position string still
     * tells them apart.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbCouponEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = StbCouponContentsJsonDeserializer::class
        ) val contents: List<StbCouponContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Chosen for the yjapp_psnl_st positions.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TargetingEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = TargetingContentsJsonDeserializer::class
        ) val contents: List<TargetingContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Has the same header and contents type as TargetingEntryJson but is chosen for the
     * ytop_tl_sptarget ..._2 positions. Because it is a separate class, an is-check can tell the
     * two position groups apart.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TargetingEntryJson2 @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = TargetingContentsJsonDeserializer::class
        ) val contents: List<TargetingContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Chosen for yjapp_w2a_blnv2_sp_and.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class W2APromoBalloonEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = W2APromoBalloonContentsJsonDeserializer::class
        ) val contents: List<W2APromoBalloonContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Chosen for the yjapp_ppmdl positions. Its contents carry only a bucket id.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PpaModalEntryJson @JsonCreator constructor(
        @JsonProperty("position", required = true) position: String,
        @JsonProperty("scenarioId", required = true) scenarioId: Int,
        @JsonProperty("offerId", required = true) offerId: Int,
        @JsonProperty("aggregateId", required = true) aggregateId: Int,
        @JsonProperty("contents", required = true) @JsonDeserialize(
            using = PpaModalContentsJsonDeserializer::class
        ) val contents: List<PpaModalContentsJson>
    ) : EntryJson(position, scenarioId, offerId, aggregateId)

    /**
     * Field set shared by a personal top link and its nested Lyp object. The OS bounds stay null
     * when absent, unlike the Targeting classes, which turn missing strings into "".
     */
    abstract class PersonalTopLink1stJson(
        val id: String,
        val type: Int,
        val title: String,
        val url: String,
        val imageUrl: String,
        val imageWidth: Int,
        val imageHeight: Int,
        val viewCount: Int,
        val osMinVersion: String?,
        val osMaxVersion: String?
    )

    /**
     * Only Id, Type, Title and ViewCounts are marked required. Url and ImageUrl are non-null
     * String parameters, so an element lacking them cannot be constructed and is skipped by its
     * list deserializer. A Lyp object that fails to decode fails this whole element.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PersonalTopLink1stContentsJson @JsonCreator constructor(
        @JsonProperty("Id", required = true) id: String,
        @JsonProperty("Type", required = true) type: Int,
        @JsonProperty("Title", required = true) title: String,
        @JsonProperty("Url") url: String,
        @JsonProperty("ImageUrl") imageUrl: String,
        @JsonProperty("ImageWidth") imageWidth: Int,
        @JsonProperty("ImageHeight") imageHeight: Int,
        @JsonProperty("ViewCounts", required = true) viewCount: Int,
        @JsonProperty("OsMinVersion") osMinVersion: String?,
        @JsonProperty("OsMaxVersion") osMaxVersion: String?,
        @JsonProperty("Lyp") val lyp: PersonalTopLink1stLypAppealJson?
    ) : PersonalTopLink1stJson(
        id, type, title, url, imageUrl, imageWidth, imageHeight, viewCount, osMinVersion,
        osMaxVersion
    )

    /**
     * Same keys as PersonalTopLink1stContentsJson but without Lyp, so nesting stops after one
     * level.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PersonalTopLink1stLypAppealJson @JsonCreator constructor(
        @JsonProperty("Id", required = true) id: String,
        @JsonProperty("Type", required = true) type: Int,
        @JsonProperty("Title", required = true) title: String,
        @JsonProperty("Url") url: String,
        @JsonProperty("ImageUrl") imageUrl: String,
        @JsonProperty("ImageWidth") imageWidth: Int,
        @JsonProperty("ImageHeight") imageHeight: Int,
        @JsonProperty("ViewCounts", required = true) viewCount: Int,
        @JsonProperty("OsMinVersion") osMinVersion: String?,
        @JsonProperty("OsMaxVersion") osMaxVersion: String?
    ) : PersonalTopLink1stJson(
        id, type, title, url, imageUrl, imageWidth, imageHeight, viewCount, osMinVersion,
        osMaxVersion
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class TargetingContentsJson @JsonCreator constructor(
        @JsonProperty("Pattern", required = true) pattern: String,
        @JsonProperty("Url", required = true) url: String,
        @JsonProperty("Text") text: String?,
        @JsonProperty("Copyright") copyright: String?,
        @JsonProperty("Position", required = true) position: String,
        @JsonProperty("Tab", required = true) tab: String,
        @JsonProperty("ImageUrl", required = true) imageUrl: String,
        @JsonProperty("ImageWidth", required = true) imageWidth: String,
        @JsonProperty("ImageHeight", required = true) imageHeight: String,
        @JsonProperty("KaleidoID") kaleidoId: String?,
        @JsonProperty("Lyp") val lyp: TargetingLypAppealJson?
    ) : TargetingJson(
        pattern, url, text, copyright, position, tab, imageUrl, imageWidth, imageHeight, kaleidoId
    )

    /**
     * Same keys as TargetingContentsJson without Lyp, so an appeal cannot contain another appeal.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TargetingLypAppealJson @JsonCreator constructor(
        @JsonProperty("Pattern", required = true) pattern: String,
        @JsonProperty("Url", required = true) url: String,
        @JsonProperty("Text") text: String?,
        @JsonProperty("Copyright") copyright: String?,
        @JsonProperty("Position", required = true) position: String,
        @JsonProperty("Tab", required = true) tab: String,
        @JsonProperty("ImageUrl", required = true) imageUrl: String,
        @JsonProperty("ImageWidth", required = true) imageWidth: String,
        @JsonProperty("ImageHeight", required = true) imageHeight: String,
        @JsonProperty("KaleidoID") kaleidoId: String?
    ) : TargetingJson(
        pattern, url, text, copyright, position, tab, imageUrl, imageWidth, imageHeight, kaleidoId
    )

    abstract class TargetingJson(
        val pattern: String,
        val url: String,
        text: String?,
        copyright: String?,
        val position: String,
        val tab: String,
        val imageUrl: String,
        val imageWidth: String,
        val imageHeight: String,
        kaleidoId: String?
    ) {
        // A null or missing value becomes "". For example, {"Text": null} gives text == "", so
        // readers never see null but also cannot tell an absent value from an empty one.
        val text: String = text ?: ""
        val copyright: String = copyright ?: ""
        val kaleidoId: String = kaleidoId ?: ""
    }

    /**
     * Only Url and the OS bounds may be missing. BalloonTailPosition and ViewCounts must be
     * present, or the element is dropped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class AssistPromotionContentsJson @JsonCreator constructor(
        @JsonProperty("Id", required = true) val id: String,
        @JsonProperty("Title", required = true) val title: String,
        @JsonProperty("Text", required = true) val text: String,
        @JsonProperty("ImageUrl", required = true) val imageUrl: String,
        @JsonProperty("Url") val url: String?,
        @JsonProperty("BalloonTailPosition", required = true) val balloonTailPosition: Int,
        @JsonProperty("ViewCounts", required = true) val viewCounts: Int,
        @JsonProperty("OsMinVersion") val osMinVersion: String?,
        @JsonProperty("OsMaxVersion") val osMaxVersion: String?
    )

    /**
     * Every display field, including Url, is required, so only the OS bounds may be missing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class NotificationNewInfoContentsJson @JsonCreator constructor(
        @JsonProperty("Id", required = true) val id: String,
        @JsonProperty("Title", required = true) val title: String,
        @JsonProperty("Text", required = true) val text: String,
        @JsonProperty("ImageUrl", required = true) val imageUrl: String,
        @JsonProperty("Url", required = true) val url: String,
        @JsonProperty("OsMinVersion") val osMinVersion: String?,
        @JsonProperty("OsMaxVersion") val osMaxVersion: String?
    )

    /**
     * ColorType and ViewCounts are required, while BalloonTailPosition, ImageUrl and Url are not.
     * activationFlag stays null when its key is absent, so callers have to handle null apart from
     * false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HomeBottomTabPromoBalloonContentsJson @JsonCreator constructor(
        @JsonProperty("Id", required = true) val id: String,
        @JsonProperty("Text", required = true) val text: String,
        @JsonProperty("BalloonTailPosition") val balloonTailPosition: Int,
        @JsonProperty("ImageUrl") val imageUrl: String?,
        @JsonProperty("Url") val url: String?,
        @JsonProperty("ViewCounts", required = true) val viewCount: Int,
        @JsonProperty("ActivationFlag") val activationFlag: Boolean?,
        @JsonProperty("OsMinVersion") val osMinVersion: String?,
        @JsonProperty("OsMaxVersion") val osMaxVersion: String?,
        @JsonProperty("ColorType", required = true) val colorType: Int
    )

    /**
     * This type's keys are lower camel case, unlike the capitalized keys of most other contents
     * types, and the JsonProperty names must keep that casing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LifetoolCustomizeBalloonContentsJson @JsonCreator constructor(
        @JsonProperty("id", required = true) val id: String,
        @JsonProperty("viewCount", required = true) val viewCount: Int,
        @JsonProperty("message", required = true) val message: String,
        @JsonProperty("colorType", required = true) val colorType: Int,
        @JsonProperty("linkUrl") val linkUrl: String?,
        @JsonProperty("toolId") val toolId: String?,
        @JsonProperty("slk") val slk: String?,
        @JsonProperty("iconUrl") val iconUrl: String?
    )

    /**
     * Both lists are optional and stay null when missing, so an element with neither key still
     * decodes. These inner lists are decoded strictly, with no per-item skipping.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LifetoolNtcBalloonContentsJson @JsonCreator constructor(
        @JsonProperty("appAnd") val appAnd: List<LifetoolNtcBalloonInfoJson>?,
        @JsonProperty("tabAnd") val tabAnd: List<LifetoolNtcBalloonInfoJson>?
    )

    /**
     * Both fields are required. A bad item fails its enclosing LifetoolNtcBalloonContentsJson
     * element, which its list deserializer then drops as a whole.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LifetoolNtcBalloonInfoJson @JsonCreator constructor(
        @JsonProperty("id", required = true) val id: Int,
        @JsonProperty("message", required = true) val message: String
    )

    /**
     * An element without toolId fails and is left out of the contents list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class LifetoolXUseContentsJson @JsonCreator constructor(
        @JsonProperty("toolId", required = true) val toolId: String
    )

    /**
     * The "feed" key must be present. Its value comes from StbXrecoContentsFeedJsonDeserializer,
     * which yields null for an unknown Dsp.Name or a conversion error, so the element is kept with
     * a null feed rather than dropped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbXrecoContentsJson @JsonCreator constructor(
        @JsonProperty("feed", required = true) @JsonDeserialize(
            using = StbXrecoContentsFeedJsonDeserializer::class
        ) val feed: StbXrecoContentsFeedJson?
    )

    /**
     * Common part of the two feed variants. The init block runs inside the constructor Jackson
     * calls, so a failed check aborts the conversion.
     */
    abstract class StbXrecoContentsFeedJson(
        val svc: StbXrecoContentsSvcJson,
        val dsp: StbXrecoContentsDspJson,
        val more: StbXrecoContentsMoreJson
    ) {
        init {
            // require throws IllegalArgumentException on an empty name. When reached through the
            // feed deserializer, the name was already matched against one of the two non-empty
            // companion constants.
            require(dsp.name.isNotEmpty()) { "dsp name must not be null or empty" }
        }
    }

    /**
     * Variant chosen when Dsp.Name equals STB_TRECO_DSP_NAME; it reads its timestamp from
     * "Lastupdated" with a lower-case u. Its entry list has no skipping deserializer, so one bad
     * entry fails the whole feed, which the feed deserializer turns into null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbTrecoContentsFeedJson @JsonCreator constructor(
        @JsonProperty("QueryId", required = true) val queryId: String,
        @JsonProperty("Bucket", required = true) val bucket: String,
        @JsonProperty("Lastupdated", required = true) val lastupdated: Long,
        @JsonProperty("Svc", required = true) svc: StbXrecoContentsSvcJson,
        @JsonProperty("Dsp", required = true) dsp: StbXrecoContentsDspJson,
        @JsonProperty("More", required = true) more: StbXrecoContentsMoreJson,
        @JsonProperty("entry", required = true) val entry: List<StbTrecoContentsEntryJson>
    ) : StbXrecoContentsFeedJson(svc, dsp, more)

    /**
     * Store and Analysis must be present as keys but may hold null, e.g. "Store": null is
     * accepted. A missing key fails this entry and therefore the enclosing feed.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbTrecoContentsEntryJson @JsonCreator constructor(
        @JsonProperty("DefaultPrice", required = true) val defaultPrice: Int,
        @JsonProperty("Shipping", required = true) val shipping: StbTrecoContentsShippingJson,
        @JsonProperty("Name", required = true) val name: String,
        @JsonProperty("Code", required = true) val code: String,
        @JsonProperty("Url", required = true) val url: String,
        @JsonProperty("ImageUrl", required = true) val imageUrl: String,
        @JsonProperty("Price", required = true) val price: Int,
        @JsonProperty("Store", required = true) val store: StbTrecoContentsStoreJson?,
        @JsonProperty("UltLog", required = true) val ultLog: String,
        @JsonProperty("Analysis", required = true) val analysis: String?
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbTrecoContentsShippingJson @JsonCreator constructor(
        @JsonProperty("Code", required = true) val code: Int
    )

    /**
     * The key is required, but an explicit null Id is allowed.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbTrecoContentsStoreJson @JsonCreator constructor(
        @JsonProperty("Id", required = true) val id: String?
    )

    /**
     * Variant for STB_URECO_DSP_NAME. It reads "LastUpdated" with a capital U, so the two feed
     * variants do not share that key spelling. Its entry list is also decoded strictly.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbUrecoContentsFeedJson @JsonCreator constructor(
        @JsonProperty("LastUpdated", required = true) val lastupdated: Long,
        @JsonProperty("Svc", required = true) svc: StbXrecoContentsSvcJson,
        @JsonProperty("Dsp", required = true) dsp: StbXrecoContentsDspJson,
        @JsonProperty("More", required = true) more: StbXrecoContentsMoreJson,
        @JsonProperty("entry", required = true) val entry: List<StbUrecoContentsEntryJson>
    ) : StbXrecoContentsFeedJson(svc, dsp, more)

    /**
     * All seven keys are required, and one missing key in any entry nulls the whole Ureco feed.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbUrecoContentsEntryJson @JsonCreator constructor(
        @JsonProperty("Name", required = true) val name: String,
        @JsonProperty("Url", required = true) val url: String,
        @JsonProperty("ImageUrl", required = true) val imageUrl: String,
        @JsonProperty("Price", required = true) val price: Int,
        @JsonProperty("EndTime", required = true) val endTime: Long,
        @JsonProperty("FixedPrice", required = true) val fixedPrice: Boolean,
        @JsonProperty("IsFlea", required = true) val isFlea: Boolean
    )

    /**
     * Name is the value the feed deserializer switches on and the value the base-class init block
     * checks for emptiness.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbXrecoContentsDspJson @JsonCreator constructor(
        @JsonProperty("Name", required = true) val name: String
    )

    /**
     * Both the label and the URL of the "more" link are required for every feed variant.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbXrecoContentsMoreJson @JsonCreator constructor(
        @JsonProperty("Label", required = true) val label: String,
        @JsonProperty("Url", required = true) val url: String
    )

    /**
     * The service label is required.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbXrecoContentsSvcJson @JsonCreator constructor(
        @JsonProperty("Label", required = true) val label: String
    )

    /**
     * IsAlone is optional, while the ids are nullable on input and exposed below as non-null
     * strings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StbCouponContentsJson @JsonCreator constructor(
        @JsonProperty("ImageUrl", required = true) val imageUrl: String,
        @JsonProperty("ImageWidth", required = true) val imageWidth: Int,
        @JsonProperty("ImageHeight", required = true) val imageHeight: Int,
        @JsonProperty("Url", required = true) val url: String,
        @JsonProperty("Text", required = true) val text: String,
        @JsonProperty("Service", required = true) val service: String,
        @JsonProperty("IsAlone") val isAlone: Boolean,
        @JsonProperty("KaleidoID") kaleidoId: String?,
        @JsonProperty("XpfCustomID") xpfCustomId: String?
    ) {
        // Same fallback as the targeting fields: with no KaleidoID key, kaleidoId == "", and the
        // same holds for XpfCustomID.
        val kaleidoId: String = kaleidoId ?: ""
        val xpfCustomId: String = xpfCustomId ?: ""
    }

    /**
     * Only ImageUrl may be absent. Id, Text, Url and ViewCounts are required.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class W2APromoBalloonContentsJson @JsonCreator constructor(
        @JsonProperty("Id", required = true) val id: String,
        @JsonProperty("Text", required = true) val text: String,
        @JsonProperty("ImageUrl") val imageUrl: String?,
        @JsonProperty("Url", required = true) val url: String,
        @JsonProperty("ViewCounts", required = true) val viewCount: Int
    )

    /**
     * Reads its single value from the key "bucketID", with that exact casing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PpaModalContentsJson @JsonCreator constructor(
        @JsonProperty("bucketID", required = true) val bucketId: String
    )

    private class LifetoolXUseContentsJsonDeserializer :
        SafeJsonDeserializer<LifetoolXUseContentsJson>(LifetoolXUseContentsJson::class.java)

    /**
     * Used by StbXrecoEntryJson. An element is dropped only if StbXrecoContentsJson itself fails,
     * for instance when "feed" is missing, not when the feed's Dsp.Name is unrecognized.
     */
    private class StbXrecoContentsJsonDeserializer :
        SafeJsonDeserializer<StbXrecoContentsJson>(StbXrecoContentsJson::class.java)

    /**
     * Returns a nullable single feed rather than a list, so an unusable feed leaves the wrapping
     * StbXrecoContentsJson with feed == null.
     */
    private class StbXrecoContentsFeedJsonDeserializer : JsonDeserializer<StbXrecoContentsFeedJson>() {
        override fun deserialize(parser: JsonParser, ctxt: DeserializationContext): StbXrecoContentsFeedJson? {
            // The tree is read outside runCatching, so malformed JSON still propagates as an
            // exception. Only the lookup and the conversion below are turned into null.
            val nodeTree = parser.readValueAsTree<TreeNode>() as JsonNode
            // The concrete feed type is chosen by Dsp.Name; any parse failure yields null.
            return runCatching {
                // If "Dsp" is absent, nodeTree["Dsp"] is null and indexing it throws a
                // NullPointerException, which runCatching turns into null. A missing Name gives
                // null and falls through to else.
                val name = nodeTree["Dsp"]["Name"]?.asText()
                // The match is exact. A Name equal to STB_TRECO_DSP_NAME builds the Treco feed and
                // one equal to STB_URECO_DSP_NAME builds the Ureco feed. Any other text, ""
                // included, returns null without attempting a conversion.
                when (name) {
                    STB_TRECO_DSP_NAME -> {
                        // treeToValue runs the full constructor, including the required-key checks
                        // and the base init block, and any exception it throws also ends as null.
                        parser.codec.treeToValue(nodeTree, StbTrecoContentsFeedJson::class.java)
                    }
                    // The same tree is converted again, so nothing read from the parser has to be
                    // replayed.
                    STB_URECO_DSP_NAME -> {
                        parser.codec.treeToValue(nodeTree, StbUrecoContentsFeedJson::class.java)
                    }
                    else -> null
                }
            }.getOrNull()
        }
    }

    private class StbCouponContentsJsonDeserializer :
        SafeJsonDeserializer<StbCouponContentsJson>(StbCouponContentsJson::class.java)

    private class TargetingContentsJsonDeserializer :
        SafeJsonDeserializer<TargetingContentsJson>(TargetingContentsJson::class.java)

    private class HomeNoticeContentsJsonDeserializer :
        SafeJsonDeserializer<HomeNoticeJson.ItemJson>(HomeNoticeJson.ItemJson::class.java)

    private class PersonalTopLink1stContentsJsonDeserializer :
        SafeJsonDeserializer<PersonalTopLink1stContentsJson>(PersonalTopLink1stContentsJson::class.java)

    private class AssistPromotionEntryJsonDeserializer :
        SafeJsonDeserializer<AssistPromotionContentsJson>(AssistPromotionContentsJson::class.java)

    private class LifetoolCustomizeBalloonContentsJsonDeserializer :
        SafeJsonDeserializer<LifetoolCustomizeBalloonContentsJson>(LifetoolCustomizeBalloonContentsJson::class.java)

    private class HomeBottomTabPromoBalloonContentsJsonDeserializer :
        SafeJsonDeserializer<HomeBottomTabPromoBalloonContentsJson>(
            HomeBottomTabPromoBalloonContentsJson::class.java
        )

    private class LifetoolNtcBalloonContentsJsonDeserializer :
        SafeJsonDeserializer<LifetoolNtcBalloonContentsJson>(LifetoolNtcBalloonContentsJson::class.java)

    private class W2APromoBalloonContentsJsonDeserializer :
        SafeJsonDeserializer<W2APromoBalloonContentsJson>(W2APromoBalloonContentsJson::class.java)

    private class PpaModalContentsJsonDeserializer :
        SafeJsonDeserializer<PpaModalContentsJson>(PpaModalContentsJson::class.java)

    private class NotificationNewInfoContentsJsonDeserializer :
        SafeJsonDeserializer<NotificationNewInfoContentsJson>(NotificationNewInfoContentsJson::class.java)

    // Deserializes each array element on its own and skips the ones that fail.
    abstract class SafeJsonDeserializer<T>(private val clz: Class<T>) : JsonDeserializer<List<T>>() {
        // Returns the elements that decoded and silently drops the rest, so callers never see why
        // an element vanished.
        override fun deserialize(parser: JsonParser, context: DeserializationContext): List<T> {
            // Reading the whole value as a tree first lets each element be converted
            // independently, so one failure does not leave the parser in the middle of the array.
            val nodeTree = parser.readValueAsTree<TreeNode>() as JsonNode
            // For an array, mapNotNull walks its elements, and for an object it walks the field
            // values. For example, [good, missing required key, good] yields a list of two, and an
            // empty array yields an empty list.
            return nodeTree.mapNotNull {
                runCatching {
                    // Conversion goes through the parser's codec, so the mapper's own settings
                    // apply. runCatching swallows any exception and the element simply disappears.
                    parser.codec.treeToValue(it, clz)
                }.getOrNull()
            }
        }
    }

    // Picks the entry type from the "position" field; unknown or broken entries are skipped.
    private class EntryJsonDeserializer : JsonDeserializer<List<EntryJson>>() {
        override fun deserialize(parser: JsonParser, ctxt: DeserializationContext): List<EntryJson> {
            // Like the contents deserializer, this reads the array as a tree so a failing entry
            // can be skipped without disturbing the parser.
            val entries = parser.readValueAsTree<TreeNode>() as JsonNode
            return entries.mapNotNull {
                runCatching {
                    // A missing "position" gives null here, which reaches the else branch and
                    // drops the entry.
                    val position = it["position"]?.asText()
                    // Branches are tried in order and the first match wins. The two
                    // CrossUseOfferPositions sets are therefore consulted only for positions not
                    // caught by an earlier literal, and reordering changes routing for any
                    // position listed in both. For example, "yjapp_stb2_cpn_sp_android" becomes a
                    // StbCouponEntryJson, while an unlisted position becomes null and is removed
                    // by mapNotNull.
                    when (position) {
                        "yjapp_psnl_tl_sp_android",
                        "yjapp_psnl_tl_tab_android" -> {
                            // The concrete class is named explicitly because the abstract
                            // EntryJson carries no type information Jackson could use.
                            parser.codec.treeToValue(it, PersonalTopLink1stEntryJson::class.java)
                        }
                        "yjapp_psnl_st_sp_android",
                        "yjapp_psnl_st_tab_android" -> {
                            parser.codec.treeToValue(it, TargetingEntryJson::class.java)
                        }
                        "ytop_tl_sptarget_sp_android_2",
                        "ytop_tl_sptarget_tab_android_2" -> {
                            parser.codec.treeToValue(it, TargetingEntryJson2::class.java)
                        }
                        "yjapp_stb1_sp_android" -> {
                            // stb1 and stb2 map to the same class, so code that needs to tell them
                            // apart must read position.
                            parser.codec.treeToValue(it, StbXrecoEntryJson::class.java)
                        }
                        "yjapp_stb1_cpn_sp_android" -> {
                            parser.codec.treeToValue(it, StbCouponEntryJson::class.java)
                        }
                        "yjapp_stb2_sp_android" -> {
                            parser.codec.treeToValue(it, StbXrecoEntryJson::class.java)
                        }
                        "yjapp_stb2_cpn_sp_android" -> {
                            parser.codec.treeToValue(it, StbCouponEntryJson::class.java)
                        }
                        "yjapp_lifetool_cstmz_balloon_app",
                        "yjapp_lifetool_cstmz_balloon_tab" -> {
                            parser.codec.treeToValue(it, LifetoolCustomizeBalloonEntryJson::class.java)
                        }
                        "yjapp_undertab_bln_v2_sp_and",
                        "yjapp_undertab_bln_v2_tab_and" -> {
                            parser.codec.treeToValue(it, HomeBottomTabPromoBalloonEntryJson::class.java)
                        }
                        "yjapp_noticetab_new_app" -> {
                            parser.codec.treeToValue(it, NotificationNewInfoEntryJson::class.java)
                        }
                        "yjtop_lifetool_ntc_balloon_spapp" -> {
                            parser.codec.treeToValue(it, LifetoolNtcBalloonEntryJson::class.java)
                        }
                        in CrossUseOfferPositions.homeNoticePositions() -> {
                            parser.codec.treeToValue(it, HomeNoticeEntryJson::class.java)
                        }
                        "yjapp_w2a_blnv2_sp_and" -> {
                            parser.codec.treeToValue(it, W2APromoBalloonEntryJson::class.java)
                        }
                        "yjapp_ppmdl_android_sp",
                        "yjapp_ppmdl_android_tab" -> {
                            parser.codec.treeToValue(it, PpaModalEntryJson::class.java)
                        }
                        in CrossUseOfferPositions.lifetoolXUsePositions() -> {
                            parser.codec.treeToValue(it, LifetoolXUseEntryJson::class.java)
                        }
                        "yjapp_assist_top_sp_android",
                        "yjapp_assist_top_tab_android" -> {
                            parser.codec.treeToValue(it, AssistPromotionEntryJson::class.java)
                        }
                        else -> null
                    }
                }.getOrNull()
            }
        }
    }

    /**
     * The two Dsp.Name values StbXrecoContentsFeedJsonDeserializer recognizes. Matching is exact
     * and case-sensitive, and any other name gives a null feed.
     */
    companion object {
        private const val STB_TRECO_DSP_NAME = "shpt"
        private const val STB_URECO_DSP_NAME = "aucu"
    }
}
