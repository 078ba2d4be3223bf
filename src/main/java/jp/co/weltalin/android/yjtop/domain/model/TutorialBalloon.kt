/*
 * Serializable tutorial balloon data: a step day, a required message, and nullable icon URL, link
 * URL and dst values.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class TutorialBalloon(
    val stepDay: Int, val iconImageUrl: String?, val message: String, val linkUrl: String?, val dst: String?
) : Serializable
