package jp.co.weltalin.android.yjtop.stream2.all

import android.content.Context
import android.view.View
import jp.co.weltalin.android.yjtop.ads.AdDataHelper
import jp.co.weltalin.android.yjtop.domain.model.AdConfig
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler

/** What the all tab's list ([AllAdapter]) is made with: its row presenter and the services its rows read. */
interface AllAdapterModule {
    fun createPresenter(view: CarouselView, ydnView: AdEventHandler, context: Context): AllAdapterPresenter
    fun getBucketService3(): BucketService
    fun getScreenSizeService2(): ScreenSizeService
    fun getYjUserActionLogger2(): UserActionLogger

    /** Logs a content shown in the list. */
    fun interface ItemLogger {
        fun log(view: View, event: CustomEvent)
    }

    fun getItemLogger(): ItemLogger = ItemLogger { _, event -> ServiceLogger2.send(event) }

    fun getAdConfig(): AdConfig = AdConfig()

    /** An in-feed ad goes only where the last rows (this many) hold none. */
    fun getAdPlacement(): Int = 6

    fun getCarouselAdChecker(): AdDataHelper = AdDataHelper
}
