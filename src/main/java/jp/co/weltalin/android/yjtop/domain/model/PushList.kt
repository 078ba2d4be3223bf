/*
 * Models the push notification history in two groupings. Recent notifications are grouped by day
 * and then by category. Older ones are grouped only by category, and that whole list may be null.
 * isEmpty walks both groupings and counts only items, so days or categories that exist but hold no
 * item still read as empty, and a null old list counts as empty. Every nested type is Serializable
 * with its own serialVersionUID, so the whole tree serializes together.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * The user's push notification history: the recent notifications by day and category, and the
 * older ones by category. [badgeUpdateTime] / [badgeCacheDuration] drive the tab badge.
 */
data class PushList(
    val badgeUpdateTime: Long,
    val badgeCacheDuration: Long,
    val notifications: List<Notification>,
    val oldNotifications: List<OldNotification>?
) : Serializable {

    /** True when there is no notification at all, recent or old. */
    fun isEmpty(): Boolean =
        notifications.all { day -> day.categories.all { it.items.isEmpty() } } &&
            oldNotifications.orEmpty().all { it.items.isEmpty() }

    /**
     * One day of recent notifications. The date is kept in two string forms and is not parsed
     * here.
     */
    data class Notification(val date: String, val dateString: String, val categories: List<Category>) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    data class Category(val categoryId: String, val categoryName: String, val items: List<Item>) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * Unlike Category, categoryId may be null here, so matching old notifications by category has
     * to allow for a missing id.
     */
    data class OldNotification(val categoryId: String?, val categoryName: String, val items: List<Item>) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * One notification. Among its nested objects, ult and contentType are required, while stepper
     * and location may be null.
     */
    data class Item(
        val puid: String,
        val title: String,
        val subtitle: String?,
        val imageUrl: String,
        val url: String,
        val timestamp: Long,
        val timeString: String,
        val openModule: String?,
        val ult: Ult,
        val type: String?,
        val itemType: String?,
        val stepper: Stepper?,
        val location: Location?,
        val contentId: String?,
        val serviceId: String?,
        val contentType: ShannonContentType,
        val isOptimizedContent: Boolean,
        val topicsId: String?,
        val playerType: String?
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    data class Ult(val ntcdate: String, val putype: String, val puid: String, val ntctype: String?) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * A step-by-step progress display attached to an item. Steps keep their list order, each step
     * carries its own progress value, and message is optional.
     */
    data class Stepper(
        val title: String,
        val subtitle: String?,
        val viewType: String,
        val steps: List<Step>,
        val message: Message?
    ) : Serializable {

        data class Step(val type: String, val status: String?, val progress: Int, val text: String, val textType: String) :
            Serializable {
            companion object {
                private const val serialVersionUID = 1L
            }
        }

        data class Message(val text: String, val subText: String?) : Serializable {
            companion object {
                private const val serialVersionUID = 1L
            }
        }

        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /**
     * The coordinates are kept as strings, not numbers.
     */
    data class Location(val lat: String, val lon: String) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
