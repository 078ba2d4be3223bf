package jp.co.weltalin.android.yjtop.weather.view.controller

// Collecting a SharedFlow never completes; this runs until the scope is cancelled.
internal suspend fun WindSheetController.SetUpVisibilityObserver() {
    // Suspends the caller while collecting, so launch it in its own coroutine.
    visibilityFlow.collect(VisibilityCollector(this))
}
