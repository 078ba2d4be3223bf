/*
 * Wraps a Throwable as the cause of an exception specific to topic detail.
 */
package jp.co.weltalin.android.yjtop.pacific

class TopicsDetailException(e: Throwable): Exception(e)
