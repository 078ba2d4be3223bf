/*
 * Holds the data shown on an assist tab: an optional trouble notice and an optional personal
 * schedule. MySchedule groups event cards, schedule entries bucketed by start date, and an
 * optional calendar promotion. Its derived members read only these lists and the promotion. Raw
 * type strings are turned into enums by fromString parsers, which fall back to OTHERS instead of
 * failing.
 */
package jp.co.weltalin.shared.data.assisttab.model

data class AssistTab(
    val troubleInfo: TroubleInfo?,
    val mySchedule: MySchedule?,
) {
    data class TroubleInfo(
        val id: Int,
        val imageUrl: String,
        val text: String,
        val url: String,
    )

    data class MySchedule(
        val myScheduleSubTitle: String?,
        val eventList: List<EventItem>,
        val scheduleList: List<ScheduleDateItem>,
        val promotion: CalendarPromotion?,
    ) {
        /**
         * Counts individual entries, not dates: two dates holding 3 and 2 items give 5.
         */
        val scheduleItemCount: Int
            get() = scheduleList.sumOf { it.scheduleItemList.size }

        /**
         * The subtitle is ignored, so a schedule with only a subtitle reports no content; a date
         * bucket with an empty item list still counts as content.
         */
        fun hasContent(): Boolean = scheduleList.isNotEmpty() || eventList.isNotEmpty() || promotion != null

        companion object MyScheduleCompanion {
            /**
             * Yields a schedule whose hasContent() is false and whose scheduleItemCount is 0.
             */
            fun createEmpty() = MySchedule(
                myScheduleSubTitle = null,
                eventList = emptyList(),
                scheduleList = emptyList(),
                promotion = null,
            )
        }

        data class EventItem(
            val id: String,
            val type: EventType,
            val title: String,
            val subText: String,
            val date: String,
            val url: String,
            val address: String?,
            val thumbnailUrl: String,
            val isVisited: Boolean,
            val shouldShowLabel: Boolean,
            val log: ClientLog.EventLog,
        ) {
            enum class EventType {
                TALENT,
                LOCAL,
                SPORTS,
                OTHERS,
                ;

                companion object {
                    /**
                     * Matching is case-insensitive because the input is lowercased first (Kotlin's
                     * lowercase() is locale-independent), so "Sports" maps to SPORTS; any
                     * unrecognised value maps to OTHERS and never throws.
                     */
                    fun fromString(type: String): EventType = when (type.lowercase()) {
                        "talent" -> TALENT
                        "local" -> LOCAL
                        "sports" -> SPORTS
                        else -> OTHERS
                    }
                }
            }
        }

        data class ScheduleDateItem(
            val startDate: String,
            val scheduleItemList: List<ScheduleItem>,
            val period: Long,
        ) {
            data class ScheduleItem(
                val title: String,
                val time: String,
                val location: String,
                val startTime: String,
                val url: String,
                val stampUrl: String,
                val isMultipleDay: Boolean,
                val isVisited: Boolean,
            )
        }

        data class CalendarPromotion(
            val type: PromotionType,
            val content: PromotionContent,
        ) {
            enum class PromotionType {
                ADD_EVENT,
                MY_SCHEDULE,
                LOGIN,
                OTHERS,
                ;

                companion object {
                    /**
                     * Tokens are compared without separators, so "addEvent" maps to ADD_EVENT
                     * while "add_event" falls through to OTHERS.
                     */
                    fun fromString(type: String): PromotionType = when (type.lowercase()) {
                        "addevent" -> ADD_EVENT
                        "myschedule" -> MY_SCHEDULE
                        "login" -> LOGIN
                        else -> OTHERS
                    }
                }
            }

            data class PromotionContent(
                val promotionId: String,
                val mainText: String,
                val subText: String,
                val imageUrl: String,
                val linkText: String,
                val linkUrl: String,
                val bottomLinkText: String,
                val bottomLinkUrl: String,
                val resetFlag: Boolean,
            )
        }
    }
}
