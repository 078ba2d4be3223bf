package jp.co.weltalin.android.haas.debug

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.debug.util.HaasAreaLogManager
import jp.co.weltalin.android.haas.debug.util.HaasLogManager
import jp.co.weltalin.android.haas.debug.util.HaasPolygonLogManager

/**
 * **DebugApplication**
 * debug aar内で Application.onCreate() が必要な処理を行う。
 * debug app内からdebugAarのAppをextendsし定義を継承する必要がある。
 * Manifestの`<application/>`のnameにextendsした独自Appを定義すること。
 */
@Deprecated(
    message = "Not used in release.",
    level = DeprecationLevel.WARNING
)
/**
 * Subclasses that override onCreate must call super, or context stays uninitialized and the three
 * listeners are never assigned.
 */
open class DebugApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // context is lateinit; reading it before this line runs throws
        // UninitializedPropertyAccessException.
        context = applicationContext
        HaasJobScheduler.stateListener = HaasLogManager.listener
        HaasJobScheduler.polygonLogListener = HaasPolygonLogManager.listener
        HaasJobScheduler.areaLogListener = HaasAreaLogManager.listener
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        // staticLeakフィールドになるためdebug限定
        lateinit var context: Context

        /** For an app that does not extend this one: what [onCreate] sets, the debug screens' context and the SDK's log listeners. */
        fun attach(context: Context) {
            this.context = context
            HaasJobScheduler.stateListener = HaasLogManager.listener
            HaasJobScheduler.polygonLogListener = HaasPolygonLogManager.listener
            HaasJobScheduler.areaLogListener = HaasAreaLogManager.listener
        }
    }

}
