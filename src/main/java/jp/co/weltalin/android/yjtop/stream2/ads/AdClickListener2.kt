package jp.co.weltalin.android.yjtop.stream2.ads

import jp.co.weltalin.android.ads.data.YdnAdData

/** What an in-feed ad row reports: the ad, its info icon's links and the feedback that mutes it. */
interface AdClickListener2 {
    fun onBannerClick(data: YdnAdData)
    fun onUrlClicked(url: String)
    fun onInfoClicked(data: YdnAdData)
    fun onMuteClicked(data: YdnAdData, muteText: String)
    fun onOptOutClicked(optoutUrl: String)
}
