package jp.co.weltalin.android.ads.listener

import android.view.View
import jp.co.weltalin.android.ads.YJFeedbackInbannerView
import jp.co.weltalin.android.ads.feedback.inbanner.ViewListener

/** The info icon has no feedback for this ad: open the opt-out page. */
interface OptOutListener {
    fun onOptOut(optoutUrl: String?)
}

/**
 * The feedback popup opened from an inline or overlay info icon: it opened, and it closed with the
 * message to show in place of the ad (success) or failed. The inline icon reports through
 * onOpen/onSuccess/onFailure, the overlay icon through onActionStart/onActionSuccess/onActionFailure.
 */
interface AdActionListener {
    fun onOpen() {}
    fun onSuccess(result: String) {}
    fun onFailure(result: String) {}
    fun onActionStart() {}
    fun onActionSuccess(message: String) {}
    fun onActionFailure(message: String) {}
}

/** The inline icon's in-banner feedback: the view to show in the ad's place. */
interface FeedbackInbannerListener : ViewListener {
    fun onInbannerShown(view: View)
}

/**
 * The overlay icon's in-banner feedback: the view to show in the ad's place. A link tapped in it and the feedback's end
 * have a listener's member too; this stand-in's in-banner reports neither.
 */
interface InbannerListener : ViewListener {
    fun onFeedbackShow(view: YJFeedbackInbannerView)

    fun onUrlClick(url: String?) {}

    fun onComplete() {}

    override fun onFailed() {}
}
