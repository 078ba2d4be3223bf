/*
 * Offers the search shortcuts through `ShortcutManager` and the widget through `AppWidgetManager`.
 * Each `ShortcutType` has a fixed id that is used both to build its shortcut and to find it among
 * the pinned ones. Where the system gives no `ShortcutManager`, the checks return false and the
 * pin request does nothing. Requests pass no callback, so the app is not told whether the user
 * accepted the pin.
 */
package jp.co.weltalin.android.yjtop.search

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.externalboot.DispatchLauncherActivity

/**
 * The search widget and the launcher shortcuts the app offers to pin: the search screen, the search
 * screen with voice input, and the camera search (a `yjand://camerasearch` link from a shortcut).
 */
object SearchWidgetAndPinPromotionHelper {

    /**
     * `id` is the shortcut's id and the key `isShortcutPinned` matches on, so changing it leaves
     * shortcuts pinned earlier unrecognised.
     */
    enum class ShortcutType(val id: String, val label: Int) {
        SEARCH("search", R.string.settings_shortcut_search),
        SEARCH_BY_VOICE("search_by_voice", R.string.settings_shortcut_voice),
        SEARCH_BY_CAMERA("search_by_camera", R.string.settings_shortcut_camera);

        /**
         * Each branch's intent is given `ACTION_VIEW` after the `when`. Text and voice open
         * `SearchActivity` with origin `SHORTCUT`; the camera goes through
         * `DispatchLauncherActivity` with its link.
         */
        fun createIntent(context: Context): Intent = when (this) {
            SEARCH -> SearchActivity.createExternalIntent(context, "widget_text", SearchFr.OriginService.SHORTCUT)
            SEARCH_BY_VOICE -> SearchActivity.createExternalIntent(context, "widget_voice", SearchFr.OriginService.SHORTCUT)
            SEARCH_BY_CAMERA -> Intent(context, DispatchLauncherActivity::class.java).setData(Uri.parse("yjand://camerasearch?fr=shortcut"))
        }.setAction(Intent.ACTION_VIEW)
    }

    /**
     * A missing manager gives null, and null is not `true`, so the result is false.
     */
    @JvmStatic
    fun isShortcutSupported(context: Context): Boolean =
        context.getSystemService(ShortcutManager::class.java)?.isRequestPinShortcutSupported == true

    /**
     * A missing manager yields an empty list, so the result is false.
     */
    @JvmStatic
    fun isShortcutPinned(context: Context, type: ShortcutType): Boolean =
        context.getSystemService(ShortcutManager::class.java)?.pinnedShortcuts.orEmpty().any { it.id == type.id }

    @JvmStatic
    fun requestPinShortcut(type: ShortcutType, context: Context) {
        // All three shortcuts use the same icon; only the label and intent differ by type.
        val shortcut = ShortcutInfo.Builder(context, type.id)
            .setShortLabel(context.getString(type.label))
            .setIcon(Icon.createWithResource(context, R.drawable.ic_menu_search))
            .setIntent(type.createIntent(context))
            .build()
        context.getSystemService(ShortcutManager::class.java)?.requestPinShortcut(shortcut, null)
    }

    /**
     * Counts as pinned when at least one widget id exists for the given provider.
     */
    @JvmStatic
    fun isWidgetPinned(context: Context, provider: Class<*>): Boolean =
        AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, provider)).isNotEmpty()

    @JvmStatic
    fun requestPinWidget(context: Context, provider: Class<*>) {
        // Passes no extras and no callback, so the result of the request is not reported back.
        AppWidgetManager.getInstance(context).requestPinAppWidget(ComponentName(context, provider), null, null)
    }
}
