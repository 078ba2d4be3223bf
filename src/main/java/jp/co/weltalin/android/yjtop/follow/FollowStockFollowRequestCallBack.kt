package jp.co.weltalin.android.yjtop.follow

/** What a [FollowStockFollowRequester] tells about its follow or unfollow request. */
interface FollowStockFollowRequestCallBack {
    fun onLoading()

    fun onSuccess(isFollow: Boolean)

    fun onError(e: Throwable)
}
