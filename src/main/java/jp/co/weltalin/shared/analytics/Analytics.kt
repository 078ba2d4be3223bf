package jp.co.weltalin.shared.analytics

/*
 * What the shared module needs of the app's analytics; the Android implementations
 * (AndroidEICookieGenerator, AndroidLogSender, AndroidLogStarter) hold the app's custom log SDK.
 */

/** Makes the EI cookie that ties logs to the device. */
interface EICookieGenerator

/** Sends a log. */
interface LogSender

/** Starts logging. */
interface LogStarter
