/*
 * Runs the camera-search screen by keeping one CameraSearchState in a StateFlow, always replaced
 * through update with a copy, and sending one-shot UI instructions through a SharedFlow of
 * CameraSearchEvent. An image comes from the camera, the gallery or a page URL. It is resized,
 * shown as a preview, turned into bytes and sent to CameraSearchService. Each result becomes a
 * CapturedImage tab that carries a cropped bitmap and HTML with that image embedded. If the first
 * tab has no HTML, a second request is sent using its detection. Search and status requests are
 * RxJava subscriptions held in two CompositeDisposables, which are cleared on a new capture and
 * disposed in onCleared.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import android.graphics.Bitmap
import android.webkit.URLUtil
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.search.CameraSearchService
import jp.co.weltalin.android.yjtop.domain.model.CameraSearch
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/**
 * defaultDispatcher is used only by loadImageBitmap to run the page-image download, so passing
 * another dispatcher moves just that work.
 */
class CameraSearchViewModel(
    domainRegistry: DomainRegistry,
    private val cameraSearchService: CameraSearchService,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ViewModel() {
    /**
     * Persists isTutorialShown and acceptedPermissionVersion across launches; this class both
     * reads and writes them.
     */
    private val searchRepository = domainRegistry.preferenceRepositories.search()
    /**
     * Cuts each result's detection region out of the resized bitmap in
     * updateCameraSearchResultTabs.
     */
    private val detectionCropper = DetectionCropper()
    /**
     * update applies its copy as an atomic compare-and-set, so Rx callbacks and coroutines that
     * change different fields do not drop each other's changes.
     */
    val mutableState = MutableStateFlow(CameraSearchState.initial())
    val uiState = mutableState.asStateFlow()
    /**
     * A MutableSharedFlow with no replay or buffer: emit suspends until every collector takes the
     * event, and an event sent while nothing collects is lost. Because emit suspends, every call
     * below wraps it in viewModelScope.launch.
     */
    val eventFlow = MutableSharedFlow<CameraSearchEvent>()
    val events = eventFlow.asSharedFlow()
    private val statusDisposables = CompositeDisposable()
    /**
     * Holds only search requests, so the capture buttons can clear it without cancelling the
     * status request held in statusDisposables.
     */
    val searchDisposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // Once a CompositeDisposable is disposed, RxJava disposes anything added to it at once, so
        // a request that starts after this is cancelled immediately.
        statusDisposables.dispose()
        searchDisposables.dispose()
    }

    /** Asks the server whether camera search is open and which terms apply. */
    fun initialize() = getCameraSearchStatus()

    /** Searches the picture of a page (the browser's "search this image"). */
    fun searchImageUrl(url: String) {
        setImageUrl(url)
        // Reads imageUrl back from the state that setImageUrl just wrote. The download starts only
        // when it is non-null.
        uiState.value.imageUrl?.let(::setupLoadingSelectedImageInBrowser)
    }

    fun onCameraPermissionGranted() {
        mutableState.update { it.copy(isPermissionGranted = true) }
        // Binding is done by the UI; here the grant is recorded and a RebindCamera event is sent.
        rebindCamera()
    }

    fun onImageLoadFailed() = mutableState.update { it.copy(errorMessage = CameraSearchError.LoadFailed) }

    /**
     * A screen-size change, startCamera and a preview timeout all produce the same RebindCamera
     * event as a granted permission.
     */
    fun onScreenSizeChanged() = rebindCamera()

    fun onShowCameraFragment() = showTutorialIfNeeded()

    fun startCamera(isRetry: Boolean) = rebindCamera()

    fun onPreviewTimeout() = rebindCamera()

    fun showTutorialIfNeeded() {
        // isTutorialShown is set only by onCloseTutorial, so the tutorial appears on each camera
        // screen until it is closed once.
        if (!searchRepository.isTutorialShown) {
            mutableState.update {
                it.copy(isTutorialVisible = true)
            }
        }
    }

    fun setDisplayMode(displayMode: CameraSearchDisplayMode) {
        mutableState.update {
            it.copy(displayMode = displayMode)
        }
    }

    private fun setFromBrowserWithImage(isFromBrowserWithImage: Boolean) {
        mutableState.update {
            it.copy(isFromBrowserWithImage = isFromBrowserWithImage)
        }
    }

    fun showModal() {
        mutableState.update {
            it.copy(isModalVisible = true)
        }
    }

    fun clearErrorMessage() {
        mutableState.update {
            // toByteArray and resizeBitmap also call this after logging a failure.
            it.copy(errorMessage = CameraSearchError.Unknown)
        }
    }

    fun clearModal() {
        mutableState.update {
            it.copy(isModalVisible = false)
        }
    }

    fun restoreResultSnapshot() {
        // The inverse of saveResultSnapshot. With no snapshot stored, it still clears bitmap, tabs
        // and resultUrl, and sets isFromBrowserWithImage to false.
        mutableState.update {
            it.copy(
                bitmap = it.snapshot?.bitmap,
                isFromBrowserWithImage = it.snapshot?.isFromBrowserWithImage ?: false,
                tabs = it.snapshot?.tabs.orEmpty(),
                resultUrl = it.snapshot?.url,
                snapshot = null
            )
        }
    }

    fun saveResultSnapshot() {
        // Moves the current result into snapshot and blanks the live fields. A second call before
        // restoring overwrites the snapshot with those blank values.
        mutableState.update {
            it.copy(
                bitmap = null,
                isFromBrowserWithImage = false,
                tabs = emptyList(),
                resultUrl = null,
                snapshot = ResultSnapshot(it.bitmap, it.resultUrl, it.tabs, it.isFromBrowserWithImage)
            )
        }
    }

    fun onBitmapSelected(bitmap: Bitmap) {
        // Old tabs, bitmap and snapshot are dropped first, so the new upload starts from an empty
        // result.
        clearResults()
        setupImage(bitmap)
        transitionToResultView()
    }

    fun clearPermissionError() {
        mutableState.update {
            it.copy(errorMessage = CameraSearchError.PermissionError)
        }
    }

    fun setImageUrl(imageUrl: String) {
        // The flag is set even for a rejected data: URL. A data: URL is never stored and only
        // raises UnsupportedImage.
        setFromBrowserWithImage(true)
        if (URLUtil.isDataUrl(imageUrl)) {
            showUnsupportedImageError()
        } else {
            mutableState.update {
                it.copy(imageUrl = imageUrl)
            }
        }
    }

    /**
     * Strictly greater: a length of 31457280 passes and 31457281 is too large.
     */
    fun isFileSizeTooLarge(fileLength: Long) = fileLength > MAX_FILE_SIZE_IN_BYTES

    private fun updatePreviewImage(bitmap: Bitmap) {
        viewModelScope.launch {
            mutableState.update {
                it.copy(bitmap = bitmap)
            }
        }
    }

    private fun setupImage(bitmap: Bitmap) {
        viewModelScope.launch {
            // A resize that throws IllegalArgumentException yields null, which ends the coroutine
            // with no preview and no upload.
            val resizedBitmap = resizeBitmap(bitmap) ?: return@launch
            updatePreviewImage(resizedBitmap)
            // The same resized bitmap is previewed and uploaded, so detection crops and embedded
            // images use its coordinates.
            postImage(resizedBitmap)
        }
    }

    fun rebindCamera() {
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.RebindCamera)
        }
    }

    fun backToShooting() {
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.BackToShooting)
        }
    }

    fun transitionToResultView() {
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.TransitionToResult)
        }
    }

    fun emitTransitionToShootingViewEvent() {
        viewModelScope.launch {
            // Skips the event when the shooting view is already visible, so a repeated call does
            // not send a second transition.
            if (uiState.value.isShootingVisible) {
                return@launch
            }
            eventFlow.emit(CameraSearchEvent.TransitionToShooting)
        }
    }

    fun moveToShootingWithKeepingValuesEvent() {
        viewModelScope.launch {
            if (uiState.value.isShootingVisible) {
                return@launch
            }
            eventFlow.emit(CameraSearchEvent.MoveToShootingWithKeepingValues)
        }
    }

    fun restoreResultView(delayMs: Long = CAMERA_READY_DELAY_MS, shouldTransition: Boolean) {
        viewModelScope.launch {
            // The result is hidden first. It becomes visible again only after showResult below,
            // which runs only when some tab has HTML.
            resetState()
            if (shouldTransition) {
                eventFlow.emit(CameraSearchEvent.TransitionToResult)
            } else {
                eventFlow.emit(CameraSearchEvent.ShowResult)
            }

            val htmlFromCurrentTab = getHtmlFromCurrentTab()

            if (htmlFromCurrentTab != null) {
                eventFlow.emit(CameraSearchEvent.LoadHtml(htmlFromCurrentTab))

                // Defaults to CAMERA_READY_DELAY_MS, which gives the UI time after LoadHtml before
                // isResultVisible turns true.
                delay(delayMs)

                showResult()
            }

            // Checks the labels of the restored tabs. For labels "cat" and "bicycle", "bicycle"
            // has length 7, which is at least 5, so ResultTabsInvalid is sent.
            if (uiState.value.tabs.any { it.label.length >= MIN_TAB_TEXT_LENGTH }) {
                eventFlow.emit(CameraSearchEvent.ResultTabsInvalid)
            }
        }
    }

    fun setupLoadingSelectedImageInBrowser(imageUrl: String) {
        viewModelScope.launch {
            val bitmap = loadImageBitmap(imageUrl)
            mutableState.update {
                // imageUrl is cleared whether or not the download worked, so the same URL is not
                // loaded again from state.
                it.copy(imageUrl = null)
            }
            if (bitmap != null) {
                setupImage(bitmap)
                eventFlow.emit(CameraSearchEvent.ShowResult)
            } else {
                mutableState.update {
                    it.copy(errorMessage = CameraSearchError.LoadFailed)
                }
            }
        }
    }

    fun onFileSizeTooLargeError() {
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.FileSizeTooLarge)
        }
    }

    fun onClickTakePhotoButton() {
        // Clearing search subscriptions stops responses to an earlier search from writing tabs or
        // errors after the new capture starts.
        disposeSearchSubscription()
        viewModelScope.launch {
            // Both events come from one coroutine, so ResetResult always reaches collectors before
            // TakePhoto.
            eventFlow.emit(CameraSearchEvent.ResetResult)
            eventFlow.emit(CameraSearchEvent.TakePhoto)
        }
    }

    fun onClickSelectImageButton() {
        disposeSearchSubscription()
        viewModelScope.launch {
            // The gallery is requested with true here and with false in
            // onClickReSelectImageButton; otherwise the two paths match.
            eventFlow.emit(CameraSearchEvent.SelectImage(true))
        }
    }

    fun onClickReSelectImageButton() {
        disposeSearchSubscription()
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.SelectImage(false))
        }
    }

    fun onClickToggleCameraButton() {
        // Without a usable camera, the UI only gets ToggleCamera and isFrontCamera stays
        // unchanged.
        if (!uiState.value.isCameraReady) {
            viewModelScope.launch {
                eventFlow.emit(CameraSearchEvent.ToggleCamera)
            }
            return
        }
        mutableState.update {
            it.copy(isFrontCamera = !it.isFrontCamera)
        }
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.CameraToggled)
        }
    }

    fun onClickTorchButton() {
        // The availability check happens at once, but the front-camera check runs inside a
        // launched coroutine. TorchToggled is sent from its own coroutine even when that check
        // leaves isTorchOn unchanged.
        if (!uiState.value.flashAvailability.isAvailable) {
            viewModelScope.launch {
                eventFlow.emit(CameraSearchEvent.TorchUnavailable)
            }
            return
        }
        viewModelScope.launch {
            if (mutableState.value.isFrontCamera) {
                return@launch
            }
            mutableState.update {
                it.copy(isTorchOn = !it.isTorchOn)
            }
        }
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.TorchToggled)
        }
    }

    fun updateCameraAvailability(
        hasBackCamera: Boolean,
        hasFrontCamera: Boolean,
        hasTorch: Boolean
    ) {
        mutableState.update {
            it.copy(
                flashAvailability = FlashAvailability(
                    hasBackCamera = hasBackCamera,
                    hasFrontCamera = hasFrontCamera,
                    hasTorch = hasTorch
                ),
                isCameraReady = hasBackCamera || hasFrontCamera
            )
        }
    }

    fun onClickAcceptButton() {
        // Saving the version shown lets showModalIfNeed skip the modal until the server sends a
        // higher version.
        searchRepository.acceptedPermissionVersion = uiState.value.permission.version
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.AcceptButton)
        }
    }

    fun onClickCloseModalButton() {
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.CloseModal)
        }
    }

    fun onCloseTutorial() {
        searchRepository.isTutorialShown = true
        mutableState.update {
            it.copy(isTutorialVisible = false)
        }
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.CloseTutorial)
        }
    }

    fun getCameraSearchStatus() {
        // The request runs on the io scheduler and its callbacks run on main, where state is
        // written. Each call adds one more subscription to statusDisposables.
        cameraSearchService.observeStatus()
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.main())
            .subscribe(
                { status ->
                    mutableState.update {
                        it.copy(
                            permission = PermissionTerms(
                                status.permission.version,
                                HtmlCompat.fromHtml(status.permission.terms, HtmlCompat.FROM_HTML_MODE_COMPACT)
                            ),
                            statusMessage = status.status.message
                        )
                    }
                    // Runs after the update, so the comparison uses the version just received.
                    showModalIfNeed()
                },
                {
                    viewModelScope.launch {
                        mutableState.update {
                            // Only the error path changes isLoading here; the success path leaves
                            // it as it was.
                            it.copy(isLoading = false)
                        }
                        eventFlow.emit(CameraSearchEvent.StatusApiError)
                    }
                }
            )
            .let(statusDisposables::add)
    }

    private fun showModalIfNeed() {
        // Strictly greater: with server version 3 and accepted version 2 the modal is shown, and
        // with accepted version 3 PermissionAccepted is sent.
        if (uiState.value.permission.version > searchRepository.acceptedPermissionVersion) {
            viewModelScope.launch {
                eventFlow.emit(CameraSearchEvent.ShowPermissionModal)
            }
        } else {
            viewModelScope.launch {
                eventFlow.emit(CameraSearchEvent.PermissionAccepted)
            }
        }
    }

    fun postImage(bitmap: Bitmap) {
        // Old tabs are removed and the result hidden before the request, so nothing from the
        // previous image stays visible while loading.
        clearTabs()
        resetState()
        viewModelScope.launch {
            mutableState.update {
                it.copy(isLoading = true)
            }
            // If encoding fails, no request is sent.
            val imageBinary = toByteArray(bitmap) ?: return@launch
            // Cropping and embedding happen in map on the computation scheduler, and only the
            // finished tab list reaches the main thread.
            cameraSearchService.searchByImage(imageBinary)
                .subscribeOn(AppSchedulers.computation())
                .map { updateCameraSearchResultTabs(it, bitmap) }
                .observeOn(AppSchedulers.main())
                .subscribe(
                    { tabs ->
                        val result = tabs.firstOrNull()
                            ?: return@subscribe handleError(IOException("tab size must not be 0"))
                        mutableState.update {
                            it.copy(tabs = tabs)
                        }
                        val html = result.html
                        if (html == null) {
                            // A first result without HTML gets a second request for that same
                            // result; the tabs just stored stay in place meanwhile.
                            retryPostImage(result, bitmap, imageBinary)
                        } else {
                            viewModelScope.launch {
                                eventFlow.emit(CameraSearchEvent.LoadHtml(html))
                            }
                        }
                    },
                    ::handleError
                )
                .let(searchDisposables::add)
        }
    }

    private fun retryPostImage(firstTab: CapturedImage, resizedBitmap: Bitmap, bytearray: ByteArray) {
        // The same bytes are sent again, narrowed by the first tab's detection, label and
        // sourceType.
        cameraSearchService.searchByImage(bytearray, detection = firstTab.detect, label = firstTab.label, sourceType = firstTab.sourceType)
            .subscribeOn(AppSchedulers.computation())
            .map { updateCameraSearchResultTabs(it, resizedBitmap) }
            .observeOn(AppSchedulers.main())
            .subscribe(
                { tabs ->
                    val html = tabs.firstOrNull()?.html
                    // Only the first HTML of the second response is used. Its other tabs are not
                    // kept.
                    if (html == null) {
                        handleError(IOException("html must not be null"))
                        return@subscribe
                    }
                    mutableState.update { state ->
                        state.copy(
                            tabs = state.tabs.mapIndexed { index, tab ->
                                if (index == firstTab.id) tab.copy(html = html) else tab
                            }
                        )
                    }
                    viewModelScope.launch {
                        eventFlow.emit(CameraSearchEvent.LoadHtml(html))
                    }
                },
                ::handleError
            )
            .let(searchDisposables::add)
    }

    private fun onClickTab(clickedTab: CapturedImage) {
        // A click on the selected tab, or any click during loading, changes nothing.
        if (clickedTab.selected) {
            return
        }
        if (mutableState.value.isLoading) {
            return
        }
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.SelectTab(clickedTab.id))
        }
        // Selection moves by index before any HTML is known, so it stays on the clicked tab even
        // when the request below fails.
        mutableState.update { state ->
            state.copy(
                tabs = state.tabs.mapIndexed { index, tab ->
                    tab.copy(selected = index == clickedTab.id)
                }
            )
        }
        val clickedHtml = clickedTab.html
        // HTML fetched earlier is reused without a request.
        if (clickedHtml != null) {
            viewModelScope.launch {
                eventFlow.emit(CameraSearchEvent.LoadHtml(clickedHtml))
            }
            return
        }
        // Without a current bitmap there is nothing to send, and the tab stays selected with no
        // content.
        val bitmap = uiState.value.bitmap ?: return
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.ResetResult)
            mutableState.update {
                // The result is hidden while the tab's request runs. isLoading is cleared here
                // only by the error handler.
                it.copy(isLoading = true, isResultVisible = false)
            }
            val imageBinary = toByteArray(bitmap) ?: return@launch
            cameraSearchService.searchByImage(
                imageBinary,
                detection = clickedTab.detect,
                label = clickedTab.label,
                sourceType = clickedTab.sourceType
            )
                .subscribeOn(AppSchedulers.computation())
                .map { search ->
                    val resultHtml = search.results.firstOrNull()?.html
                    // The result HTML embeds the tab's cropped bitmap, or the whole image when the
                    // tab has none. Without result HTML an empty string is passed on, and the
                    // subscriber then does nothing.
                    val tabBitmap = clickedTab.bitmap ?: bitmap
                    if (resultHtml != null) {
                        cameraSearchService.embedImageInHtml(resultHtml, tabBitmap)
                    } else {
                        ""
                    }
                }
                .observeOn(AppSchedulers.main())
                .subscribe(
                    { tabHtml ->
                        if (!tabHtml.isNullOrBlank()) {
                            mutableState.update { state ->
                                state.copy(
                                    tabs = state.tabs.mapIndexed { index, tab ->
                                        if (index == clickedTab.id) tab.copy(html = tabHtml) else tab
                                    }
                                )
                            }
                            viewModelScope.launch {
                                eventFlow.emit(CameraSearchEvent.LoadHtml(tabHtml))
                            }
                        }
                    },
                    { e ->
                        ErrorLogger.log(e)
                        mutableState.update {
                            // Unlike handleError, a failed tab request shows TabSearchFailed and
                            // leaves the other tabs in place.
                            it.copy(errorMessage = CameraSearchError.TabSearchFailed, isLoading = false)
                        }
                    }
                )
                .let(searchDisposables::add)
        }
    }

    private suspend fun toByteArray(bitmap: Bitmap): ByteArray? =
        try {
            cameraSearchService.toByteArray(bitmap)
        } catch (e: IOException) {
            ErrorLogger.log(e)
            clearErrorMessage()
            null
        }

    private suspend fun resizeBitmap(bitmap: Bitmap): Bitmap? =
        try {
            cameraSearchService.resize(bitmap)
        } catch (e: IllegalArgumentException) {
            ErrorLogger.log(e)
            clearErrorMessage()
            null
        }

    fun requestPermission() {
        viewModelScope.launch {
            eventFlow.emit(CameraSearchEvent.RequestPermission)
        }
    }

    fun disposeSearchSubscription() {
        // clear keeps the container usable for later requests. After onCleared has disposed it,
        // the check skips the call.
        if (!searchDisposables.isDisposed) {
            searchDisposables.clear()
        }
    }

    fun disposeStatusSubscription() {
        if (!statusDisposables.isDisposed) {
            statusDisposables.clear()
        }
    }

    private fun clearTabs() {
        mutableState.update {
            it.copy(tabs = emptyList())
        }
    }

    fun clearResults() {
        mutableState.update {
            it.copy(
                bitmap = null,
                isFromBrowserWithImage = false,
                tabs = emptyList(),
                resultUrl = null,
                snapshot = null
            )
        }
    }

    fun hideLoading() {
        mutableState.update {
            it.copy(isLoading = false)
        }
    }

    fun setCanCloth(canCloth: Boolean) {
        mutableState.update {
            it.copy(canCloth = canCloth)
        }
    }

    fun setResultUrl(url: String?) {
        mutableState.update {
            it.copy(resultUrl = url)
        }
    }

    fun showResult() {
        mutableState.update {
            it.copy(isResultVisible = true)
        }
    }

    private fun resetState() {
        // Hides the result only; tabs, bitmap and loading state stay as they are.
        mutableState.update {
            it.copy(isResultVisible = false)
        }
    }

    private fun showUnsupportedImageError() {
        mutableState.update {
            it.copy(errorMessage = CameraSearchError.UnsupportedImage)
        }
    }

    private fun handleError(e: Throwable) {
        ErrorLogger.log(e)
        mutableState.update {
            // Both the first and the second search request send errors here, which stops loading
            // and shows SearchFailed.
            it.copy(errorMessage = CameraSearchError.SearchFailed, isLoading = false)
        }
    }

    // Prefers the selected tab, otherwise the first tab that already has HTML.
    private fun getHtmlFromCurrentTab(): String? {
        val tabs = uiState.value.tabs
        // A selected tab is chosen even without HTML. For a selected tab A with null HTML and a
        // tab B with HTML, the result is null and B is not used.
        val tab = tabs.firstOrNull { it.selected } ?: tabs.firstOrNull { !it.html.isNullOrBlank() }
        return tab?.html
    }

    private suspend fun loadImageBitmap(imageUrl: String): Bitmap? =
        withContext(defaultDispatcher) {
            // The fully qualified name calls the top-level function of the package; an unqualified
            // call would resolve to this member.
            jp.co.weltalin.android.yjtop.search.camerasearch.loadImageBitmap(imageUrl)
        }

    private fun updateCameraSearchResultTabs(cameraSearch: CameraSearch, resizedBitmap: Bitmap): List<CapturedImage> {
        // Runs inside the Rx map. Each result gets its index as id, and only index 0 starts
        // selected.
        return cameraSearch.results.mapIndexed { index, result ->
            val bitmap = result.detection?.let { detectionCropper.crop(resizedBitmap, it) }
            val modifiedHtml = result.html?.let {
                // The HTML embeds the crop when there is a detection, otherwise the whole resized
                // bitmap.
                cameraSearchService.embedImageInHtml(it, bitmap ?: resizedBitmap)
            }
            CapturedImage(
                id = index,
                label = result.label,
                bitmap = bitmap,
                html = modifiedHtml,
                onClick = ::onClickTab,
                detect = result.detection,
                sourceType = result.sourceType,
                selected = index == 0
            )
        }
    }

    class ViewModelFactory(
        private val domainRegistry: DomainRegistry
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is not checked, so every request to this factory returns a
         * CameraSearchViewModel with a service built from the same registry.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return CameraSearchViewModel(domainRegistry, CameraSearchService(domainRegistry)) as T
        }
    }

    companion object {
        /**
         * Used only by isFileSizeTooLarge.
         */
        private const val MAX_FILE_SIZE_IN_BYTES = 31457280L
        /**
         * Default wait in restoreResultView between LoadHtml and showResult.
         */
        private const val CAMERA_READY_DELAY_MS = 1000L
        /**
         * A tab label of this length or longer makes restoreResultView send ResultTabsInvalid.
         */
        private const val MIN_TAB_TEXT_LENGTH = 5
    }
}
