package jp.co.weltalin.android.yjtop.stream2.ads

import jp.co.weltalin.android.ads.data.YdnAdData

/** Who hears of what a list's ad rows ([YdnAdItem]) report. */
interface AdEventHandler {
    fun onAdLinkClick(item: YdnAdItem)
    fun onHideAd(item: YdnAdItem)
    fun onOptOutClick(optOutUrl: String)
    fun onOptOut(optOutUrl: String)
    fun setMuteData(data: YdnAdData, muteText: String)
}
