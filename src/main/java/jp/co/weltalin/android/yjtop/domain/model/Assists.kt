/*
 * Holds one assist entry as an immutable value and reuses the Location, LabelColor and Log types
 * nested in HomeNotice. Being a data class, it compares and copies by all fifteen properties.
 */
package jp.co.weltalin.android.yjtop.domain.model

import jp.co.weltalin.android.yjtop.domain.model.HomeNotice.LabelColor
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice.Location
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice.Log

data class Assists(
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
    val location: Location,
    val labelColor: LabelColor,
    val log: Log
)
