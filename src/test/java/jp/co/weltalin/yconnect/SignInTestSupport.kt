package jp.co.weltalin.yconnect

import android.content.Context
import android.os.Looper
import android.util.Base64
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import jp.co.weltalin.yconnect.core.http.YConnectServer
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.core.util.TimeUtil
import jp.co.weltalin.yconnect.data.LoginDataManager
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** The SDK pointed at a MockWebServer standing in for the sign-in server, and stored logins. */
open class SignInTestSupport {
    val context: Context = ApplicationProvider.getApplicationContext()
    val server = MockWebServer()
    val manager: YJLoginManager get() = YJLoginManager.getInstance()
    val now get() = TimeUtil.getCurrentTime()

    fun setUpServer() {
        server.start()
        YConnectServer.baseUrl = server.url("/").toString()
        manager.initialize(context, "test-client", "yj-test:/")
        LoginDataManager.getInstance().clearData(context)
        // androidx keeps the first test's Application in this static factory; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    fun tearDownServer() {
        server.shutdown()
        YConnectServer.baseUrl = null
    }

    fun jwt(sub: String, exp: Long, nonce: String? = null): String {
        fun enc(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val payload = JSONObject().put("sub", sub).put("exp", exp).apply { nonce?.let { put("nonce", it) } }
        return enc("""{"alg":"none"}""") + "." + enc(payload.toString()) + ".sig"
    }

    /** A logged-in account whose access token expires at [expiration] and session at [sessionEnd]. */
    fun storeLogin(yid: String, expiration: Long = now + 3600, sessionEnd: Long = now + 86400) {
        LoginDataManager.getInstance().saveLogin(context, yid, jwt(yid, sessionEnd), TokenData("AT-$yid", expiration, "RT-$yid", null))
    }

    /** Runs the main looper until [done] holds (work on IO threads posts back to it). */
    fun waitUntil(done: () -> Boolean) {
        runUntilRest(done)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
