package jp.co.weltalin.android.weather.tool.log.analysis

import jp.co.weltalin.android.weather.core.common.logger.AppLogger

/**
 * Records issues met while running, for later analysis.
 */
internal object AnalyticsLogger {
    fun logIssue(issue: Issue) {
        AppLogger.warn("issue: %s", issue.name)
    }
}
