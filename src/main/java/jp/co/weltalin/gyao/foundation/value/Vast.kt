/*
 * Turns a VAST XML document into immutable value objects and combines the results of a wrapper
 * chain. Vast.from finds the top-level Error and Ad nodes, and Ad.from reads each Ad with XPath
 * expressions that match the same element under either InLine or Wrapper. The nested types turn
 * media files, icons, tracking events and the extension block into typed fields. Vast.merge and
 * appendWrapperBeacon join the parsed wrapper and child documents into one list. Beacon URLs are
 * stored raw, and every getter replaces the [CACHEBUSTING] macro with a new random number on each
 * call.
 */
package jp.co.weltalin.gyao.foundation.value

import android.text.TextUtils
import jp.co.weltalin.gyao.foundation.XmlUtil
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathExpressionException
import javax.xml.xpath.XPathFactory
import kotlin.math.floor
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList

/**
 * Parsed result of one VAST response: error beacon URLs for the no-ad case plus one Ad per
 * /VAST/Ad node in document order. The error list is private so that callers only see it through
 * the macro-replacing getter.
 */
data class Vast(
    private val noAdErrorList: List<String>,
    val adList: List<Ad>
) {

    /**
     * Each call builds a new list with a new random number, so two calls can return different URLs
     * for the same entry.
     */
    fun getNoAdErrorList(): List<String> = replaceCacheBustingMacro(noAdErrorList)

    /**
     * One ad, read from either an InLine or a Wrapper element. Media files, duration, icons and
     * skip offset are read only under InLine, so a wrapper ad ends up with empty lists and zero
     * millis, and merge later fills these from the child. The tracking lists are private and are
     * exposed only through getters that replace the cache-busting macro.
     */
    data class Ad(
        val id: String,
        val title: String,
        val mediaFileList: List<MediaFile>,
        val durationMillis: Int,
        val clickThrough: String,
        val adTagUri: String,
        val iconList: List<Icon>,
        val skipOffsetMillis: Int,
        private val impressionList: List<String>,
        private val creativeViewTrackingList: List<String>,
        private val skipTrackingList: List<String>,
        private val fullscreenTrackingList: List<String>,
        private val exitFullscreenTrackingList: List<String>,
        private val clickTrackingList: List<String>,
        val viewableImpressionList: List<String>,
        private val progressTrackingList: List<ProgressTracking>,
        val yahooJapanExtension: YahooJapanExtension
    ) {

        // Only the first Linear icon is used, and an empty list gives null rather than an empty
        // string.
        val iconUrl: String?
            get() {
                return if (iconList.isEmpty()) null else iconList[0].resource.url
            }

        companion object {

            @JvmStatic
            val START_TRACKING_EVENT_REPLACE_BITRATE = "__yj_vad_bitrate__"
            @JvmStatic
            val SKIP_TRACKING_EVENT_REPLACE_SKIP_TIME = "__yj_vad_skip_time__"

            /**
             * XPath expressions are relative to the Ad node passed to Ad.from, except for the
             * union paths built by getPath.
             */
            private const val AD_ID_PATH = "@id"
            private const val IN_LINE_PATH = "InLine"
            private const val IN_LINE_LINEAR_PATH = "InLine/Creatives/Creative/Linear"
            private const val WRAPPER_PATH = "Wrapper"
            private const val WRAPPER_LINEAR_PATH = "Wrapper/Creatives/Creative/Linear"

            private const val DURATION_PATH = "$IN_LINE_LINEAR_PATH/Duration"
            private const val MEDIA_FILE_PATH = "$IN_LINE_LINEAR_PATH/MediaFiles/MediaFile"
            private const val ICON_PATH = "$IN_LINE_LINEAR_PATH/Icons/Icon"

            private const val VAST_AD_TAG_URI_PATH = "$WRAPPER_PATH/VASTAdTagURI"

            private const val SKIP_OFFSET_PATH = "$IN_LINE_LINEAR_PATH/@skipoffset"

            /**
             * Each getPath value is a union expression, so one evaluate call collects matches from
             * InLine and Wrapper alike.
             */
            private val AD_TITLE_PATH = getPath(IN_LINE_PATH, WRAPPER_PATH, "/AdTitle")
            private val IMPRESSION_PATH = getPath(IN_LINE_PATH, WRAPPER_PATH, "/Impression")
            private val VIEWABLE_IMPRESSION_PATH = getPath(IN_LINE_PATH, WRAPPER_PATH, "/ViewableImpression/Viewable")
            private val CREATIVE_VIEW_TRACKING_PATH = getPath(IN_LINE_LINEAR_PATH, WRAPPER_LINEAR_PATH, "/TrackingEvents/Tracking[@event='creativeView']")
            private val TRACKING_PATH = getPath(IN_LINE_LINEAR_PATH, WRAPPER_LINEAR_PATH, "/TrackingEvents/Tracking")
            private val SKIP_TRACKING_PATH = getPath(IN_LINE_LINEAR_PATH, WRAPPER_LINEAR_PATH, "/TrackingEvents/Tracking[@event='skip']")
            private val FULLSCREEN_TRACKING_PATH = getPath(IN_LINE_LINEAR_PATH, WRAPPER_LINEAR_PATH, "/TrackingEvents/Tracking[@event='fullscreen']")
            private val EXIT_FULLSCREEN_TRACKING_PATH = getPath(IN_LINE_LINEAR_PATH, WRAPPER_LINEAR_PATH, "/TrackingEvents/Tracking[@event='exitFullscreen']")
            private val CLICK_THROUGH_PATH = getPath(IN_LINE_LINEAR_PATH, WRAPPER_LINEAR_PATH, "/VideoClicks/ClickThrough")
            private val CLICK_TRACKING_PATH = getPath(IN_LINE_LINEAR_PATH, WRAPPER_LINEAR_PATH, "/VideoClicks/ClickTracking")

            private val EXTENSION_ICON_STATICRESOURCE_PATH = getPath(IN_LINE_PATH, WRAPPER_PATH, "/Extensions/Extension[@type='Yahoo!JAPAN']/Icon/StaticResource")
            private val EXTENSION_ICON_ICONCLICKTHROUGH_PATH = getPath(IN_LINE_PATH, WRAPPER_PATH, "/Extensions/Extension[@type='Yahoo!JAPAN']/Icon/IconClickThrough")
            private val EXTENSION_PRINCIPAL_PATH = getPath(IN_LINE_PATH, WRAPPER_PATH, "/Extensions/Extension[@type='Yahoo!JAPAN']/Principal")
            private val EXTENSION_BUTTON_TEXT_PATH = getPath(IN_LINE_PATH, WRAPPER_PATH, "/Extensions/Extension[@type='Yahoo!JAPAN']/ButtonText")
            private val EXTENSION_VOLUME_PATH = getPath(IN_LINE_PATH, WRAPPER_PATH, "/Extensions/Extension[@type='Yahoo!JAPAN']/Volume")

            /**
             * Hours, minutes and seconds, each one or more digits, with an optional fractional
             * part in group 5. It is used with find(), so the time may sit inside a longer string.
             */
            private val TIME_PATTERN = Pattern.compile("(\\d+):(\\d+):(\\d+)(\\.(\\d+))?")

            private val CLICK_THROUGH_DUMMY_STRING_LIST = listOf(
                "log.adaptv.advertising.com",
                "non-clickable"
            )

            /**
             * Converts a timestamp such as "01:02:03" to milliseconds: 3600000 + 120000 + 3000 =
             * 3723000. Text with no match, including "" or a percentage such as "10%", gives 0.
             */
            fun toMillisFrom(timeStr: String): Int {

                var durationCandido = 0

                val timeMatcher = TIME_PATTERN.matcher(timeStr)
                if (timeMatcher.find()) {
                    // The groups are mandatory in the pattern, so after a successful find they are
                    // non-null and the !! cannot fail.
                    val h = timeMatcher.group(1)!!
                    durationCandido += TimeUnit.MILLISECONDS.convert(h.toInt().toLong(), TimeUnit.HOURS).toInt()
                    val m = timeMatcher.group(2)!!
                    durationCandido += TimeUnit.MILLISECONDS.convert(m.toInt().toLong(), TimeUnit.MINUTES).toInt()
                    val s = timeMatcher.group(3)!!
                    durationCandido += TimeUnit.MILLISECONDS.convert(s.toInt().toLong(), TimeUnit.SECONDS).toInt()
                    // Group 5 is absent when the timestamp has no fractional part, and that part
                    // is then skipped.
                    if (timeMatcher.group(5) != null) {
                        val ms = timeMatcher.group(5)!!
                        durationCandido += TimeUnit.MILLISECONDS.convert(ms.toInt().toLong(), TimeUnit.MILLISECONDS).toInt()
                    }
                }
                return durationCandido
            }

            /**
             * Matches by substring, so any URL that contains one of the listed fragments anywhere
             * counts as a dummy.
             */
            @JvmStatic
            fun isClickThroughDummy(url: String): Boolean {
                for (dummy in CLICK_THROUGH_DUMMY_STRING_LIST) {
                    if (url.contains(dummy)) {
                        return true
                    }
                }
                return false
            }

            /**
             * Evaluates every field path against adNode with a fresh XPath instance. Missing
             * elements become "", 0 or empty lists instead of failing. isThirdParty forces the
             * title to "PR", blanks dummy click-through URLs and drops viewable impressions.
             */
            fun from(adNode: Node?, isThirdParty: Boolean): Ad {
                try {
                    val xpath = XPathFactory.newInstance().newXPath()

                    // A STRING evaluation of a missing attribute yields an empty string in XPath,
                    // so id is "" when the Ad has no id attribute.
                    val id = xpath.evaluate(AD_ID_PATH, adNode, XPathConstants.STRING) as String? ?: ""

                    val title = if (isThirdParty) {
                        "PR"
                    } else {
                        XmlUtil.getString(xpath.evaluate(AD_TITLE_PATH, adNode, XPathConstants.NODE) as Node?, "")
                    }

                    val mediaFileNodeList = xpath.evaluate(MEDIA_FILE_PATH, adNode, XPathConstants.NODESET) as NodeList?
                    val mediaFileList = MediaFile.from(mediaFileNodeList)

                    val iconNodeList = xpath.evaluate(ICON_PATH, adNode, XPathConstants.NODESET) as NodeList?
                    val iconList = Icon.from(iconNodeList)

                    val duration = XmlUtil.getStringOrNull(xpath.evaluate(DURATION_PATH, adNode, XPathConstants.NODE) as Node?)
                    // A missing Duration element gives 0, which merge treats as "take the value
                    // from the other ad".
                    val durationMillis = if (duration != null) toMillisFrom(duration) else 0

                    var clickThrough = XmlUtil.getString(xpath.evaluate(CLICK_THROUGH_PATH, adNode, XPathConstants.NODE) as Node?, "")
                    // サードパーティ枠直下の ClickThrough に含まれるダミーの URL の場合は "" にする
                    if (isThirdParty && isClickThroughDummy(clickThrough)) {
                        clickThrough = ""
                    }

                    val adTagUri = XmlUtil.getString(xpath.evaluate(VAST_AD_TAG_URI_PATH, adNode, XPathConstants.NODE) as Node?, "")

                    val impressionNodeList = xpath.evaluate(IMPRESSION_PATH, adNode, XPathConstants.NODESET) as NodeList?
                    val impressionList = XmlUtil.getStringList(impressionNodeList)

                    val viewableImpressionNodeList = xpath.evaluate(VIEWABLE_IMPRESSION_PATH, adNode, XPathConstants.NODESET) as NodeList?
                    // サードパーティ枠の場合、viewableImpressionList はなし
                    val viewableImpressionList =
                        if (isThirdParty) {
                            listOf<String>()
                        } else {
                            XmlUtil.getStringList(viewableImpressionNodeList)
                        }

                    val creativeViewTrackingNodeList = xpath.evaluate(CREATIVE_VIEW_TRACKING_PATH, adNode, XPathConstants.NODESET) as NodeList?
                    val creativeViewTrackingList = XmlUtil.getStringList(creativeViewTrackingNodeList)

                    val progressTrackingNodeList = xpath.evaluate(TRACKING_PATH, adNode, XPathConstants.NODESET) as NodeList?
                    val progressTrackingList = ProgressTracking.from(durationMillis, progressTrackingNodeList)

                    val skipTrackingNodeList = xpath.evaluate(SKIP_TRACKING_PATH, adNode, XPathConstants.NODESET) as NodeList?
                    val skipTrackingList = XmlUtil.getStringList(skipTrackingNodeList)

                    val fullscreenTrackingNodeList = xpath.evaluate(FULLSCREEN_TRACKING_PATH, adNode, XPathConstants.NODESET) as NodeList?
                    val fullscreenTrackingList = XmlUtil.getStringList(fullscreenTrackingNodeList)

                    val exitfullscreenTrackingNodeList = xpath.evaluate(EXIT_FULLSCREEN_TRACKING_PATH, adNode, XPathConstants.NODESET) as NodeList?
                    val exitFullscreenTrackingList = XmlUtil.getStringList(exitfullscreenTrackingNodeList)

                    val clickTrackingNodeList = xpath.evaluate(CLICK_TRACKING_PATH, adNode, XPathConstants.NODESET) as NodeList?
                    val clickTrackingList = XmlUtil.getStringList(clickTrackingNodeList)

                    // XPath returns "" rather than null for a missing skipoffset, so the null
                    // check rarely applies; "" then goes through toMillisFrom and yields 0.
                    val skipOffset = xpath.evaluate(SKIP_OFFSET_PATH, adNode, XPathConstants.STRING) as String?
                    val skipOffsetMillis = if (skipOffset != null) toMillisFrom(skipOffset) else 0

                    val yahooJapanExtension = YahooJapanExtension.from(xpath, adNode)

                    return Ad(id, title, mediaFileList, durationMillis, clickThrough, adTagUri, iconList, skipOffsetMillis, impressionList, creativeViewTrackingList, skipTrackingList, fullscreenTrackingList, exitFullscreenTrackingList, clickTrackingList, viewableImpressionList, progressTrackingList, yahooJapanExtension)
                } catch (e: XPathExpressionException) {
                    throw RuntimeException(e)
                }
            }

            fun from(nodeList: NodeList, isThirdParty: Boolean): List<Ad> {
                // One Ad per node, in the order of the node list, each parsed with the same
                // third-party flag.
                return (0 until nodeList.length).map { from(nodeList.item(it), isThirdParty) }
            }

            /**
             * Folds a wrapper chain into one Ad, left to right. Later ads win for id, title, tag
             * URI, icons, skip offset and viewable impressions. Duration and click-through fall
             * back to earlier values when the later one is 0 or empty. Media files and all
             * tracking lists are concatenated with earlier entries first. reduce throws on an
             * empty list.
             */
            @JvmStatic
            fun merge(adList: List<Ad>): Ad {
                // The accumulated lists are read through the getters, so the merged Ad stores URLs
                // whose macro is already replaced, and later getter calls on it return that fixed
                // number.
                return adList.reduce { acc, v ->
                    Ad(
                        id = v.id,
                        title = v.title,
                        // media file は動画の候補を複数保持しているので1Adになるように結合
                        mediaFileList = acc.mediaFileList + v.mediaFileList,
                        durationMillis = if (v.durationMillis != 0) v.durationMillis else acc.durationMillis,
                        clickThrough = v.clickThrough.ifEmpty { acc.clickThrough },
                        adTagUri = v.adTagUri,
                        iconList = v.iconList,
                        skipOffsetMillis = v.skipOffsetMillis,
                        impressionList = acc.getImpressionList() + v.getImpressionList(),
                        creativeViewTrackingList = acc.getCreativeViewTrackingList() + v.getCreativeViewTrackingList(),
                        skipTrackingList = acc.getSkipTrackingList() + v.getSkipTrackingList(),
                        fullscreenTrackingList = acc.getFullscreenTrackingList() + v.getFullscreenTrackingList(),
                        exitFullscreenTrackingList = acc.getExitFullscreenTrackingList() + v.getExitFullscreenTrackingList(),
                        clickTrackingList = acc.getClickTrackingList() + v.getClickTrackingList(),
                        viewableImpressionList = v.viewableImpressionList,
                        progressTrackingList = acc.getProgressTrackingList() + v.getProgressTrackingList(),
                        yahooJapanExtension = acc.yahooJapanExtension.merge(v.yahooJapanExtension)
                    )
                }
            }
        }

        // Like the other list getters, it copies the stored URLs with a new cache-busting number
        // on every call.
        fun getClickTrackingList(): List<String> {
            return replaceCacheBustingMacro(clickTrackingList)
        }

        fun getCreativeViewTrackingList(): List<String> {
            return replaceCacheBustingMacro(creativeViewTrackingList)
        }

        fun getExitFullscreenTrackingList(): List<String> {
            return replaceCacheBustingMacro(exitFullscreenTrackingList)
        }

        fun getFullscreenTrackingList(): List<String> {
            return replaceCacheBustingMacro(fullscreenTrackingList)
        }

        fun getImpressionList(): List<String> {
            return replaceCacheBustingMacro(impressionList)
        }

        // Rebuilds each tracking entry with its macro-replaced URL and keeps its rate or time
        // fields unchanged.
        fun getProgressTrackingList(): List<ProgressTracking> {
            return progressTrackingList.map {
                val url = replaceCacheBustingMacro(it.url)
                when (it) {
                    // UnknownTracking is a singleton with a fixed empty URL, so it is returned as
                    // is and the computed url is discarded.
                    ProgressTracking.UnknownTracking -> ProgressTracking.UnknownTracking
                    is ProgressTracking.ProgressRateTracking -> it.copy(url = url)
                    is ProgressTracking.ProgressTimeTracking -> it.copy(url = url)
                }
            }
        }

        fun getSkipTrackingList(): List<String> {
            return replaceCacheBustingMacro(skipTrackingList)
        }

        // One candidate rendition from MediaFiles. The URL is the element text, and the other
        // fields are attributes.
        data class MediaFile(
            val delivery: String,
            val type: String,
            val bitrate: Int,
            val width: Int,
            val height: Int,
            val url: String
        ) {
            companion object {
                fun from(nodeList: NodeList?): List<MediaFile> {
                    val result = mutableListOf<MediaFile>()
                    // A null node list gives an empty mutable list rather than an error.
                    if (nodeList == null) return result

                    for (i in 0 until nodeList.length) {
                        val node = nodeList.item(i)
                        result.add(from(node))
                    }

                    return result
                }

                fun from(node: Node): MediaFile {
                    val delivery = XmlUtil.getString(node.attributes, "delivery", "")
                    val type = XmlUtil.getString(node.attributes, "type", "")
                    // A missing numeric attribute defaults to "0", but a non-numeric value makes
                    // toInt throw NumberFormatException, which Ad.from does not catch.
                    val bitrate = XmlUtil.getString(node.attributes, "bitrate", "0").toInt()
                    val width = XmlUtil.getString(node.attributes, "width", "0").toInt()
                    val height = XmlUtil.getString(node.attributes, "height", "0").toInt()
                    val url = XmlUtil.getString(node, "")
                    return MediaFile(delivery, type, bitrate, width, height, url)
                }
            }
        }

        data class Icon(
            val resource: IconResource,
            val clickThrough: String
        ) {

            /**
             * An icon with an empty resource URL counts as empty, which YahooJapanExtension.merge
             * uses to keep the earlier icon.
             */
            fun isEmpty(): Boolean = resource.url.isEmpty()

            /**
             * Width and height default to -1 when they are not known, for example for icons built
             * from the extension block.
             */
            data class IconResource(
                val url: String,
                val width: Int = -1,
                val height: Int = -1
            )

            companion object {

                @Throws(XPathExpressionException::class)
                fun from(nodeList: NodeList?): List<Icon> {
                    if (nodeList == null) return listOf()

                    val result = mutableListOf<Icon>()
                    for (i in 0 until nodeList.length) {
                        val node = nodeList.item(i)
                        result.add(from(node))
                    }

                    return result
                }

                @Throws(XPathExpressionException::class)
                fun from(node: Node): Icon {
                    // Paths here are relative to the Icon element, so a new XPath is created
                    // instead of reusing the caller's.
                    val xpath = XPathFactory.newInstance().newXPath()

                    val url = XmlUtil.getString(xpath.evaluate("StaticResource", node, XPathConstants.NODE) as Node?, "")
                    // Missing size attributes default to "-1", which matches the IconResource
                    // defaults.
                    val width = XmlUtil.getString(node.attributes, "width", "-1").toInt()
                    val height = XmlUtil.getString(node.attributes, "height", "-1").toInt()
                    val resource = IconResource(url, width, height)

                    val clickThrough = XmlUtil.getString(xpath.evaluate("IconClicks/IconClickThrough", node, XPathConstants.NODE) as Node?, "")

                    return Icon(resource, clickThrough)
                }

                // The click-through URL comes first and the image URL second, the reverse of the
                // constructor fields; YahooJapanExtension.from calls it in this order.
                fun from(feedBackUrl: String, imageUrl: String): Icon {
                    val resource = IconResource(imageUrl)
                    return Icon(resource, feedBackUrl)
                }
            }
        }

        // One tracking beacon from TrackingEvents, reduced to either a fraction of the duration,
        // an absolute time, or an unknown entry for events that are not progress events.
        sealed class ProgressTracking {

            companion object {

                /**
                 * Accepts whole or decimal percentages such as "25%" or "12.5%" and must match the
                 * whole offset.
                 */
                private val readablePercentageRegex = Regex("\\d+(|\\.\\d+)%")
                /**
                 * Requires exactly two digits per field and nothing after them, so "01:23:45.000"
                 * does not match and becomes UnknownTracking.
                 */
                private val readableTimeRegex = Regex("\\d{2}:\\d{2}:\\d{2}")

                fun from(durationMillis: Int, nodeList: NodeList?): List<ProgressTracking> {
                    if (nodeList == null) return listOf()

                    return (0 until nodeList.length)
                        .map { i -> nodeList.item(i) }
                        .map { node -> from(durationMillis, node) }
                }

                /**
                 * Named quartile events map to fixed percentages, for example "midpoint" to "50%"
                 * and then 0.5. A "progress" event is classified by the form of its offset. Every
                 * other event, including creativeView and skip (which have their own lists),
                 * becomes UnknownTracking.
                 */
                fun from(durationMillis: Int, node: Node): ProgressTracking {
                    val event = XmlUtil.getString(node.attributes, "event", "")
                    val offset = XmlUtil.getString(node.attributes, "offset", "")
                    val trackingUrl = XmlUtil.getString(node, "")

                    return when (event) {
                        "start" -> ProgressRateTracking.from("0%", trackingUrl)
                        "firstQuartile" -> ProgressRateTracking.from("25%", trackingUrl)
                        "midpoint" -> ProgressRateTracking.from("50%", trackingUrl)
                        "thirdQuartile" -> ProgressRateTracking.from("75%", trackingUrl)
                        "complete" -> ProgressRateTracking.from("100%", trackingUrl)
                        "progress" -> {
                            when {
                                // The percentage form is tried first, so an offset can only be
                                // read as a time when it does not end in "%".
                                readablePercentageRegex.matches(offset) -> ProgressRateTracking.from(offset, trackingUrl)
                                readableTimeRegex.matches(offset) -> ProgressTimeTracking.from(durationMillis, offset, trackingUrl)
                                else -> UnknownTracking
                            }
                        }
                        else -> UnknownTracking
                    }
                }
            }

            abstract val url: String

            abstract val isCompleteTracking: Boolean

            // Tracking at a rate of the duration, e.g. "50%"
            data class ProgressRateTracking(
                val rate: Float,
                override val url: String
            ) : ProgressTracking() {

                companion object {
                    fun toRate(readablePercentage: String): Float {
                        // Strips the percent sign and divides by 100: "25%" gives 0.25 and "12.5%"
                        // gives 0.125.
                        return readablePercentage.replace("%", "").toFloat() / 100
                    }

                    fun from(readablePercentage: String, url: String): ProgressRateTracking {
                        return ProgressRateTracking(toRate(readablePercentage), url)
                    }
                }

                /**
                 * A rate of 1 or more counts as completion, which covers "complete" and any
                 * progress offset of 100% or above.
                 */
                override val isCompleteTracking: Boolean
                    get() = rate >= 1
            }

            // Tracking at a time offset, e.g. "01:23:45"
            data class ProgressTimeTracking(
                val durationMillis: Int,
                val timeMillis: Int,
                override val url: String
            ) : ProgressTracking() {

                companion object {
                    /**
                     * "01:23:45" gives (3600 + 1380 + 45) * 1000 = 5025000. The input is expected
                     * to have passed readableTimeRegex, so all three fields exist.
                     */
                    fun timeMillis(readableTime: String): Int {
                        val elems = readableTime.split(":")
                        val hour = elems[0].toInt()
                        val minute = elems[1].toInt()
                        val second = elems[2].toInt()
                        return ((hour * 60 * 60) + (minute * 60) + second) * 1000
                    }

                    fun from(durationMillis: Int, readableTime: String, url: String): ProgressTimeTracking {
                        return ProgressTimeTracking(durationMillis, timeMillis(readableTime), url)
                    }
                }

                /**
                 * Completion needs exact equality with the ad duration, so an offset even one
                 * second short of it is not a completion event.
                 */
                override val isCompleteTracking: Boolean
                    get() = durationMillis == timeMillis
            }

            object UnknownTracking : ProgressTracking() {
                override val url: String
                    get() = ""

                override val isCompleteTracking: Boolean
                    get() = false
            }
        }

        // Volume text and its max attribute from the extension block, kept as raw strings so that
        // emptiness can be checked before any parsing.
        class Audio(
            private val volume: String,
            private val max: String
        ) {

            companion object {

                private const val VOLUME_DB_THRESHOLD = -60

                fun from(volume: String, max: String): Audio {
                    return Audio(volume, max)
                }
            }

            /**
             * An empty volume means the extension did not specify one, which merge uses to keep
             * the earlier value.
             */
            fun isEmpty(): Boolean = volume == ""

            /**
             * An unspecified volume counts as present. Volume "0" counts as absent. Otherwise max
             * must parse, be non-zero and be at least -60. For example, max "-70" gives false,
             * while "-30" gives true.
             */
            fun exist(): Boolean {
                if (isEmpty()) return true
                if ("0" == volume) return false
                val maxFloat = max.toFloatOrNull() ?: return false
                if (maxFloat == 0f || maxFloat < VOLUME_DB_THRESHOLD) return false
                return true
            }
        }

        // Values from the Extensions entry whose type attribute matches the one in the EXTENSION
        // paths, searched under both InLine and Wrapper.
        data class YahooJapanExtension(
            val icon: Icon,
            val principal: String,
            val audio: Audio,
            val buttonText: String
        ) {

            /**
             * The argument comes from the later ad in a chain, so each of its non-empty fields
             * overrides this object's value.
             */
            fun merge(yahooJapanExtension: YahooJapanExtension): YahooJapanExtension {
                val mergedIcon = if (yahooJapanExtension.icon.isEmpty()) icon else yahooJapanExtension.icon
                val mergedAudio = if (yahooJapanExtension.audio.isEmpty()) audio else yahooJapanExtension.audio

                return YahooJapanExtension(
                    mergedIcon,
                    yahooJapanExtension.principal.ifEmpty { principal },
                    mergedAudio,
                    yahooJapanExtension.buttonText.ifEmpty { buttonText }
                )
            }

            companion object {
                fun from(xpath: XPath, adNode: Node?): YahooJapanExtension {
                    // Local helpers share the caller's xpath and adNode, so each extension field
                    // needs one line.
                    fun node(path: String): Node? = xpath.evaluate(path, adNode, XPathConstants.NODE) as Node?
                    fun text(path: String): String = XmlUtil.getString(node(path), "")
                    // When the node is missing, null attributes are handed to XmlUtil together
                    // with the "" default.
                    fun attribute(path: String, name: String): String = XmlUtil.getString(node(path)?.attributes, name, "")

                    val iconUrl = text(EXTENSION_ICON_STATICRESOURCE_PATH)
                    val clickThrough = text(EXTENSION_ICON_ICONCLICKTHROUGH_PATH)
                    val icon = Icon.from(clickThrough, iconUrl)
                    val principal = text(EXTENSION_PRINCIPAL_PATH)
                    val audio = Audio.from(
                        volume = text(EXTENSION_VOLUME_PATH),
                        max = attribute(EXTENSION_VOLUME_PATH, "max")
                    )
                    val buttonText = text(EXTENSION_BUTTON_TEXT_PATH)

                    return YahooJapanExtension(icon, principal, audio, buttonText)
                }
            }

            /**
             * The presence of button text is the only signal used here; an empty button text means
             * false.
             */
            val isProgrammatic: Boolean
                get() = buttonText.isNotEmpty()
        }
    }

    companion object {
        private const val AD_PATH = "/VAST/Ad"
        private const val NO_AD_ERROR_PATH = "/VAST/Error"
        /**
         * The opening bracket is escaped and the closing one is literal, so the pattern matches
         * the exact text [CACHEBUSTING] anywhere in a URL.
         */
        private val CACHE_BUSTING_PATTERN = Pattern.compile("\\[CACHEBUSTING]")

        // XPath union of the same relative path under InLine and Wrapper
        private fun getPath(inLinePath: String, wrapperPath: String, relativePath: String): String {
            return inLinePath + relativePath + "|" + wrapperPath + relativePath
        }

        fun empty(): Vast = Vast(listOf(), listOf())

        /**
         * Applies the single-URL replacement to each entry, so every URL in the list gets its own
         * random number.
         */
        @JvmStatic
        fun replaceCacheBustingMacro(urlList: List<String>): List<String> {
            return urlList.map { replaceCacheBustingMacro(it) }
        }

        fun replaceCacheBustingMacro(url: String): String {
            // floor(random * 90000000) lies in 0..89999999, and adding 10000000 gives an
            // eight-digit number from 10000000 to 99999999. Every occurrence in one URL gets the
            // same number.
            return CACHE_BUSTING_PATTERN.matcher(url)
                .replaceAll((floor(Math.random() * 90000000).toInt() + 10000000L).toString())
        }

        @JvmStatic
        @JvmOverloads
        fun from(document: Document, isThirdParty: Boolean = false): Vast {
            try {
                val xpath = XPathFactory.newInstance().newXPath()

                // Evaluating a NODESET on a document returns an empty list rather than null when
                // nothing matches, so the non-null cast holds.
                val errorNodeList = xpath.evaluate(NO_AD_ERROR_PATH, document, XPathConstants.NODESET) as NodeList

                // Blank error URLs are dropped so that callers are not given empty beacons.
                val noAdErrorList = XmlUtil.getStringList(errorNodeList)
                    .filter { it.isNotBlank() }

                val adNodeList = xpath.evaluate(AD_PATH, document, XPathConstants.NODESET) as NodeList

                val adList = Ad.from(adNodeList, isThirdParty)
                return Vast(noAdErrorList, adList)
            } catch (e: XPathExpressionException) {
                throw RuntimeException(e)
            }
        }

        /**
         * Combines a parent response with the response fetched through its wrapper. Error URLs are
         * concatenated with the parent's first, and both pass through the getter, so they are
         * stored with the macro already replaced.
         */
        @JvmStatic
        fun merge(parent: Vast, child: Vast): Vast {
            val noAdErrorLift = mutableListOf<String>().apply {
                this.addAll(parent.getNoAdErrorList())
                this.addAll(child.getNoAdErrorList())
            }.toList()

            val adList = mutableListOf<Ad>().apply {
                // 続けてWrapperチェインしている場合、AdTagURIがない項目のみ残す
                parent.adList
                    .filter { ad -> TextUtils.isEmpty(ad.adTagUri) }
                    .forEach { ad -> this.add(ad) }
                // Child ads follow the parent ads that were kept, so ads already resolved in the
                // parent keep their place ahead of the new ones.
                this.addAll(child.adList)
            }.toList()

            return Vast(noAdErrorLift, adList)
        }

        /**
         * Prepends one wrapper ad to each child ad through Ad.merge. The child's scalar fields win
         * and the wrapper's beacons come first in each tracking list.
         */
        @JvmStatic
        fun appendWrapperBeacon(vast: Vast, wrapper: Ad): Vast {
            val adList = vast.adList.map { Ad.merge(listOf(wrapper, it)) }
            // The error list is read through the getter, so the new Vast stores URLs with the
            // macro already replaced.
            return Vast(vast.getNoAdErrorList(), adList)
        }
    }
}
