/*
 * Names where a saved location came from. Each source is paired with a SaveLocationStatusType and
 * a log label.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.domain

import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.common.util.SaveLocationStatusType

internal enum class LocationSource(val type: SaveLocationStatusType, private val customLogType: String) {
  /**
   * SvPoint, HaasLocation and SvLocation share the flp label, so the label alone cannot tell them
   * apart.
   */
  SvPoint(
    type = SaveLocationStatusType.EventSavedSvPoint,
    customLogType = "flp"
  ),
  HaasLocation(
    type = SaveLocationStatusType.EventSavedHaasLocation,
    customLogType = "flp"
  ),
  SvLocation(
    type = SaveLocationStatusType.EventSavedSvLocation,
    customLogType = "flp"
  ),
  ExternLocation(
    type = SaveLocationStatusType.EventSavedExternLocation,
    customLogType = "external"
  ),
  Unknown(
    type = SaveLocationStatusType.EventSavedUnknown,
    customLogType = "unknown"
  );

  /**
   * Adds an app-state suffix to the label. ExternLocation in BACKGROUND gives external_bg. UNKNOWN
   * adds nothing, so SvPoint gives plain flp.
   */
  fun customLogType(appState: AppState): String {
    return customLogType + when (appState) {
      AppState.FOREGROUND -> "_fg"
      AppState.BACKGROUND -> "_bg"
      AppState.UNKNOWN -> ""
    }
  }
}
