/*
 * At construction, finds a page-view request object in whichever logging library is on the class
 * path, then reads a cookie string from it through reflection. The init block tries the customlog
 * class first. It falls back to the yssens class only when either the instance or the method is
 * still unset. getBcookie then invokes whichever pair was found.
 */
package jp.co.weltalin.android.haas.core.logger

import android.content.Context
import java.lang.reflect.Method
import jp.co.weltalin.android.haas.core.util.SdkLog

/**
 * ログSDKを直参照せずにBcookieを取得するためのクラス
 *
 * 起動時にリフレクションを用いて、PvRequestのメソッドを叩くためのインスタンス等を生成する。
 */
internal class ReflectionLoggerBCookie(context: Context) {

    /**
     * Both stay null when neither library could be loaded. The instance is assigned before its
     * method in each attempt, so a non-null method always belongs to the current instance's class.
     */
    private var pvRequestInstance: Any? = null
    private var pvRequestGetEICookieMethod: Method? = null

    init {
        val classLoader = context.classLoader
        // CustomLogger のバージョンを先に確認する。ない場合は YSmartSensor を使用する。
        try {
            val pvRequestInstanceClass =
                classLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogPvRequest")
            pvRequestInstance =
                pvRequestInstanceClass.getConstructor(Context::class.java).newInstance(context)
            pvRequestGetEICookieMethod = pvRequestInstanceClass.getMethod("getEICookie")
        } catch (e: Exception) {
            // ライブラリなし, バージョン違いによる Exception はデバッグ出力のみ行う。
            SdkLog.debug(TAG, "error in ReflectionLoggerBCookie init", e)
        }
        if (pvRequestInstance == null || pvRequestGetEICookieMethod == null) {
            try {
                val pvRequestInstanceClass =
                    classLoader.loadClass("jp.co.weltalin.android.yssens.YSSensPvRequest")
                pvRequestInstance =
                    pvRequestInstanceClass.getConstructor(Context::class.java).newInstance(context)
                pvRequestGetEICookieMethod = pvRequestInstanceClass.getMethod("getBcookie")
            } catch (e: Exception) {
                // ライブラリなし, バージョン違いによる Exception はデバッグ出力のみ行う。
                SdkLog.debug(TAG, "error in ReflectionLoggerBCookie init", e)
            }
        }
    }

    /**
     * Bcookieを返す
     */
    fun getBcookie(): String {
        var bcookie = ""
        try {
            // If init found nothing, the !! throws, and the catch turns that into an error log and
            // an empty result. A return value that is not a String also yields empty.
            bcookie = (pvRequestGetEICookieMethod!!.invoke(pvRequestInstance) as? String) ?: ""
        } catch (e: Exception) {
            SdkLog.error(TAG, "reflection error.", e)
        }
        return bcookie
    }

    companion object {
        private const val TAG = "ReflectionLoggerBCookie"
    }
}
