/*
 * builder() returns a new BadgeScope on every call. The nested enums give string values for notice
 * types and information types.
 */
package jp.co.weltalin.shared.analytics.link.feature

import jp.co.weltalin.shared.analytics.link.FeatureBuilder

object Assist : FeatureBuilder<BadgeScope> {
    override fun builder() = BadgeScope()

    enum class NoticeType(val value: String) {
        PUSH_OS("push_os"),
        PUSH_APP("push_app")
    }

    enum class InformationType(val value: String) {
        ALERT("alert"),
        NOTICE("notice")
    }
}
