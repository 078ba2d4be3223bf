/*
 * Holds one assist entry as immutable data: identifiers, priority, display texts, thumbnail, link
 * and open target, expiry in minutes, plus label color and log types from HomeNotice.
 */
package jp.co.weltalin.android.yjtop.domain.model

import jp.co.weltalin.android.yjtop.domain.model.HomeNotice.LabelColor
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice.Log

data class AssistInfo(
    val version: Int,
    val id: String,
    val categoryId: String,
    val hideInTap: Boolean,
    val priority: Int,
    val labelText: String,
    val subText: String,
    val thumbnailUrl: String,
    val description: String,
    val linkUrl: String,
    val expireAfterMinutes: Int,
    val openTarget: String,
    val labelColor: LabelColor,
    val log: Log
)
