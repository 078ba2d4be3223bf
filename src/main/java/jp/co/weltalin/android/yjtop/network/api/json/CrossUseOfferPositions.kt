package jp.co.weltalin.android.yjtop.network.api.json

/**
 * The cross-use offer positions that are picked as groups rather than one by one in
 * [CrossUseOfferJson]. The tree names none of these strings; they follow the naming of the other
 * positions there (`yjapp_<slot>_sp_android` / `yjapp_<slot>_tab_android`).
 */
object CrossUseOfferPositions {

    private val HOME_NOTICE = setOf("yjapp_homenotice_sp_android", "yjapp_homenotice_tab_android")

    private val LIFETOOL_XUSE = setOf("yjapp_lifetool_xuse_sp_android", "yjapp_lifetool_xuse_tab_android")

    /** Positions whose entries carry home notices. */
    fun homeNoticePositions(): Set<String> = HOME_NOTICE

    /** Positions whose entries name life tools offered for cross use. */
    fun lifetoolXUsePositions(): Set<String> = LIFETOOL_XUSE
}
