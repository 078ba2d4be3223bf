package jp.co.weltalin.android.yjtop.application.crossuse

import jp.co.weltalin.android.yjtop.network.api.json.CrossUseOfferPositions

/**
 * The cross-use offer positions a screen asks for (the API's `positions`, comma separated): the
 * smartphone (`sp`/`app`) variant of each position, or on a large screen its tablet (`tab`) variant;
 * positions that have no tablet variant are asked for on both.
 */
class DisplayType private constructor() {

    companion object {
        private val BOTH = listOf(
            "yjapp_stb1_sp_android", "yjapp_stb1_cpn_sp_android", "yjapp_stb2_sp_android", "yjapp_stb2_cpn_sp_android",
            "yjapp_noticetab_new_app", "yjtop_lifetool_ntc_balloon_spapp", "yjapp_w2a_blnv2_sp_and"
        )
        private val DEFAULT = listOf(
            "yjapp_psnl_tl_sp_android", "yjapp_psnl_st_sp_android", "ytop_tl_sptarget_sp_android_2",
            "yjapp_lifetool_cstmz_balloon_app", "yjapp_undertab_bln_v2_sp_and", "yjapp_ppmdl_android_sp",
            "yjapp_assist_top_sp_android"
        )
        private val LARGE = listOf(
            "yjapp_psnl_tl_tab_android", "yjapp_psnl_st_tab_android", "ytop_tl_sptarget_tab_android_2",
            "yjapp_lifetool_cstmz_balloon_tab", "yjapp_undertab_bln_v2_tab_and", "yjapp_ppmdl_android_tab",
            "yjapp_assist_top_tab_android"
        )

        fun forDefaultScreen(): String = join(DEFAULT, "_sp_")

        fun forLargeScreen(): String = join(LARGE, "_tab_")

        private fun join(positions: List<String>, variant: String): String {
            val grouped = (CrossUseOfferPositions.homeNoticePositions() + CrossUseOfferPositions.lifetoolXUsePositions())
                .filter { variant in it }
            return (positions + grouped + BOTH).joinToString(",")
        }
    }
}
