package jp.co.weltalin.gyao.foundation.value

import org.json.JSONObject

/** A link's click-log parameters (the "ult" object): name to value. */
data class LinkUlt(val params: Map<String, String>) {
    companion object {
        @JvmStatic
        fun from(json: JSONObject?): LinkUlt =
            LinkUlt(json?.keys()?.asSequence()?.associateWith { json.optString(it) } ?: emptyMap())
    }
}
