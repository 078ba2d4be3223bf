package jp.co.weltalin.android.minp.bridge.model.request

/**
 * ローディング非表示リクエスト
 */
data class HideLoadingRequest(
    /**
     * ID
     */
    val id: String
)
