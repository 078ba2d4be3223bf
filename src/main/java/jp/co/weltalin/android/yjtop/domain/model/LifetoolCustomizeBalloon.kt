/*
 * Holds a cross-use balloon offer: its message, color, view count, position and link or tool data.
 * The promotionType getter reads linkUrl first and then toolId and slk, and turns them into a
 * PromotionType that says what the balloon leads to.
 */
package jp.co.weltalin.android.yjtop.domain.model

import android.net.Uri
import java.io.Serializable

data class LifetoolCustomizeBalloon(
    val id: String,
    val viewCount: Int,
    val message: String,
    val colorType: Int,
    val linkUrl: String?,
    val toolId: String?,
    val slk: String?,
    val iconUrl: String?,
    val positionId: String,
    override val scenarioId: Int,
    override val offerId: Int,
    override val aggregateId: Int
) : Serializable, CrossUseOfferItem {

    companion object {
        private const val SCHEME = "yjtopapp"
        private const val HOST_TOOL = "tools"
        private const val PATH_TOOL_LIST = "/list"
        private const val PATH_TOOL_EDIT = "/edit"
    }

    sealed class PromotionType {
        object ToolList : PromotionType()
        object ToolEdit : PromotionType()
        data class Browser(val url: String) : PromotionType()
        data class RegisterTool(val id: String, val slk: String) : PromotionType()
    }

    // App-scheme links open tool screens, other links open in the browser;
    // without a link, a tool id and slk register a tool.
    val promotionType: PromotionType?
        get() {
            // The null-or-empty check smart-casts linkUrl to String, so Browser(linkUrl) below
            // needs no assertion.
            if (!linkUrl.isNullOrEmpty()) {
                val uri = Uri.parse(linkUrl)
                // An app-scheme link with any other host or path gives null, not a Browser
                // fallback.
                return if (uri.scheme == SCHEME) {
                    when (uri.host) {
                        HOST_TOOL -> when (uri.path) {
                            PATH_TOOL_LIST -> PromotionType.ToolList
                            PATH_TOOL_EDIT -> PromotionType.ToolEdit
                            else -> null
                        }
                        else -> null
                    }
                } else {
                    PromotionType.Browser(linkUrl)
                }
            } else if (!toolId.isNullOrEmpty() && !slk.isNullOrEmpty()) {
                return PromotionType.RegisterTool(id = toolId, slk = slk)
            }
            return null
        }
}
