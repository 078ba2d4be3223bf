/*
 * Describes a pickup tool that carries an app scheme in addition to the BasicTool fields, with a
 * static factory that Java callers can use without the constructor.
 */
package jp.co.weltalin.android.yjtop.domain.model.tool

import java.io.Serializable

data class Pickup(
        override val id: String,
        override val title: String,
        override val imageUrl: String,
        override val unionScheme: String,
        override val apkName: String,
        override val url: String,
        override val slk: String,
        val appScheme: String
) : BasicTool, Serializable {

    companion object {

        @JvmStatic
        fun create(id: String, title: String, imageUrl: String, unionScheme: String, apkName: String,
                   url: String, slk: String, appScheme: String): Pickup {
            return Pickup(id, title, imageUrl, unionScheme, apkName, url, slk, appScheme)
        }

        private const val serialVersionUID = 3265365184961849923L
    }

    /**
     * A missing id or image URL makes the link UNKNOWN; otherwise the BasicTool rule decides.
     */
    override val linkType: BasicTool.LinkType
        get() = if (id.isEmpty() || imageUrl.isEmpty()) BasicTool.LinkType.UNKNOWN else super.linkType

    /**
     * Overridden only to delegate to the BasicTool default.
     */
    override fun isAppOrGooglePlay(): Boolean {
        return super.isAppOrGooglePlay()
    }
}
