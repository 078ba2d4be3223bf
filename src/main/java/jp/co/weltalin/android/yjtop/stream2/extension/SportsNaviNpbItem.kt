/*
 * Represents the baseball banner entry in the extension feed. It binds a fixed banner image and
 * routes clicks to the listener. On a click, openApp either launches the companion app directly or
 * opens a tracking URL in the browser when the app is absent. Equality depends only on install
 * state, so rebuilt lists compare equal unless that state changes.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import java.util.Objects

class SportsNaviNpbItem(
    private val isInstalled: Boolean,
    private val view: ComicListener
) : ListItem<SportsNaviNpbViewHolder> {

    companion object {
        fun isAppInstalled(context: Context?): Boolean {
            // getPackageInfo throws when the package is missing, so runCatching turns absence into
            // false. A null context also gives false.
            return context != null && runCatching { context.packageManager.getPackageInfo("jp.co.weltalin.android.sports.npb.textlive", 0) }.isSuccess
        }

        val AdjustUrl get() = "https://app.adjust.com/TRACKER_TOKEN?creative=link_001"
    }

    override fun viewType(): Int = 2

    override fun bind(viewHolder: SportsNaviNpbViewHolder) {
        // The click hands this item back to the listener, which can then call openApp.
        viewHolder.bindBanner("https://cdn.example/images/sports/all_device/app/baseball/banner/718x168.jpg") {
            view.onSportsItemClicked(this)
        }
    }

    /**
     * Two banners are equal whenever their install state matches, which lets updateItems skip
     * unchanged rebuilds.
     */
    override fun equals(other: Any?): Boolean {
        return other is SportsNaviNpbItem && other.isInstalled == isInstalled
    }

    override fun hashCode(): Int = Objects.hash(SportsNaviNpbItem::class.java, isInstalled)

    val isInstalledState: Boolean get() = isInstalled

    fun openApp(context: Context?) {
        // A null context launches nothing.
        if (context != null) {
            val intent = if (isInstalled) {
                // Targets the app package with its own URI scheme. FLAG_ACTIVITY_NEW_TASK allows
                // starting from a non-Activity context.
                Intent(Intent.ACTION_VIEW)
                    .setPackage("jp.co.weltalin.android.sports.npb.textlive")
                    .setData(Uri.parse("yj-sports-npblive://"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                // When the app is not installed, the browser opens the tracking URL instead.
                BrowserIntents.createIntent(context, AdjustUrl)
            }
            context.startActivity(intent)
        }
    }
}
