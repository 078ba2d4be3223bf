package jp.co.weltalin.android.haas.location.model

/**
 * The device and permission part of a secure-route message: key version, SDK, app, permission
 * states (PackageManager values), provider switches (1 on, 0 off), OS and the service token.
 */
data class Bp(
    val keyVer: Int,
    val sdkName: String,
    val appId: String,
    val version: String,
    val allowBackLocation: Int,
    val allowLocation: Int,
    val device: String,
    val access: Int,
    val gps: Int,
    val network: Int,
    val os: String,
    val token: String
)
