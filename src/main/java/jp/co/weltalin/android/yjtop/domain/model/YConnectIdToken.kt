/*
 * A serializable holder of a yid, an encrypted yid and an ID token. Its factory turns each null
 * argument into an empty string, so the fields are never null.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class YConnectIdToken(
        val yid: String,
        val encryptedYid: String,
        val idToken: String
) : Serializable {

    companion object {

        private const val serialVersionUID = -104323508717026L

        @JvmStatic
        fun create(yid: String?, encryptedYid: String?, idToken: String?): YConnectIdToken {
            return YConnectIdToken(
                    yid = yid ?: "",
                    encryptedYid = encryptedYid ?: "",
                    idToken = idToken ?: ""
            )
        }

        @JvmStatic
        fun empty(): YConnectIdToken {
            // This gives three empty strings.
            return create(null, null, null)
        }
    }
}
