/*
 * Jackson maps the promotions response onto these classes. Unknown keys are ignored at every
 * level. Every top-level part is nullable, so a missing part arrives as null. The nested classes
 * mark some keys as required, which Jackson checks for creator parameters, so a part that is
 * present but lacks one of them fails the parse.
 */
package jp.co.weltalin.android.yjtop.network.api.json

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The promotions answer: the search window's placeholder, the point activity campaign, the
 * tutorial balloons, the privacy policy modal and the tab promotion balloons. Every part is
 * optional.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PromotionsJson @JsonCreator constructor(
    @param:JsonProperty("SearchWindowPlaceholderText") val searchWindowPlaceholderText: String?,
    @param:JsonProperty("PointActivityCampaign") val pointActivityCampaign: PointActivityCampaignJson?,
    @param:JsonProperty("TutorialBalloons") val tutorialBalloons: List<TutorialBalloonJson>?,
    @param:JsonProperty("PrivacyPolicyModal") val privacyPolicyModal: PrivacyPolicyModalJson?,
    @param:JsonProperty("TabPromoBalloons") val tabPromoBalloons: List<TabPromoBalloonJson>?
) {
    /**
     * All three keys are required, and Start and End are read as Int numbers.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PointActivityCampaignJson @JsonCreator constructor(
        @param:JsonProperty(value = "Url", required = true) val url: String,
        @param:JsonProperty(value = "Start", required = true) val start: Int,
        @param:JsonProperty(value = "End", required = true) val end: Int
    )

    /**
     * StepDay and Message are required, while the icon, link and Dst may be absent and then arrive
     * as null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TutorialBalloonJson @JsonCreator constructor(
        @param:JsonProperty(value = "StepDay", required = true) val stepDay: Int,
        @param:JsonProperty("IconImageUrl") val iconImageUrl: String?,
        @param:JsonProperty(value = "Message", required = true) val message: String,
        @param:JsonProperty("LinkUrl") val linkUrl: String?,
        @param:JsonProperty("Dst") val dst: String?
    )

    /**
     * IsDisplay is the only key, and it is not marked required.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PrivacyPolicyModalJson @JsonCreator constructor(
        @param:JsonProperty("IsDisplay") val isDisplay: Boolean
    )

    /**
     * All six keys are required, so a balloon lacking any of them, even ViewCount, fails the
     * parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class TabPromoBalloonJson @JsonCreator constructor(
        @param:JsonProperty(value = "Type", required = true) val type: String,
        @param:JsonProperty(value = "TargetTab", required = true) val targetTab: String,
        @param:JsonProperty(value = "Message", required = true) val message: String,
        @param:JsonProperty(value = "ColorType", required = true) val colorType: Int,
        @param:JsonProperty(value = "Id", required = true) val id: String,
        @param:JsonProperty(value = "ViewCount", required = true) val viewCount: Int
    )
}
