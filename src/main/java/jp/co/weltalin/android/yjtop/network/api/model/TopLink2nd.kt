/*
 * Groups link entries as child entities, and the group itself always reports valid.
 */
package jp.co.weltalin.android.yjtop.network.api.model

import java.io.Serializable

@Deprecated("話題タブwebView100%化に伴い不要に")
data class TopLink2nd(val topLinks: List<TopLink>) : BffModuleEntity, Serializable {
    override fun childEntities(): List<TopLink> = topLinks
    override fun isValid(): Boolean = true
}
