/*
 * The outer class has no members of its own, and From is reached as SettingConsts.From. Its
 * constants carry no values, so only their name and ordinal tell them apart.
 */
package jp.co.weltalin.android.yjtop.setting

class SettingConsts {

    enum class From {
        /**
         * 不正な値
         */
        UNKNOWN,

        /**
         * 設定 からの遷移
         */
        SETTING,

        /**
         * パシフィックからの遷移
         */
        PACIFIC,

        /**
         * プロモーション部からの遷移
         */
        PROMOTION,

        /**
         * ブラウザからの遷移
         */
        BROWSER,

        /**
         * アシストからの遷移
         */
        ASSIST,

        /**
         * LifeTool から遷移
         */
        LIFETOOL
    }
}
