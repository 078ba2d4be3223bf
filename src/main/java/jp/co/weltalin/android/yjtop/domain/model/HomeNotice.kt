/*
 * Holds the home notice data: badge timing values and a list of notice items, each carrying a
 * link, image, label, messages, time window, priority and tracking log. Every class that validates
 * does so in its init block, calling the companion's checkArgument and checkStringArgument, which
 * throw IllegalArgumentException on bad input. Item takes the open target and push type as raw
 * strings and turns them into enums after validation, so unknown values become BROWSER or
 * UNDEFINED instead of failing. convertToHomeNoticeItem maps a response AssistInfo onto an Item.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import jp.co.weltalin.shared.data.homenotice.model.HomeNoticeResponse

/**
 * Construction fails for a negative badgeUpdateTime or badgeCacheDuration; zero is accepted.
 */
class HomeNotice(
        val badgeUpdateTime: Long,
        val badgeCacheDuration: Long,
        val homeNoticeMessage: HomeNoticeMessage) : Serializable {

    init {
        checkArgument(badgeUpdateTime >= 0, "badgeUpdateTime is must be greater than or equal to 0.")
        checkArgument(badgeCacheDuration >= 0, "badgeCacheDuration is must be greater than or equal to 0.")
    }

    companion object {
        private const val serialVersionUID = -19902L

        /**
         * Both times are zero, which passes the non-negative checks, and there are no items.
         */
        val empty = HomeNotice(
                badgeUpdateTime = 0L,
                badgeCacheDuration = 0L,
                homeNoticeMessage = HomeNoticeMessage(emptyList())
        )

        /**
         * Only null and "" fail the check; a whitespace-only string such as " " passes.
         */
        private fun checkStringArgument(argument: String?, name: String) {
            checkArgument(!argument.isNullOrEmpty(), "$name must not be null or empty")
        }

        private fun checkArgument(condition: Boolean, message: String) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }
    }

    class HomeNoticeMessage(val items: List<Item>) : Serializable {
        companion object {
            private const val serialVersionUID = -8170464L
        }
    }

    /**
     * The raw openTarget and pushType strings are plain constructor parameters, not properties;
     * only their enum forms are kept on the object.
     */
    class Item(
            val puid: String,
            val hideInTap: Boolean,
            val storeData: Boolean,
            val linkUrl: String,
            openTarget: String,
            val location: Location?,
            val imageUrl: String,
            val labelText: String,
            pushType: String,
            val serviceName: String?,
            val mainMessage: String,
            val subMessage: String,
            val startTime: Long,
            val endTime: Long,
            val priority: Int,
            val labelColor: LabelColor?,
            val log: Log) : Serializable {
        val openTarget: OpenTarget
        val pushType: PushType

        /**
         * This is true only when priority equals priorityHigh exactly; a higher value such as 31
         * gives false.
         */
        val isHighPriority: Boolean = priority == priorityHigh

        enum class OpenTarget {
            ZOOMRADAR,
            BROWSER;

            companion object {

                /**
                 * The match is exact and case-sensitive: "zoomradar" gives ZOOMRADAR, while
                 * "ZoomRadar" or any other text gives BROWSER.
                 */
                fun getOpenTarget(openTarget: String): OpenTarget {
                    return if (openTarget == "zoomradar") ZOOMRADAR else BROWSER
                }
            }
        }

        enum class PushType(val typeString: String = "") {
            BOHAN("bohan"),
            LOCAL_GOVERNMENT("lg"),
            RAIN_CLOUD("raincloud"),
            PERSONAL("personal"),
            HEATS("heats"),
            ASSIST("assist"),
            EDIT("edit"),
            UNDEFINED("");

            companion object {
                /**
                 * Types are scanned in declaration order and the first exact match on typeString
                 * is returned. For example, "lg" gives LOCAL_GOVERNMENT and "unknown" gives
                 * UNDEFINED. An empty value would match UNDEFINED, but Item's init rejects an
                 * empty pushType before this is called.
                 */
                fun getPushType(value: String): PushType {
                    values().forEach { type ->
                        if (type.typeString == value) {
                            return type
                        }
                    }
                    return UNDEFINED
                }
            }
        }

        val isAssist: Boolean
            get() = pushType === PushType.ASSIST

        val isEdit: Boolean
            get() = pushType === PushType.EDIT

        /**
         * Validation runs before the enum conversion. An empty openTarget or pushType therefore
         * throws, rather than quietly becoming BROWSER or UNDEFINED. location, serviceName and
         * labelColor may be null and are not checked.
         */
        init {
            checkStringArgument(puid, "puid")
            checkStringArgument(linkUrl, "linkUrl")
            checkStringArgument(openTarget, "openTarget")
            checkStringArgument(imageUrl, "imageUrl")
            checkStringArgument(labelText, "labelText")
            checkStringArgument(pushType, "pushType")
            checkStringArgument(mainMessage, "mainMessage")
            checkStringArgument(subMessage, "subMessage")
            checkArgument(startTime >= 0L, "startTime is must be greater than or equal to 0.")
            checkArgument(endTime >= 0L, "endTime is must be greater than or equal to 0.")

            this.openTarget = OpenTarget.getOpenTarget(openTarget)
            this.pushType = PushType.getPushType(pushType)
        }

        companion object {

            private const val serialVersionUID = -8791461811556923541L

            private const val priorityHigh = 30

            /**
             * storeData is always true and pushType is "assist", so isAssist holds. A startTime of
             * 1 satisfies the non-negative check. Throws if a required string is empty.
             * colour is empty.
             */
            fun convertToHomeNoticeItem(assistInfo: HomeNoticeResponse.AssistInfo): Item {
                // The assist notice of the BFF: its asset is the link, its category the label, its
                // title (or text) the main message and its impression event the log.
                return Item(
                        puid = assistInfo.id,
                        hideInTap = false,
                        storeData = true,
                        linkUrl = assistInfo.noticeAsset.assetUrl.orEmpty(),
                        openTarget = "browser",
                        location = null,
                        imageUrl = assistInfo.imageUrl.orEmpty(),
                        labelText = assistInfo.category.orEmpty(),
                        pushType = "assist",
                        serviceName = null,
                        mainMessage = assistInfo.title ?: assistInfo.text,
                        subMessage = assistInfo.text,
                        startTime = 1,
                        endTime = assistInfo.expiresAt,
                        priority = assistInfo.priority,
                        labelColor = null,
                        log = Log.Custom(assistInfo.tracking.sendImpressionEvent, assistInfo.tracking.impressionEventParams)
                )
            }
        }
    }

    /**
     * Latitude and longitude are kept as strings. They must be non-empty but are not parsed as
     * numbers.
     */
    class Location(val lat: String, val lon: String) : Serializable {

        init {
            checkStringArgument(lat, "lat")
            checkStringArgument(lon, "lon")
        }

        companion object {
            private const val serialVersionUID = -22770L
        }
    }

    /**
     * A label colour needs both a light-mode and a dark-mode value, each non-empty.
     */
    class LabelColor(val lightMode: String, val darkMode: String) : Serializable {
        init {
            checkStringArgument(lightMode, "lightMode")
            checkStringArgument(darkMode, "darkMode")
        }

        companion object {
            private const val serialVersionUID = -9388L
        }
    }

    /**
     * There are two variants. Ult derives slk from its fields, and Custom is given slk directly.
     */
    sealed class Log : Serializable {
        companion object {
            private const val serialVersionUID = -98697551774349L
        }

        abstract val slk: String

        /**
         * The first three strings must be non-empty. The nullable fields and the integer ids are
         * not checked.
         */
        class Ult(
                val ntcdate: String,
                val putype: String,
                val puid: String,
                val ntctype: String?,
                val mm: String?,
                val jis: String?,
                val scenarioId: Int? = null,
                val offerId: Int? = null,
                val aggregateId: Int? = null,
                private val pushType: Item.PushType) : Log() {

            init {
                checkStringArgument(ntcdate, "ntcdate")
                checkStringArgument(putype, "putype")
                checkStringArgument(puid,  "puid")
            }

            private val isEdit: Boolean
                get() = pushType === Item.PushType.EDIT

            /**
             * For a non-edit push type, this returns putype. For the edit type it returns the
             * third underscore-separated piece of puid. For example, "a_b_c_d" gives "c", while
             * "a_b" has no third piece and gives "".
             */
            override val slk: String
                get() = if (!isEdit) putype else puid.split("_").getOrNull(2) ?: ""

            companion object {
                private const val serialVersionUID = -117L
            }
        }

        /**
         * Nothing is validated here, so slk may be empty and params may be an empty map.
         */
        class Custom(override val slk: String, val params: Map<String, String>) : Log() {
            companion object {
                private const val serialVersionUID = -19902L
            }
        }
    }
}
