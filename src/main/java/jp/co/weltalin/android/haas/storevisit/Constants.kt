/*
 * Builds a user-agent string from the package name and version name, such as
 * com.example.app(1.2.3); a failed lookup throws NameNotFoundException.
 */
package jp.co.weltalin.android.haas.storevisit

import android.content.Context
import android.content.pm.PackageManager

import kotlin.jvm.Throws

/**
 * UserAgent 用のヘルパーです。
 */
@Throws(PackageManager.NameNotFoundException::class)
fun Context.svUserAgent(): String {
    val packageVersion = packageManager.getPackageInfo(packageName, 0).versionName
    return "$packageName($packageVersion)"
}
