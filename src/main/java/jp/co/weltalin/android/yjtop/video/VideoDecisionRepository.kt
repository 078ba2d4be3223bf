package jp.co.weltalin.android.yjtop.video

import android.app.ActivityManager
import android.content.Context
import io.reactivex.Single

/** Whether the device plays no videos in lists: a low-memory device does not. */
class VideoDecisionRepository {
    fun isNonTargetDevice(context: Context): Single<Boolean> = Single.fromCallable {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
    }
}
