/*
 * Finds installed packages whose first signing certificate matches a stored SHA-256 hash. The
 * listing and the UID lookup both pass package names to one check, which hashes the certificate
 * bytes and compares the result as upper-case hex.
 */
package jp.co.weltalin.android.haas.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Upper-case hex SHA-256 of the expected signing certificate.
 */
private const val YAHOO_APP_SIG_HASH = "C0D9FE65AE0C2D761DA830418CF3B68F6D23C349D912BCABA9C2B1174D99CF04"

fun getInstalledYahooApps(context: Context): List<String> = context.packageManager
    .getInstalledApplications(PackageManager.GET_META_DATA)
    .map { it.packageName }
    .filter { isYahooApp(context, it) }
    .sorted()

private fun isYahooApp(context: Context, packageName: String): Boolean =
    isYahooAppSignature(context, packageName)

fun isYahooAppForUid(context: Context, uid: Int): Boolean =
    context.packageManager.getPackagesForUid(uid)?.getOrNull(0).orEmpty().let { isYahooApp(context, it) }

@SuppressLint("PackageManagerGetSignatures")
private fun isYahooAppSignature(context: Context, packageName: String): Boolean =
    try {
        val cert = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            .signatures[0].toByteArray()
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(cert)
        // Each byte becomes two upper-case hex digits, so the 32-byte digest gives 64 characters
        // in the constant's format.
        digest.fold("") { str: String, it: Byte -> str + "%02X".format(it) } == YAHOO_APP_SIG_HASH
    } catch (e: PackageManager.NameNotFoundException) {
        false
    } catch (e: NoSuchAlgorithmException) {
        false
    }
