/*
 * Holds one link entry and decides whether it is usable. The raw type and level strings are
 * matched against enum codes, and the matched Type checks that an image URL and a title are
 * present when that layout needs them.
 */
package jp.co.weltalin.android.yjtop.network.api.model

import java.io.Serializable

@Deprecated("話題タブwebView100%化に伴い不要に")
data class TopLink(
        val id: String,
        private val type: String,
        private val level: String,
        val title: String?,
        val url: String?,
        val copyright: String?,
        val imageUrl: String?,
        val imageWidth: Float?,
        val imageHeight: Float?) : BffModuleEntity, Serializable {

    enum class Level(val value: String) {
        INFO("info"), WARN("warn"), FATAL("fatal")
    }

    enum class Type(val value: String, private val hasImage: Boolean, private val hasTitle: Boolean) {
        TEXT("0", false, true),
        TEXT_AND_SMALL_IMAGE("1", true, true),
        TEXT_AND_LARGE_IMAGE("2", true, true),
        LARGE_IMAGE("3", true, false);

        /**
         * Null and empty both count as missing. For example, LARGE_IMAGE with a null title but an
         * image URL passes, while TEXT with an empty title fails.
         */
        fun isValid(title: String?, imageUrl: String?): Boolean {
            if (hasImage && imageUrl.isNullOrEmpty()) {
                return false
            }

            if (hasTitle && title.isNullOrEmpty()) {
                return false
            }

            return true
        }
    }

    override fun childEntities(): List<BffModuleEntity> = emptyList()

    fun getLevel(): Level? = Level.values().firstOrNull { it.value == level }

    fun getType(): Type? = Type.values().firstOrNull { it.value == type }

    override fun isValid(): Boolean {
        // An unknown level or type code makes its lookup return null, so the entry is reported
        // invalid instead of throwing.
        return id.isNotEmpty() && getLevel() != null && getType()?.isValid(title, imageUrl) == true
    }
}
