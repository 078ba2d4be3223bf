/*
 * Defines an unchecked, module-internal exception that carries only a message string.
 */
package jp.co.weltalin.android.yjtop.application.startup.referrer

internal class DisconnectException(message: String) : RuntimeException(message)
