/*
 * Enumerates whether device location can be used, or which check blocks it.
 */
package jp.co.weltalin.android.minp.bridge.view.map

internal enum class LocationState {
    AVAILABLE,
    APP_PERMISSION_DENIED,
    OS_PERMISSION_DENIED,
    PROVIDER_DISABLED,
    GOOGLE_API_DISABLED
}
