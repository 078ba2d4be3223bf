/*
 * Base for serializable user-action log records: a subclass supplies the record's actionID and
 * builds its JSON in createJson, which toJson returns. initCommon must run before any lateinit
 * field is read. It fills the timestamp, service and opt type from Config, and the session id,
 * package details, connection type and version strings from platform helpers. Any failure comes
 * back as a failed Result rather than a thrown exception. The nested serializer objects route the
 * annotated fields through their codec objects.
 */
package jp.co.weltalin.android.yas.useractionlogger.core.useractionlog

import android.app.Application
import android.content.Context
import jp.co.weltalin.android.yas.useractionlogger.core.controller.Config
import jp.co.weltalin.android.yas.useractionlogger.core.controller.OptType
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import jp.co.weltalin.android.yas.useractionlogger.core.logger.CoreLogger
import jp.co.weltalin.android.yas.useractionlogger.core.platform.BuildConfig
import jp.co.weltalin.android.yas.useractionlogger.core.platform.DeviceBuildInfo
import jp.co.weltalin.android.yas.useractionlogger.core.platform.PackageInfoProvider
import jp.co.weltalin.android.yas.useractionlogger.core.platform.SessionManager
import jp.co.weltalin.android.yas.useractionlogger.core.platform.Timestamp
import jp.co.weltalin.android.yas.useractionlogger.core.serializers.ActionIdCodec
import jp.co.weltalin.android.yas.useractionlogger.core.serializers.OptTypeCodec
import jp.co.weltalin.android.yas.useractionlogger.core.serializers.TimestampCodec
import jp.co.weltalin.android.yas.useractionlogger.core.serializers.UuidCodec

@Serializable
abstract class AbstractAction(
    @Serializable(with = ActionIdSerializer::class) val actionID: ActionId?,
) {
    @Serializable(with = TimestampSerializer::class)
    lateinit var ts: Timestamp

    protected lateinit var service: String
        private set

    @Serializable(with = OptTypeSerializer::class)
    protected lateinit var optType: OptType
        private set

    @Serializable(with = UuidSerializer::class)
    protected lateinit var appSessionID: UUID
        private set

    protected lateinit var applicationID: String
        private set

    /**
     * appType, extension and os are constants fixed at construction; initCommon does not touch
     * them.
     */
    private val appType: String = "app"

    private var appVersion: String? = null

    protected lateinit var connectionType: String
        private set

    private val extension: String = "YASUserActionLogger-Android"

    protected lateinit var extensionVer: String
        private set

    private val os: String = "android"

    protected lateinit var osVer: String
        private set

    protected lateinit var sdk: String
        private set

    protected lateinit var sdkVer: String
        private set

    /**
     * Subclasses may override this to supply a different value for ts.
     */
    protected open fun currentTimestamp(): Timestamp = Timestamp.now()

    /**
     * Fills the common log fields from the app context and the environment.
     */
    fun initCommon(
        context: Context,
        config: Config,
        sessionManager: SessionManager = SessionManager.getInstance(),
        deviceBuildInfo: DeviceBuildInfo = DeviceBuildInfo.getInstance(),
        buildConfig: BuildConfig = BuildConfig.getInstance(),
        coreLogger: CoreLogger = CoreLogger.getInstance(),
    ): Result<Unit> = runCatching {
        // The cast throws if applicationContext is not an Application; runCatching turns that into
        // a failed Result.
        val appContext = context.applicationContext as Application
        val packageInfoProvider = PackageInfoProvider(appContext)
        val packageInfo = packageInfoProvider.packageInfo(context.packageName)

        // Fields are assigned in this order, so a failure partway leaves every later lateinit
        // field unset, and reading one then throws UninitializedPropertyAccessException.
        ts = currentTimestamp()
        service = config.service
        optType = config.optType
        appSessionID = sessionManager.appSessionId
        applicationID = context.packageName
        // appVersion stays null when no package info is returned.
        appVersion = packageInfo?.versionName
        connectionType = packageInfoProvider.connectionType(context.packageName)
        extensionVer = buildConfig.extensionVersion
        osVer = deviceBuildInfo.osVersion
        sdkVer = coreLogger.sdkVersion
        sdk = coreLogger.sdkName
    }

    protected abstract fun createJson(): JsonElement

    fun toJson() = createJson()

    object OptTypeSerializer: KSerializer<OptType> by OptTypeCodec
    object TimestampSerializer: KSerializer<Timestamp> by TimestampCodec
    object UuidSerializer: KSerializer<UUID> by UuidCodec
    object ActionIdSerializer : KSerializer<ActionId> by ActionIdCodec
}
