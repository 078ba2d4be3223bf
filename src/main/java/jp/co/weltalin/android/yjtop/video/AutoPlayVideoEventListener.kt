package jp.co.weltalin.android.yjtop.video

import android.content.Context
import jp.co.weltalin.android.yjtop.browser.BrowserIntents

/**
 * Follows the video ad players of one screen ([screenName], list [listName]): a tap on an ad opens its
 * landing page in the app's browser; [stop] stops the current player, [release] frees it.
 */
open class AutoPlayVideoEventListener(
    private val context: Context,
    val screenName: String,
    val listName: String
) {

    private var player: AdPlayer? = null

    open fun onPlayerSet(player: AdPlayer) {
        this.player = player
    }

    open fun onAdClick(adView: BaseAdView2, adPlayer: AdPlayer) {
        val url = adPlayer.adData.landingPageUrl
        if (url.isNullOrEmpty()) return
        context.startActivity(BrowserIntents.createIntent(context, url))
    }

    fun stop() {
        player?.stop()
    }

    fun release() {
        player?.release()
        player = null
    }
}
