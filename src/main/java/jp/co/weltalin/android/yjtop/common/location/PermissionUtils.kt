/*
 * Checks and requests runtime permissions for location and notifications. It chooses which
 * location permissions to ask for by API level, where background location applies from Q (API 29),
 * and by AccessChecker.isAccessAllowed, which decides between fine and coarse. Each request method
 * returns early when the permissions it checks are already held; otherwise it calls
 * ActivityCompat.requestPermissions, and the grant arrays later delivered to the activity's
 * permission callback are turned into a PermissionStatus by getPermissionStatus or
 * getPermissionStatusAll. getLocationPermissionStatus classifies the current grants as background,
 * foreground or denied.
 */
package jp.co.weltalin.android.yjtop.common.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {
    /**
     * Fixed permission sets reused by the request and check methods below.
     */
    private val LEGACY_COARSE_ONLY = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
    private val FINE_AND_COARSE = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private val COARSE_ONLY = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
    private val FINE_ONLY = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    private val COARSE_WITH_BACKGROUND = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    private val FINE_WITH_BACKGROUND = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    private val FINE_COARSE_BACKGROUND = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    private val BACKGROUND_WITH_COARSE = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /**
     * GRANTED, DENIED and DENIED_NEVER_ASK are what the two status-mapping functions return.
     */
    enum class PermissionStatus{
        GRANTED,
        DENIED,
        DENIED_NEVER_ASK,
        UNKNOWN
    }

    enum class LocationPermissionStatus{
        BACKGROUND_GRANTED,
        FOREGROUND_GRANTED,
        DENIED,
    }

    /**
     * From Q only the background permission is requested; before Q there is no separate background
     * permission, so coarse takes its place.
     */
    private val backgroundOrCoarse
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else { // API 28 以下
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

    private val backgroundOrCoarseCheck
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else { // API 28 以下
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

    /**
     * Before Q this asks for fine and coarse together, used when fine access is allowed.
     */
    private val backgroundOrFineAndCoarse
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else { // API 28 以下
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }

    //バックグラウンド位置情報の許可を取るのはAndroid Q(API29)から
    //Android P(API28)まではフォアグラウンドで位置情報の許可を取るため、バックグラウンド or コースの権限を取得確認する
    private fun Activity.hasBackgroundOrCoarsePermission(): Boolean = hasPermissions(this, backgroundOrCoarseCheck)

    /**
     * True when the rationale flag is false; read after a denial, that is taken as a denial with
     * don't ask again.
     */
    private fun Activity.isPermanentlyDenied(permission: String) = !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)

    /**
     * Every entry must be granted; an empty array gives true because all() holds vacuously.
     */
    @JvmStatic fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        return permissions.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED }
    }

    private fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * Coarse is tested first, and background is checked on top of it. On API 28 the second check
     * is coarse again, so a granted coarse always gives BACKGROUND_GRANTED; on Q and above, coarse
     * without background gives FOREGROUND_GRANTED.
     */
    fun getLocationPermissionStatus(activity: Activity): LocationPermissionStatus {
        return when {
            //BACKGROUNDとCOARSEの両方の許可があるかを確認し、BACKGROUND_GRANTEDを返す
            hasCoarseLocationPermission(activity) && activity.hasBackgroundOrCoarsePermission() -> LocationPermissionStatus.BACKGROUND_GRANTED
            //COARSEの許可があるか確認し、FOREGROUND_GRANTEDを返す
            hasCoarseLocationPermission(activity) -> LocationPermissionStatus.FOREGROUND_GRANTED
            //どちらの許可も持っていなければ、DENIEDを返す
            else -> LocationPermissionStatus.DENIED
        }
    }

    /**
     * A single granted entry is enough. For example, fine denied and coarse granted gives GRANTED.
     * Otherwise the first denied index selects the permission whose rationale flag decides between
     * DENIED and DENIED_NEVER_ASK, so permissions and grantResults must be parallel arrays.
     */
    fun getPermissionStatus(activity: Activity, grantResults: IntArray, permissions: Array<String>): PermissionStatus {
        //grantResultsが返ってきていない場合
        if (grantResults.isEmpty()) {
            return PermissionStatus.DENIED
        }
        //いずれかの権限が許可されていればGRANTEDとして扱う
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            return PermissionStatus.GRANTED
        }
        //位置情報の権限が許可されていない場合
        val index = grantResults
            .indexOfFirst { it == PackageManager.PERMISSION_DENIED }

        return if (activity.isPermanentlyDenied(permissions[index])) {
            PermissionStatus.DENIED_NEVER_ASK
        } else {
            PermissionStatus.DENIED
        }
    }

    /**
     * Every entry must be granted. For example, with fine granted and coarse denied, index 1 is
     * picked and coarse's rationale flag decides the result.
     */
    fun getPermissionStatusAll(activity: Activity, grantResults: IntArray, permissions: Array<String>): PermissionStatus {
        //grantResultsが返ってきていない場合
        if (grantResults.isEmpty()) {
            return PermissionStatus.DENIED
        }
        //すべての「許可する」がチェックされているかを確認する
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            return PermissionStatus.GRANTED
        }
        //位置情報の権限が許可されていない場合
        val index = grantResults
            .indexOfFirst { it == PackageManager.PERMISSION_DENIED }

        return if (activity.isPermanentlyDenied(permissions[index])) {
            PermissionStatus.DENIED_NEVER_ASK
        } else {
            PermissionStatus.DENIED
        }
    }

    fun hasFineLocationPermission(activity: Activity): Boolean = hasPermissions(activity, FINE_ONLY)
    fun hasCoarseLocationPermission(activity: Activity): Boolean = hasPermissions(activity, COARSE_ONLY)

    /**
     * The early-return check covers only background on Q and above, or only coarse below Q.
     */
    fun requestBackgroundOrCoarseLocation(activity: Activity, requestCode: Int) {
        if (hasPermissions(activity, backgroundOrCoarseCheck)) return

        val permissions = if (AccessChecker.isAccessAllowed(activity)) {
            backgroundOrFineAndCoarse
        } else {
            backgroundOrCoarse
        }

        requestPermissions(activity, permissions, requestCode)
    }

    /**
     * On exactly API 29 it asks for fine, coarse and background, skipping the request when fine
     * and background are held. On every other level it asks for fine and coarse, skipping when
     * fine is held.
     */
    fun requestLocationPermissions(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (hasPermissions(activity, FINE_WITH_BACKGROUND)) return
            requestPermissions(activity, FINE_COARSE_BACKGROUND, requestCode)
        } else { // API 29 以外
            if (hasPermissions(activity, FINE_ONLY)) return
            requestPermissions(activity, FINE_AND_COARSE, requestCode)
        }
    }

    /**
     * On Q it skips when coarse and background are held, then asks for all three permissions or
     * for coarse plus background depending on useFine. Elsewhere it skips when coarse is held and
     * asks for fine plus coarse or for coarse alone.
     */
    fun requestBackgroundLocationPermissions(activity: Activity, requestCode: Int) {
        val useFine = AccessChecker.isAccessAllowed(activity)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (hasPermissions(activity, COARSE_WITH_BACKGROUND)) return

            val permissions = if (useFine) {
                FINE_COARSE_BACKGROUND            // Q + Fine
            } else {
                BACKGROUND_WITH_COARSE            // Q + Coarse
            }
            requestPermissions(activity, permissions, requestCode)
        } else {
            if (hasPermissions(activity, COARSE_ONLY)) return

            val permissions = if (useFine) {
                FINE_AND_COARSE                   // Q以外 + Fine
            } else {
                LEGACY_COARSE_ONLY                // Q以外 + Coarse
            }
            requestPermissions(activity, permissions, requestCode)
        }
    }

    /**
     * 通知権限が未許可なら要求する
     */
    fun requestNotificationPermission(activity: Activity, requestCode: Int) {
        // Returns without prompting when notification permission is already granted.
        if (hasPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS))) return

        requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), requestCode)
    }
}
