/*
 * Wraps a network-logging component behind one object: initialize stores the chosen logging type
 * and ground, registers AgoopReceiver through InitializeAgoop and marks the status INITIALIZED.
 * start, startOneTime and stop each launch a coroutine on GlobalScope that runs a use case and
 * records agoopRunningStatus in its completion callback, so the status changes only after the use
 * case reports back. start and startOneTime first check location opt-in with the shared state
 * object. updateLoginState drives start and stop from the login state and does nothing until
 * initialize has succeeded.
 */
package jp.co.weltalin.android.haas

import android.content.Context
import jp.co.weltalin.android.haas.agoop.domain.InitializeAgoop
import jp.co.weltalin.android.haas.agoop.domain.StartAgoopUseCase
import jp.co.weltalin.android.haas.agoop.domain.StartOneTimeAgoopUseCase
import jp.co.weltalin.android.haas.agoop.domain.StopAgoopUseCase
import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkLoggingGround
import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkLoggingType
import jp.co.weltalin.android.haas.agoop.model.AgoopRunningStatus
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object HaasNetworkLogging {
    private val state: HaasSdkState = HaasSdkState(
        ServiceType.HaasNetworkLogging, HaasJobScheduler.stateListener)
            /**
             * Read when start builds StartAgoopUseCase, so a later setInterval takes effect only
             * on the next start.
             */
            internal var intervalMinute = 30

    private var loggingType = AgoopNetworkLoggingType.NONE
    private var groundType = AgoopNetworkLoggingGround.NONE
    internal var agoopRunningStatus = AgoopRunningStatus.NOT_INITIALIZED

    /**
     * ネットワークログを保存します。
     */
    fun initialize(context: Context, type:Type, ground: Ground) {
        initialize(context, type, ground, false)
    }

    private fun initialize(context: Context, type:Type, ground: Ground, isDebugMode: Boolean) {
        loggingType = type.value
        groundType = ground.value
        // If canonicalName is null the method returns here: type and ground are already stored,
        // but the status stays NOT_INITIALIZED, so start, startOneTime and updateLoginState keep
        // returning early.
        InitializeAgoop(context).initialize(
            AgoopReceiver::class.java.canonicalName ?: return,
            type.value,
            ground.value,
            isDebugMode
        )
        agoopRunningStatus = AgoopRunningStatus.INITIALIZED
    }

    private fun isAutoStart() =
        groundType == AgoopNetworkLoggingGround.BACKGROUND

    /**
     * Type and Ground carry no NONE value, so NONE remains only while initialize has not stored
     * them.
     */
    private fun isNetworkLoggingSettingValid() =
        loggingType != AgoopNetworkLoggingType.NONE && groundType != AgoopNetworkLoggingGround.NONE

    internal fun isNotInitialized() =
        agoopRunningStatus == AgoopRunningStatus.NOT_INITIALIZED

    @Deprecated(
        "Not used in release.",
        level = DeprecationLevel.WARNING)
    fun getStateForDebug() =
        agoopRunningStatus.name

    @Deprecated(
        "Not used in release.",
        level = DeprecationLevel.WARNING)
    fun initializeForDebug(context: Context, type:Type, ground: Ground) {
        initialize(context, type, ground, true)
    }

    /**
     * データ送信間隔を指定します。
     * @param intervalMinute データ送信間隔（分）
     */
    fun setInterval(intervalMinute: Int) {
        // Values of 1 or less are ignored and the previous interval kept: setInterval(1) leaves
        // 30, while setInterval(2) stores 2.
        if (intervalMinute <= 1) return
        this.intervalMinute = intervalMinute
    }

    /**
     * 利用開始します。start関数を呼び出した場合は、stop関数を呼び出すと利用終了とみなされ、ネットワークログは保存されません。
     *
     * @param context View や Activity 等の呼び出し元のコンテキスト
     */
    fun start(context: Context): Job = GlobalScope.launch {
        // The check runs inside the coroutine, so the returned Job still completes normally when
        // nothing is done.
        if (isNotInitialized()) return@launch
        CheckLocationOptInUseCase(context, state).invoke(this, Unit) { isGranted ->
            if (isGranted) {
                StartAgoopUseCase(intervalMinute).invoke(this, Unit) {
                    agoopRunningStatus = AgoopRunningStatus.STARTED
                }
            } else {
                // A refused opt-in stops any logging already running, not just this start.
                StopAgoopUseCase().invoke(this, Unit) {
                    agoopRunningStatus = AgoopRunningStatus.STOPPED
                }
            }
        }
    }

    /**
     * データ送信間隔を設定せず、1度だけ実行します。
     */
    fun startOneTime(context: Context): Job = GlobalScope.launch {
        if (isNotInitialized()) return@launch
        // Unlike start, a refused opt-in stops nothing and leaves the status unchanged.
        CheckLocationOptInUseCase(context, state).invoke(this, Unit) { isGranted ->
            if (isGranted) {
                StartOneTimeAgoopUseCase().invoke(this, Unit) {
                    agoopRunningStatus = AgoopRunningStatus.STARTED_ONE_TIME
                }
            }
        }
    }

    /**
     * No initialization check here, so stop runs its use case even before initialize.
     */
    fun stop(): Job = GlobalScope.launch {
        StopAgoopUseCase().invoke(this, Unit) {
            agoopRunningStatus = AgoopRunningStatus.STOPPED
        }
    }

    /**
     * ログイン状態に合わせてネットワークログの保存を開始または停止します。
     */
    internal fun updateLoginState(context: Context, isLoggedIn: Boolean) {
        if (isNotInitialized()) return
        // Checks run in order: logout stops, invalid settings stop, then only Background ground
        // starts automatically; a logged-in Foreground setting does nothing, leaving start to the
        // caller.
        if (!isLoggedIn) {
            stop()
            return
        }
        if (!isNetworkLoggingSettingValid()) {
            stop()
            return
        }
        if (isAutoStart()) {
            start(context)
        }
    }

    /**
     * Each constant wraps the internal logging type that initialize stores and passes on.
     */
    enum class Type(val value: AgoopNetworkLoggingType) {
        /**
         * 端末のネットワーク情報を取得して保存します。
         */
        Network(AgoopNetworkLoggingType.NETWORK),

        /**
         * 端末の通信速度を取得して保存します。
         */
        Throughput(AgoopNetworkLoggingType.THROUGHPUT),

        /**
         * 端末のネットワーク情報および通信速度を取得して保存します。
         */
        Both(AgoopNetworkLoggingType.BOTH)
    }

    /**
     * Background makes isAutoStart true, which lets updateLoginState call start on login.
     */
    enum class Ground(val value: AgoopNetworkLoggingGround) {
        /**
         * フォアグラウンドでネットワークログを保存します。
         */
        Foreground(AgoopNetworkLoggingGround.FOREGROUND),

        /**
         * バックグラウンドでもネットワークログを保存します。ログイン時に自動で開始されます。
         */
        Background(AgoopNetworkLoggingGround.BACKGROUND)
    }
}
