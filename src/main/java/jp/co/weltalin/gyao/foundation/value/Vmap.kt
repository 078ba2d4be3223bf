/*
 * Builds Vmap values from either a JSON object or a player content's catch-up ad descriptor, so
 * both sources give the same three fields.
 */
package jp.co.weltalin.gyao.foundation.value

import jp.co.weltalin.gyao.foundation.player.model.Content
import org.json.JSONObject

data class Vmap(
    val url: String,
    val isForcePlayback: Boolean,
    val siteId: String
) {
    companion object {
        /**
         * Missing keys give an empty url and siteId and a false isForcePlayback.
         */
        @JvmStatic
        fun from(json: JSONObject): Vmap =
            Vmap(
                url = json.optString("url"),
                isForcePlayback = (json.optBoolean("forcePlayback", false)),
                siteId = json.optString("siteId")
            )

        @JvmStatic
        fun from(catchupVmap: Content.InStreamAd.CatchupVmap): Vmap =
            Vmap(
                url = catchupVmap.url,
                isForcePlayback = catchupVmap.forcePlayback,
                siteId = catchupVmap.siteId
            )
    }
}
