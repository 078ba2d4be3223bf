package jp.co.weltalin.android.yjtop.video

import jp.co.weltalin.android.ads.data.YdnAdData

/** The play of an in-feed display ad's video, with the ad and its position tag. */
class YdnAdPlayRequest(val adData: YdnAdData, context: AdRequestContext, val adTag: String?) : AdPlayRequest(context)
