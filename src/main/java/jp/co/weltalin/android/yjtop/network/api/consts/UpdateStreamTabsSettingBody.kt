/*
 * Holds a nullable device, an os_t number and an ordered list of tab ids.
 */
package jp.co.weltalin.android.yjtop.network.api.consts

data class UpdateStreamTabsSettingBody(
    val device: String?,
    val os_t: Int,
    val tabIds: List<String>
)
