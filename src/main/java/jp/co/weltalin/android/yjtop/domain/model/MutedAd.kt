package jp.co.weltalin.android.yjtop.domain.model

import jp.co.weltalin.android.ads.data.YdnAdData

/** An ad row that the user may mute: its ad's data and, once muted, the text its place shows. */
interface MutedAd {
    val data: YdnAdData
    var adMuteText: AdMuteText?
}
