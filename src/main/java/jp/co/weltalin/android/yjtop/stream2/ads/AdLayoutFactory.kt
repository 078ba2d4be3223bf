package jp.co.weltalin.android.yjtop.stream2.ads

import android.content.Context
import jp.co.weltalin.android.ads.YJIIconOverlayView
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.ads.listener.AdActionListener
import jp.co.weltalin.android.ads.listener.InbannerListener
import jp.co.weltalin.android.ads.listener.OptOutListener
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect

/** The layout laid over a video ad: its info icon, set up as [createOverlayIIcon] sets up an image ad's. */
object AdLayoutFactory {

    /**
     * [needInBanner]: the icon opens the ad's in-banner feedback ([inbannerListener]), else its opt-out page
     * ([optOutListener]); [needSwipeLayout]: the ad sits in a swipe layout (no caller asks for one).
     */
    @JvmStatic
    fun create(
        context: Context,
        data: YdnAdData,
        needInBanner: Boolean,
        needSwipeLayout: Boolean,
        optOutListener: OptOutListener,
        forceLight: Boolean,
        actionListener: AdActionListener?,
        inbannerListener: InbannerListener?,
    ): YJIIconOverlayView =
        createOverlayIIcon(context, data, needInBanner, YJAYConnect.isLogin(), optOutListener, forceLight, actionListener, inbannerListener)
}
