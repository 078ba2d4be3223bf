package jp.co.weltalin.android.yjtop.search.camerasearch

import android.graphics.Bitmap
import jp.co.weltalin.android.yjtop.domain.model.CameraSearch

/**
 * What the camera search screen shows: the shooting or result view, the picture sent, the result
 * tabs (one per object found) and the camera, terms and error states.
 */
data class CameraSearchState(
    val displayMode: CameraSearchDisplayMode = CameraSearchDisplayMode.SHOOTING,
    val isTutorialVisible: Boolean = false,
    val isModalVisible: Boolean = false,
    val isFromBrowserWithImage: Boolean = false,
    val isPermissionGranted: Boolean = false,
    val isCameraReady: Boolean = false,
    val isFrontCamera: Boolean = false,
    val isTorchOn: Boolean = false,
    val flashAvailability: FlashAvailability = FlashAvailability(),
    val permission: PermissionTerms = PermissionTerms(),
    val statusMessage: String = "",
    val bitmap: Bitmap? = null,
    val imageUrl: String? = null,
    val tabs: List<CapturedImage> = emptyList(),
    val resultUrl: String? = null,
    val snapshot: ResultSnapshot? = null,
    val isLoading: Boolean = false,
    val isResultVisible: Boolean = false,
    val canCloth: Boolean = false,
    val errorMessage: CameraSearchError? = null
) {
    val isShootingVisible: Boolean
        get() = displayMode == CameraSearchDisplayMode.SHOOTING

    companion object {
        fun initial() = CameraSearchState()
    }
}

/** The result kept while the user shoots again, so back can return to it. */
data class ResultSnapshot(
    val bitmap: Bitmap?,
    val url: String?,
    val tabs: List<CapturedImage>,
    val isFromBrowserWithImage: Boolean
)

/** One result tab: an object found in the picture, its crop and its result page. */
data class CapturedImage(
    val id: Int,
    val label: String,
    val bitmap: Bitmap?,
    val html: String?,
    val onClick: (CapturedImage) -> Unit,
    val detect: CameraSearch.Detection?,
    val sourceType: String,
    val selected: Boolean
)

data class FlashAvailability(
    val hasBackCamera: Boolean = false,
    val hasFrontCamera: Boolean = false,
    val hasTorch: Boolean = false
) {
    val isAvailable: Boolean
        get() = hasBackCamera && hasTorch
}

/** The camera search terms of the status answer. */
data class PermissionTerms(
    val version: Int = -1,
    val terms: CharSequence = ""
)

sealed class CameraSearchError {
    object Unknown : CameraSearchError()
    object PermissionError : CameraSearchError()
    object LoadFailed : CameraSearchError()
    object UnsupportedImage : CameraSearchError()
    object SearchFailed : CameraSearchError()
    object TabSearchFailed : CameraSearchError()
}

/** One-shot events of the camera search, for the activity and the fragment. */
sealed class CameraSearchEvent {
    object RebindCamera : CameraSearchEvent()
    object BackToShooting : CameraSearchEvent()
    object TransitionToResult : CameraSearchEvent()
    object TransitionToShooting : CameraSearchEvent()
    object MoveToShootingWithKeepingValues : CameraSearchEvent()
    object ShowResult : CameraSearchEvent()
    data class LoadHtml(val html: String) : CameraSearchEvent()
    object ResultTabsInvalid : CameraSearchEvent()
    object FileSizeTooLarge : CameraSearchEvent()
    object ResetResult : CameraSearchEvent()
    object TakePhoto : CameraSearchEvent()
    data class SelectImage(val isFromShooting: Boolean) : CameraSearchEvent()
    object ToggleCamera : CameraSearchEvent()
    object CameraToggled : CameraSearchEvent()
    object TorchUnavailable : CameraSearchEvent()
    object TorchToggled : CameraSearchEvent()
    object AcceptButton : CameraSearchEvent()
    object CloseModal : CameraSearchEvent()
    object CloseTutorial : CameraSearchEvent()
    object ShowPermissionModal : CameraSearchEvent()
    object PermissionAccepted : CameraSearchEvent()
    object StatusApiError : CameraSearchEvent()
    data class SelectTab(val id: Int) : CameraSearchEvent()
    object RequestPermission : CameraSearchEvent()
}
