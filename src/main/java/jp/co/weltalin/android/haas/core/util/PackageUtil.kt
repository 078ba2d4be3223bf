/*
 * Finds installed packages signed by one particular certificate. Each package's first signature is
 * hashed with SHA-256, written as uppercase hex and compared with a fixed constant. Both the list
 * helper and the per-uid helper go through that check.
 */
package jp.co.weltalin.android.haas.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * インストールされたアプリケーションのパッケージ名リストを返却する。
 * アプリケーションの判定は署名ハッシュ値を比較し同値の場合に対象アプリケーションと判定。
 */
internal fun getInstalledYahooApps(context: Context): List<String> {
    val pm = context.packageManager
    val packageNames = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        .map { it.packageName }
    return packageNames
        .filter { isYahooApp(context, it) }
        .sorted()
}

internal fun isYahooApp(context: Context, packageName: String): Boolean {
    return isYahooAppSignature(context, packageName)
}

internal fun isYahooAppForUid(context: Context, uid: Int): Boolean {
    val pm = context.packageManager
    // Only the first package sharing the uid is checked; when there is none, an empty name is
    // passed on.
    val packageName: String = pm.getPackagesForUid(uid)?.getOrNull(0).orEmpty()
    return isYahooApp(context, packageName)
}

@SuppressLint("PackageManagerGetSignatures")
private fun isYahooAppSignature(context: Context, packageName: String): Boolean {
    return try {
        val pm: PackageManager = context.packageManager
        val pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val signature = pi.signatures[0].toByteArray()
        val digest = MessageDigest.getInstance("SHA-256").digest(signature)
        val sb = StringBuilder()
        // Each byte becomes two uppercase hex digits, so the 32-byte digest gives 64 characters in
        // the same form as the constant.
        for (byte in digest) {
            sb.append(String.format("%02X", byte))
        }
        return YAHOO_APP_SIG_HASH == sb.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        false
    } catch (e: NoSuchAlgorithmException) {
        false
    }
}

private const val YAHOO_APP_SIG_HASH =
    "C0D9FE65AE0C2D761DA830418CF3B68F6D23C349D912BCABA9C2B1174D99CF04"
