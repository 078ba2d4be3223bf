package jp.co.weltalin.android.yjtop.stream2.all

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.stream2.ads.AdEventHandler

/** What the all tab's list ([AllFragmentAdapter]) is made with: its row presenter and the services its rows read. */
interface AllAdapterModule {
    fun createPresenter(view: CarouselView, ydnView: AdEventHandler, context: Context): AllAdapterPresenter
    fun getBucketService3(): BucketService
    fun getScreenSizeService2(): ScreenSizeService
    fun getYjUserActionLogger2(): UserActionLogger
}
