package jp.co.weltalin.android.yjtop.stream2.couponweb

/** What the coupon page shows: loading, the page's [html] (read from [url] at [updateTimeText]) or the error. */
sealed class CouponWebUiState {
    object LoadingState : CouponWebUiState()
    data class LoadedState(val url: String, val html: String, val updateTimeText: Long) : CouponWebUiState()
    object ErrorState : CouponWebUiState()
}
