package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * What the home screen promotes. The empty instance (no answer yet) has the default placeholder
 * text and nothing to show.
 */
data class Promotions(
    val searchWindowPlaceholderText: String = "",
    val pointActivityCampaign: PointActivityCampaign? = null,
    val tutorialBalloons: List<TutorialBalloon>? = null,
    val privacyPolicyModal: PrivacyPolicyModal? = null,
    val tabPromoBalloons: List<TabPromoBalloonInfo>? = null
) : Serializable {

    /** Whether the home screen should open the privacy policy modal. */
    data class PrivacyPolicyModal(private val isDisplay: Boolean) : Serializable {
        fun isDisplayable(): Boolean = isDisplay

        companion object {
            private const val serialVersionUID = 1L
        }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
