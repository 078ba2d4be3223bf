/*
 * Models a saved bookmark or folder, with static factories and accessor methods for Java callers;
 * create stamps the current time in seconds unless a time is given.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@Suppress("PropertyName")
data class Bookmark(
    val keepId: Long,
    val folderId: Long,
    val title: String,
    val url: String,
    @get:JvmName("isFolder")
    val isFolder: Boolean,
    val createTime: Long // sec.
) : Serializable {
    companion object {
        @Suppress("ConstPropertyName")
        private const val serialVersionUID: Long = -76

        @JvmStatic
        @JvmOverloads
        fun create(keepId: Long, folderId: Long, title: String, url: String, isFolder: Boolean, createTime: Long = System.currentTimeMillis() / 1000) =
            Bookmark(keepId, folderId, title, url, isFolder, createTime)

        /**
         * New bookmarks start with keepId 0 and isFolder false.
         */
        @JvmStatic
        fun newBookmark(title: String, url: String, folderId: Long) = create(0, folderId, title, url, false)

        /**
         * Folders get keepId 0, folderId 0 and an empty url.
         */
        @JvmStatic
        fun newFolder(title: String) = create(0, 0, title, "", true)
    }

    fun keepId() = keepId

    fun folderId() = folderId

    fun title() = title

    fun url() = url

    fun createTime() = createTime

    /**
     * A title is always required; a url is required only when isFolder is false.
     */
    fun isValid() = title.isNotEmpty() && (isFolder || url.isNotEmpty())

    override fun toString() = title
}
