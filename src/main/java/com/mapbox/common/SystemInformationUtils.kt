package com.mapbox.common

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build

/**
 * This is a singleton to provide the state of the application.
 *
 * The information is provided from two possible sources, in preferential order
 * 1. The activity lifecycle state recorded by [SystemInfoService]
 * 2. Based on the activity manager for running tasks that belong to the process
 */
object SystemInformationUtils {
  /**
   * This enumeration is used to determine what state the application is in.
   */
  enum class ApplicationUiState {
    UNKNOWN,
    FOREGROUND,
    BACKGROUND
  }

  /**
   * This gets the application state from the activity manager >= Lollipop
   *
   * @param context
   */
  private fun getAppStateLollipopAndHigher(context: Context): ApplicationUiState {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // An empty task list leaves this default, so the result is BACKGROUND.
    var result: ApplicationUiState = ApplicationUiState.BACKGROUND // Assuming the app is in the background
    for (appTask in activityManager.appTasks) {
      // A task id other than -1 is taken to mean the application is in the foreground
      if (appTask.taskInfo.id != -1) {
        result = ApplicationUiState.FOREGROUND
      }
    }
    return result
  }

  /**
   * This gets the application state from the activity manager for older devices.
   *
   * @param context
   */
  private fun getAppStatePreLollipop(context: Context): ApplicationUiState {
    // Looks for a running task whose top activity belongs to this package.
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Stays UNKNOWN when no task matches and the list may have been cut off at the cap.
    var result = ApplicationUiState.UNKNOWN
    val processRunningTasks = context.applicationContext.packageName
    // At most 32 tasks are returned, and the check below depends on this same cap.
    val appTasks = activityManager.getRunningTasks(32)
    for (info in appTasks ) {
      if (info == null) {
        continue
      }

      val componentName = info.topActivity ?: continue

      val componentNamePackageName: String? = componentName.packageName
      if (componentNamePackageName != null && componentNamePackageName == processRunningTasks) {
        result = ApplicationUiState.FOREGROUND
      }
    }

    // Fewer tasks than requested and none of them on top of this package:
    // the application is in the background
    if (appTasks.size < 32 && result == ApplicationUiState.UNKNOWN) {
      // For example, 5 tasks with no match give BACKGROUND, while 32 tasks with no match stay
      // UNKNOWN.
      result =  ApplicationUiState.BACKGROUND
    }
    return result
  }

  /**
   * This gets the application state from the activity manager >= Q
   *
   * @param context
   */
  private fun getAppStateQAndHigher(context: Context): ApplicationUiState {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Returns on the first running task; an empty list falls through to BACKGROUND.
    for (appTask in activityManager.appTasks) {
      // If the current application task is running, fore ground
      if (appTask.taskInfo.isRunning) {
        return ApplicationUiState.FOREGROUND
      }
    }

    // No running task was found
    return ApplicationUiState.BACKGROUND
  }

  /**
   * This is based on the backup of the ActivityManager.
   *
   * @param context
   */
  @SuppressLint("ObsoleteSdkInt")
  private fun getApplicationUiStateFromActivityManager(context: Context): ApplicationUiState {
    // This checks the TASK for the application and determines if it is running or not
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // The order of checks matters: the newest API level is tested first, so each branch only
      // sees its own range.
      getAppStateQAndHigher(context)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getAppStateLollipopAndHigher(context)
    } else {
      getAppStatePreLollipop(context)
    }
  }

  /**
   * Combines the recorded activity state with the activity manager.
   *
   * @param context
   */
  fun getApplicationUiState(context: Context): ApplicationUiState {
    // The recorded lifecycle state decides first; the activity manager is only queried for Unknown
    // or active states.
    return when (SystemInfoService.activityState) {
      // These states give BACKGROUND without querying the activity manager.
      SystemInfoService.ActivityState.Destroyed,
      SystemInfoService.ActivityState.Stopped,
      SystemInfoService.ActivityState.Paused,
      SystemInfoService.ActivityState.SaveInstanceState -> {
        ApplicationUiState.BACKGROUND
      }
      SystemInfoService.ActivityState.Unknown -> {
        getApplicationUiStateFromActivityManager(context)
      }
      SystemInfoService.ActivityState.Created,
      SystemInfoService.ActivityState.Resumed,
      SystemInfoService.ActivityState.Started -> {
        // Get the states from the task manager
        val fromActivityManager =
          getApplicationUiStateFromActivityManager(context)
        // An UNKNOWN result from the activity manager is reported as FOREGROUND here.
        if (fromActivityManager == ApplicationUiState.BACKGROUND) {
          // The activity manager reports background, which takes precedence
          fromActivityManager
        } else {
          // It is ACTIVE
          ApplicationUiState.FOREGROUND
        }
      }
    }
  }

  /**
   * This provides the current state of the UI for use in decision on certain activities that
   * should only be done when the application is in one state or another.
   */
  @JvmStatic
  fun getApplicationUiState(): ApplicationUiState {
    return getApplicationUiState(MapboxSDKCommon.context)
  }
}
