package com.mapbox.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * These callbacks listen to any Activity in the application to determine if
 * the app is in the foreground or background. It is considered to be in the ForeGround, if at
 * least one of it's activities is in created/resumed/started state,
 * otherwise it is in background.
 */
internal class SystemInfoServiceCallback internal constructor() : Application.ActivityLifecycleCallbacks {
  /**
   * One shared state for all activities: whichever activity reported last wins, with no count of
   * how many are visible.
   */
  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    SystemInfoService.activityState = SystemInfoService.ActivityState.Created
  }

  override fun onActivityStarted(activity: Activity) {
    SystemInfoService.activityState = SystemInfoService.ActivityState.Started
  }

  override fun onActivityResumed(activity: Activity) {
    SystemInfoService.activityState = SystemInfoService.ActivityState.Resumed
  }

  override fun onActivityPaused(activity: Activity) {
    SystemInfoService.activityState = SystemInfoService.ActivityState.Paused
  }

  override fun onActivityStopped(activity: Activity) {
    SystemInfoService.activityState = SystemInfoService.ActivityState.Stopped
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    // getApplicationUiState treats this state as background.
    SystemInfoService.activityState = SystemInfoService.ActivityState.SaveInstanceState
  }

  override fun onActivityDestroyed(activity: Activity) {
    // With several activities, this can be recorded while others are still shown.
    SystemInfoService.activityState = SystemInfoService.ActivityState.Destroyed
  }
}
