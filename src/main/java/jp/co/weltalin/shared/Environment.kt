package jp.co.weltalin.shared

/**
 * 動作環境
 */
enum class Environment {
    /** 検証 */
    DEVELOPMENT,

    /** ステージング */
    STAGING,

    /** 本番 */
    PRODUCTION,
}
