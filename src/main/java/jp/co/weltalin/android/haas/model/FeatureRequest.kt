package jp.co.weltalin.android.haas.model

/**
 * 機能実行要求を定義したデータクラス
 *
 * @property[background] バックグラウンドで実行するかを表すフラグ
 * @property[foreground] フォアグラウンドで実行する場合の時間(ミリ秒)
 *
 * (1) バックグラウンドのみ実行する場合以下のようにユーザー要求を表します。
 * { background = true, foreground = 0 }
 *
 * (2) フォアグランドのみ実行する場合以下のようにユーザー要求を表します。
 * { background = false, foreground = 1000 }
 *
 */
internal data class FeatureRequest(
    val background: Boolean,
    val foreground: Int
)
