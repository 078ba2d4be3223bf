package jp.co.weltalin.android.haas.domain

import android.content.Context

import java.util.concurrent.CancellationException

import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.AppStatusRepository
import jp.co.weltalin.android.haas.data.ServiceConn

import kotlinx.coroutines.sync.Mutex

/**
 * [bind] each service app, and start/stop job.
 *
 * In this class, there is a mutex and other processing is waited for while bind is processed.
 * (e.g. not to execute multiple processes at the same time)
 *
 */
internal class SetScheduleUseCase(
  private val context: Context
) : UseCase<SetScheduleUseCaseParameter?, Unit>() {

  private val repository = AppStatusRepository(context)

  private lateinit var selector: JobAppSelector

  override suspend fun execute(parameter: SetScheduleUseCaseParameter?) {

    selector = JobAppSelector(
      storeVisitSelector = parameter!!.storeVisitSelector,
      haasSelector = parameter.haasSelector,
      sensorSelector = parameter.sensorSelector
    )

    bind()
  }

  private suspend fun bind() {

    // Declared outside the try so finally can unbind what getAppStatus returned; stays empty if
    // that call throws.
    var conns = listOf<ServiceConn>()

    // Locked before the try so unlock runs only once the lock is held.
    MUTEX.lock()
    try {
      try {
        repository.getAppStatus().let {
          // Every connection's job is stopped before the selected ones start, so only selected
          // tasks stay running.
          conns = it.first

          // Pick the app status with the latest SDK version and the latest scheduled time.
          val maxVersion = it.second.map {
            it.sdkVersionCode
          }.maxOrNull()
          // With no statuses, maxVersion and appStatus are null and the package check returns
          // early.
          val appStatus = it.second.filter {
            it.sdkVersionCode == maxVersion
          }.maxByOrNull {
            it.lastScheduledTime
          }

          // If it is not yourself, end
          if (context.packageName != appStatus?.packageName) return

          // select task list.
          val taskInfoList = selector.select(it.second)

          // stop all job.
          it.first.forEach { it.stopJob() }

          // start a selected job.
          taskInfoList.forEach {
            val serviceConn = it.packageName.let {
              // A task whose package has no connection is skipped.
              packageName -> conns.find { packageName == it.getPackageName() }
            } ?: return@forEach
            serviceConn.startJob(it.options)
          }
        }
      } catch (e: CancellationException) {
        SdkLog.debug(TAG, "cancellation.")
        throw e
      } catch (e: Exception) {
        SdkLog.warn(TAG, "schedule error.", e)
      } finally {
        // Runs on every exit, including the early return when another app's status is newest.
        conns.forEach {
          it.close()
          context.unbindService(it)
        }
      }
    } finally {
      MUTEX.unlock()
    }
  }

  companion object {
    private const val TAG = "SetScheduleUseCase"

    /**
     * Shared by every instance in the process, so only one bind-and-schedule pass runs at a time.
     */
    private val MUTEX = Mutex()
  }
}
