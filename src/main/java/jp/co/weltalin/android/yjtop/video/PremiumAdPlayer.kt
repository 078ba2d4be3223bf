package jp.co.weltalin.android.yjtop.video

import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.ymlv.player.PlayerConfig

/** The player of the premium slot's video ad; [videoUrl] is the ad's regular video. */
class PremiumAdPlayer(adData: YdnAdData, config: PlayerConfig, val videoUrl: String?) : AdPlayer(adData, config)
