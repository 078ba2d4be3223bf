package jp.co.weltalin.android.yas.core

import android.app.Application
import android.content.Context
import jp.co.weltalin.android.yas.useractionlogger.core.controller.Config
import jp.co.weltalin.android.yas.useractionlogger.core.controller.OptType
import jp.co.weltalin.android.yas.useractionlogger.core.controller.UALLifecycleCallbacksRepository
import jp.co.weltalin.android.yas.useractionlogger.core.useractionlog.AbstractAction
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The user-action logger of the process: set up from [YASInitContentProvider] before the app
 * starts, configured by the app with its service and the user's opt choice, it posts each action
 * log as JSON to [endpoint]. Nothing is sent for a user who opted out or before configuration.
 */
class YASAgent private constructor() {

    @Volatile
    private var context: Context? = null

    @Volatile
    var config: Config? = null

    /** Where the logs are posted; tests and the start command point it elsewhere. */
    @Volatile
    var endpoint: String = DEFAULT_ENDPOINT

    fun init(context: Context) {
        val app = context.applicationContext as? Application ?: return
        this.context = app
        app.registerActivityLifecycleCallbacks(
            UALLifecycleCallbacksRepository.repository() as Application.ActivityLifecycleCallbacks
        )
    }

    /**
     * Fills the action's common fields and posts it; call off the main thread.
     *
     * @return true when the server took the log
     */
    fun send(action: AbstractAction): Boolean {
        val ctx = context ?: return false
        val cfg = config ?: return false
        if (cfg.optType == OptType.OPT_OUT) return false
        action.initCommon(ctx, cfg).onFailure {
            YASErrorReporter.getInstance().report("送信エラー", "ログの共通項目を設定できませんでした。", it)
            return false
        }
        val body = action.toJson().toString().toByteArray(Charsets.UTF_8)
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                outputStream.use { it.write(body) }
            }
            connection.responseCode / 100 == 2
        } catch (e: IOException) {
            YASLogger.error(e)
            false
        } finally {
            connection?.disconnect()
        }
    }

    companion object {
        const val DEFAULT_ENDPOINT = "https://ual.example/v1/log"
        private val instance = YASAgent()

        @JvmStatic
        fun getInstance(): YASAgent = instance
    }
}
