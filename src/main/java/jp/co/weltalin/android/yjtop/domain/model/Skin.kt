package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * The dress-up theme (skin) the server chose for the user, with the balloon that advertises it.
 * An empty skin (no id) means the default look.
 */
data class Skin(
    val id: String,
    val isExpire: Boolean,
    val name: String,
    val url: String,
    val version: Int,
    val selectType: Int,
    val balloon: Balloon?
) : Serializable {

    fun isEmpty(): Boolean = id.isEmpty()

    /**
     * The balloon shown over the home screen. [isExpire] is the skin's, so the balloon's logs and
     * the "shown" record tell an expired skin's balloon apart. Colors are parsed color ints.
     */
    data class Balloon(
        val title: String,
        val url: String,
        val hideCount: Int,
        val id: String,
        val imageUrl: String?,
        val backgroundColor: Int?,
        val textColor: Int?,
        val type: String,
        val isExpire: Boolean
    ) : Serializable {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun emptyInstance(): Skin = Skin("", false, "", "", 0, 0, null)
    }
}
