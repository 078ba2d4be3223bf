/*
 * An ad video player view. setAdInfo stores the ad data, key name and position that
 * createPlayRequest and createAdInfo later read, and isAdReady reports ready only once that data
 * is set. After inflation, two click targets route through logClick: it first notifies the
 * listener with the item index, then sends a click log when a current play request exists. openUrl
 * and notifyAdEnd both report the end of playback to the listener, and openUrl also logs the
 * opened URL.
 */
package jp.co.weltalin.android.yjtop.video

import adplayer.YdnPlayRequest
import ads.AdDataModel
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import player.AdInfo
import player.PlayerInfo

class AutoPlayVideoYdnMmonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VideoPlayerView(context, attrs, defStyle) {

    lateinit var data: AdDataModel
    lateinit var keyName: String
    lateinit var position: String

    override fun setListener(listener: Listener?, index: Int) {
        super.setListener(listener, index)
        listenerAttached = true
    }

    override fun onReleased() {}

    fun openUrl(url: String) {
        // The end of playback is reported before the play request is checked, so the listener
        // hears it even when no request exists and the URL log is skipped.
        listener?.onPlaybackEnd(itemIndex)
        val playRequest = currentPlayRequest() ?: return
        logListener?.sendOpenUrlLog(playRequest, url, playerState())
    }

    fun notifyAdEnd() {
        listener?.onPlaybackEnd(itemIndex)
    }

    /**
     * Call this before anything reaches createPlayRequest or createAdInfo, because both read these
     * lateinit fields and would throw while they are unset.
     */
    fun setAdInfo(adData: AdDataModel, argsKeyName: String, adPosition: String) {
        this.data = adData
        this.keyName = argsKeyName
        this.position = adPosition
    }

    override fun createPlayRequest(playerInfo: PlayerInfo): AdPlayRequest = YdnPlayRequest(data, playerInfo, position)

    override fun createAdInfo(): AdInfo = AdInfo(data.adId(), keyName, data)

    /**
     * Only data is checked, since keyName and position are always assigned together with it in
     * setAdInfo.
     */
    override fun isAdReady(): Boolean = context != null && ::data.isInitialized

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Binding waits until inflation is finished because findViewById needs the child views to
        // exist.
        bindClickListeners()
    }

    private fun bindClickListeners() {
        findViewById<View>(R.id.click_view).setOnClickListener { logClick {
            notifyFirstButton(it)
        } }
        findViewById<TextView>(R.id.btn_ad_call_to_action_text).setOnClickListener { logClick {
            notifySecondButton(it)
        } }
    }

    private fun notifyFirstButton(logging: Int) {
        listener?.onClick(logging)
    }

    private fun notifySecondButton(logging: Int) {
        listener?.onCallToActionClick(logging)
    }

    // Runs the given listener callback with the item index, then sends the click log.
    private fun logClick(clickLogAction: (Int) -> Unit) {
        clickLogAction(itemIndex)

        // With no current play request the click log is dropped, but the listener has already been
        // notified.
        val playRequest = currentPlayRequest() ?: return
        logListener?.sendClickLog(playRequest, data, playerState())
    }
}
