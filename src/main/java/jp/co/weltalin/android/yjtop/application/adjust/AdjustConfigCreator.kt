package jp.co.weltalin.android.yjtop.application.adjust

import android.content.Context
import com.adjust.sdk.AdjustConfig

/** Makes the Adjust configuration of a debug or a release build. */
interface AdjustConfigCreator {
    fun createDebugConfig(): AdjustConfig
    fun createReleaseConfig(): AdjustConfig
}

/**
 * The app's Adjust configuration: its app token (system property `yjtop.adjustAppToken`), in the sandbox
 * for a debug build and in production otherwise.
 */
class DefaultAdjustConfigCreator(
    private val context: Context,
    private val appToken: String = System.getProperty("yjtop.adjustAppToken", "")
) : AdjustConfigCreator {

    override fun createDebugConfig() = AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_SANDBOX)

    override fun createReleaseConfig() = AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION)
}
