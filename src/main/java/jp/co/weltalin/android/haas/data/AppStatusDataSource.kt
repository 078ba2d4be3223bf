/*
 * Binds to the messenger service in each installed peer package and asks each connection for its
 * status. It returns the still-bound connections paired with their statuses in matching order, and
 * the caller must unbind those connections later.
 */
package jp.co.weltalin.android.haas.data

import android.content.Context
import android.content.Intent
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.getInstalledYahooApps
import jp.co.weltalin.android.haas.model.AppStatus
import jp.co.weltalin.android.haas.service.MessengerService

internal class AppStatusDataSource(private val context: Context) {

    /**
     * For each package, a peer that fails to bind, yields a null status or throws is closed and
     * unbound in finally and skipped. Both lists are appended together, so index i of one matches
     * index i of the other.
     */
    suspend fun getAppStatus(): Pair<List<ServiceConn>, List<AppStatus>> {
        val connList = mutableListOf<ServiceConn>()
        val appList = mutableListOf<AppStatus>()
        getInstalledYahooApps(context).forEach { peerPackage ->
            val intent = Intent()
            intent.setClassName(peerPackage, MessengerService::class.java.name)
            var isUnbindService = false
            val conn = ServiceConn()
            try {
                if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                    conn.getAppStatus()?.let {
                        connList.add(conn)
                        appList.add(it)
                        isUnbindService = true
                    }
                }
            } catch (e: CancellationException) {
                // Before rethrowing, this unbinds every connection kept so far so none stay bound;
                // the current one is released by finally.
                SdkLog.debug(TAG, "cancellation.")
                connList.forEach {
                    it.close()
                    context.unbindService(it)
                }
                throw e
            } catch (e: Throwable) {
                // Any other failure just skips this peer and the loop continues.
                SdkLog.warn(TAG, "schedule error.", e)
            } finally {
                // Connections that produced a status stay bound for the caller
                if (!isUnbindService) {
                    SdkLog.debug(TAG, "unbindService. $peerPackage")
                    conn.close()
                    context.unbindService(conn)
                }
            }
        }
        return Pair(connList, appList)
    }

    companion object {
        private const val TAG = "AppStatusDataSource"
    }

}
