package jp.co.weltalin.android.commonbrowser

/** The answer to a runtime permission request the browser made on a page's behalf. */
interface PermissionCallback {
    fun onGranted()
    fun onDenied()
}
