/*
 * Maps a tag string to a category and also serves as the Jackson creator for the "tag" property.
 * Known tags give fixed singletons, "buzz" and skeleton-prefixed tags give Skeleton,
 * tab-setting-prefixed tags give TabSetting, and any other non-blank tag gives Extension. Equality
 * and hashing in the base class go by tag, and Skeleton and Extension keep that behaviour.
 * TabSetting compares its guide tab id instead.
 */
package jp.co.weltalin.android.yjtop.domain.model

import android.net.Uri
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

abstract class StreamCategory private constructor(@JvmField val tag: String) : Serializable {

    companion object {
        @JvmStatic
        @JsonCreator
        fun from(@JsonProperty("tag") tag: String?): StreamCategory? {
            // Exact matches are tried first, so "buzz" becomes Skeleton("buzz") and not an
            // Extension; null, empty and blank tags such as "  " all return null.
            return when (tag) {
                ALL -> All
                TOPICS -> Topics
                BUZZ -> Skeleton(BUZZ)
                ENTERTAINMENT -> Entertainment
                SPORTS -> Sports
                FOLLOW -> Follow
                COUPON -> Coupon
                LOCAL -> Local
                WELCOME -> Welcome
                DETAIL -> Detail
                else -> when {
                    tag == null -> null
                    tag.startsWith(SKELETON) -> Skeleton(tag)
                    // For example, "tabSetting?tab=abc" gives TabSetting("abc"); when the "tab"
                    // parameter is absent, the id is the empty string.
                    tag.startsWith(TAB_SETTING) -> {
                        val uri = Uri.parse(tag)
                        val queryParameter = uri?.getQueryParameter("tab") ?: ""
                        TabSetting(queryParameter)
                    }

                    tag.isNotBlank() -> Extension(tag)
                    else -> null
                }
            }
        }

        const val ALL = "all"
        const val TOPICS = "topics"
        const val BUZZ = "buzz"
        const val ENTERTAINMENT = "geinou"
        const val SPORTS = "sports"
        const val FOLLOW = "follow"
        const val COUPON = "couponskeleton"
        const val LOCAL = "local"
        const val WELCOME = "welcome"
        const val DETAIL = "excs"
        const val SKELETON = "st_sklt_"
        const val TAB_SETTING = "tabSetting"
    }

    object All : StreamCategory(ALL)

    object Topics : StreamCategory(TOPICS)

    /**
     * The id doubles as the tag, so two Skeletons with the same id are equal.
     */
    data class Skeleton(val id: String) : StreamCategory(id) {
        // Equality is by tag only, as in the base class
        override fun equals(other: Any?): Boolean {
            return super.equals(other)
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }
    }

    object Entertainment : StreamCategory(ENTERTAINMENT)

    object Sports : StreamCategory(SPORTS)

    object Follow : StreamCategory(FOLLOW)

    object Coupon : StreamCategory(COUPON)

    object Local : StreamCategory(LOCAL)

    object Welcome : StreamCategory(WELCOME)

    object Detail : StreamCategory(DETAIL)

    /**
     * Every instance carries the same tag, so equality and hash use guideTabId: TabSetting("a")
     * differs from TabSetting("b").
     */
    data class TabSetting(val guideTabId: String) : StreamCategory(TAB_SETTING) {
        override fun equals(other: Any?): Boolean {
            return ((other as? TabSetting)?.guideTabId == guideTabId)
        }

        override fun hashCode(): Int {
            return guideTabId.hashCode()
        }
    }

    data class Extension(val id: String) : StreamCategory(id) {
        // Equality is by tag only, as in the base class
        override fun equals(other: Any?): Boolean {
            return super.equals(other)
        }

        override fun hashCode(): Int {
            return super.hashCode()
        }
    }

    /**
     * Only the tags are compared, so a category equals any other category with the same tag,
     * whatever its subclass.
     */
    override fun equals(other: Any?): Boolean {
        return ((other as? StreamCategory)?.tag == tag)
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }
}
