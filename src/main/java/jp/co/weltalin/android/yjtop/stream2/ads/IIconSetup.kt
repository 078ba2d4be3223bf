package jp.co.weltalin.android.yjtop.stream2.ads

import android.content.res.Configuration
import jp.co.weltalin.android.ads.YJIIconInlineView
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.ads.listener.AdActionListener
import jp.co.weltalin.android.ads.listener.FeedbackInbannerListener
import jp.co.weltalin.android.ads.listener.OptOutListener

/**
 * Sets up an ad row's info icon for its ad: with feedback on, the ad's feedback popup or in-banner
 * feedback; otherwise (or without feedback data) the opt-out page. Dark unless forced light or the
 * app is in its light theme.
 */
fun YJIIconInlineView.setupIIcon(
    data: YdnAdData,
    isFeedbackEnabled: Boolean,
    isLogin: Boolean,
    optOutListener: OptOutListener,
    forceLight: Boolean,
    actionListener: AdActionListener? = null,
    feedbackListener: FeedbackInbannerListener? = null,
) {
    update(
        if (isFeedbackEnabled) data.feedbackData else null,
        "",
        data.iIconUrl,
        isLogin,
        !forceLight && (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES,
        optOutListener,
        actionListener,
        feedbackListener,
    )
}
