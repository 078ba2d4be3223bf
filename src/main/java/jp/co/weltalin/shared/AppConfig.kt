package jp.co.weltalin.shared

import jp.co.weltalin.shared.data.login.PlatformLoginRepository

/**
 * What the app hands the shared module at start ([KMPEntryPoint]): where it runs, on which device,
 * its ids, its login state and the base address of its servers.
 */
class AppConfig(
    val environment: Environment,
    val device: Device,
    val appId: String,
    val userAgent: String,
    val isDebug: Boolean,
    val platformLoginRepository: PlatformLoginRepository,
    private val baseUrl: String,
) {
    /** The servers' base address, without a trailing "/". */
    fun baseUrl(): String = baseUrl.trimEnd('/')

    fun device(): Device = device
}

fun AppConfig.appId(): String = appId

/** The os_t parameter of the app's API requests. */
fun AppConfig.osType(): String = "android"
