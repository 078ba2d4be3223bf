package jp.co.weltalin.android.yjtop.stream2.ads

import android.content.Context
import android.content.res.Configuration
import jp.co.weltalin.android.ads.YJIIconInlineView
import jp.co.weltalin.android.ads.YJIIconOverlayPosition
import jp.co.weltalin.android.ads.YJIIconOverlayView
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.ads.listener.AdActionListener
import jp.co.weltalin.android.ads.listener.FeedbackInbannerListener
import jp.co.weltalin.android.ads.listener.InbannerListener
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
        isDark(context, forceLight),
        optOutListener,
        actionListener,
        feedbackListener,
    )
}

/** An image ad's info icon laid over its top right corner, set up as [setupIIcon] sets up the inline one. */
fun createOverlayIIcon(
    context: Context,
    data: YdnAdData,
    isFeedbackEnabled: Boolean,
    isLogin: Boolean,
    optOutListener: OptOutListener,
    forceLight: Boolean,
    actionListener: AdActionListener? = null,
    inbannerListener: InbannerListener? = null,
): YJIIconOverlayView = YJIIconOverlayView(
    context,
    if (isFeedbackEnabled) data.feedbackData else null,
    "",
    data.iIconUrl,
    isLogin,
    isDark(context, forceLight),
    YJIIconOverlayPosition.TOP_RIGHT,
    optOutListener,
    actionListener,
    inbannerListener,
)

private fun isDark(context: Context, forceLight: Boolean): Boolean =
    !forceLight && (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
