/*
 * Holds the two lists of a stream-tabs response, parsed as SettingTabJson and TabJson entries;
 * both keys must be present.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class StreamTabsJson @JsonCreator constructor(
        @JsonProperty("SettingTabs", required = true) settingTabs: List<SettingTabJson>,
        @JsonProperty("Tabs", required = true) tabs: List<TabJson>
) {
    /**
     * Both lists are copied into new ArrayLists, so the held lists are not the ones Jackson passed
     * in.
     */
    val settingTabs: List<SettingTabJson> = ArrayList(settingTabs)
    val tabs: List<TabJson> = ArrayList(tabs)
}
