/*
 * Service names written under the service key of logged events.
 */
package jp.co.weltalin.android.haas.core.logger

/**
 * ロガーのサービス名をとり扱うクラスです。
 */
internal enum class ServiceKey(val value: String) {
    SV("storevisit"),
    HAAS("haas_sdk")
}
