/*
 * Reads the user agent from the CustomLogger singleton once, when an instance is constructed.
 */
package jp.co.weltalin.android.haas.core.logger

import jp.co.weltalin.android.customlog.CustomLogger

/**
 * ロガー共通の UserAgent のモデルです。
 */
internal class LoggerUserAgent {
    companion object {
        private const val TAG = "LoggerUserAgent"
    }

    val userAgent: String = CustomLogger.getInstance().userAgent
}
