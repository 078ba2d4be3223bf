package jp.co.weltalin.android.yjtop.browser

import jp.co.weltalin.android.commonbrowser.PermissionCallback
import jp.co.weltalin.android.yjtop.browser.page.BrowserPageClient
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder

/** What the browser's helpers (the downloader, the toolbar) ask of the screen that hosts them: dialogs and permissions. */
interface DialogConnector {
    fun createDialogBuilder(tag: String): AlertDialogBuilder
    fun dismissDialog(tag: String)
    /** The page client of the shown page, told of the toolbar's taps. */
    fun getPageClient(): BrowserPageClient?
    fun requestPermissionsWithCallback(callback: PermissionCallback, permissions: Array<String>, kind: Int)
}
