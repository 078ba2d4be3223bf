package jp.co.weltalin.android.ads.data

/**
 * SDK error code
 *
 * @param code   エラーコード
 * @param message エラーメッセージ
 */
enum class YJAdErrorCode(private val code: Int, private val message: String) {
    /**
     * 権限なし
     */
    MISSING_PERMISSION_INTERNET(101, "missing permission: INTERNET"),

    /**
     * アドユニットIDなし
     */
    AD_UNITID_IS_NULL(102, "AdUnitId is null"),

    /**
     * 未対応の広告タイプ
     */
    NO_SUPPORT_ADTYPE(103, "does not support AdType"),

    /**
     * 広告データパースエラー
     */
    FAILED_TO_PARSE_AD_JSON(104, "failed to parse ad JSON"),

    /**
     * BASE64デコードエラー
     */
    FAILED_TO_BASE64_DECODE(105, "failed to decode to BASE64"),

    /**
     * 広告サーバーから返却されたアドユニットIDなし
     */
    AD_UNITID_RETURNED_BY_AD_SERVER_IS_NULL(106, "AdUnitID returned by ad server is null"),

    /**
     * 認証エラー
     */
    ACCESSTOKEN_AUTHENTICATION_ERROR(108, "AccessToken authentication error"),

    /**
     * 無効な広告データ
     */
    AD_DATA_ERROR(109, "invalid ad data"),

    /**
     * 無効なレスポンスデータ
     */
    AD_REQUEST_ERROR(110, "invalid response data"),

    /**
     * サーバーエラー
     */
    AD_SERVER_ERROR(111, "ad server error"),

    /**
     * 未対応ステータスコード
     */
    UNEXPECTED_HTTP_STATUS(112, "unexpected HTTP status"),

    /**
     * フォアグランドではない
     */
    NOT_IN_FOREGROUND(113, "Failed to load AD. The application was not detected as foreground mode."),

    /**
     * Adsデータが空
     */
    ADS_IS_NOT_FOUND(114, "Ads is not found"),

    /**
     * VASTリストが空
     */
    VAST_LIST_IS_EMPTY(118, ""),

    /**
     * VASTデータが空
     */
    VAST_DATA_IS_NULL(119, ""),

    /**
     * VASTデータ（文字列）が空
     */
    VAST_STRING_IS_EMPTY(120, ""),

    /**
     * DeviceInfoが空
     */
    DEVICE_INFO_IS_NULL(121, ""),

    /**
     * AuctionCarouselViewのwindowSize取得失敗
     */
    AUCTION_CAROUSEL_WINDOW_SIZE_IS_NULL(122, "failed to create AuctionCarouselView because window size is null");

    /**
     * エラーコードを取得
     *
     * @return int
     */
    fun getCode(): Int = code

    /**
     * エラーメッセージを取得
     *
     * @return String
     */
    fun getMessage(): String = message
}
