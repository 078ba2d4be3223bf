/*
 * Defines the log payloads for the tool edit screen. ItemLogEvents builds ViewLog records and
 * BeaconEvents builds ClickLog records for the same eight slk values, all under sec "tooledit".
 * EventLogs builds "lt_custom" CustomEvent parameter maps for tool operations and for the result
 * of a change. Both inner holders are created once per module as fields, but their methods call
 * getSpaceId() and getPageParams() each time they run, so every record reflects the module's state
 * when it is logged. For example, resultLog(false, listOf("a", "b"), listOf("b")) gives result
 * "error", before "a,b" and after "b".
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.toollist

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/**
 * ツール編集画面 (tooledit) のログ定義
 */
class ToolSettingScreenModule : ScreenModule() {

    /**
     * Created once when the module is built; each method call then runs ViewLog.create again,
     * rather than reusing a stored record.
     */
    val itemLogEvents = ItemLogEvents()
    /**
     * An inner class, so every method reads getSpaceId() and getPageParams() from the enclosing module at
     * call time.
     */
    inner class ItemLogEvents {
        // All eight methods differ only in the slk string, and sec is always "tooledit". A new
        // link needs a matching method in BeaconEvents so that the two sets keep the same slk
        // values.
        fun login() = ViewLog.create(
            spaceId = getSpaceId(),
            pageParams = getPageParams(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "login"
                )
        )

        fun finish() = ViewLog.create(
            spaceId = getSpaceId(),
            pageParams = getPageParams(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "finish"
                )
        )

        // The method names are camelCase, but the slk values sent are snake_case literals such as
        // "mdl1_close", so renaming a method does not change what is logged.
        fun mdl1Close() = ViewLog.create(
            spaceId = getSpaceId(),
            pageParams = getPageParams(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "mdl1_close"
                )
        )

        fun mdl1Save() = ViewLog.create(
            spaceId = getSpaceId(),
            pageParams = getPageParams(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "mdl1_save"
                )
        )

        fun mdl2Cont() = ViewLog.create(
            spaceId = getSpaceId(),
            pageParams = getPageParams(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "mdl2_cont"
                )
        )

        fun mdl2Cancel() = ViewLog.create(
            spaceId = getSpaceId(),
            pageParams = getPageParams(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "mdl2_cancel"
                )
        )

        fun tabAdd() = ViewLog.create(
            spaceId = getSpaceId(),
            pageParams = getPageParams(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "tab_add"
                )
        )

        fun tabSort() = ViewLog.create(
            spaceId = getSpaceId(),
            pageParams = getPageParams(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "tab_sort"
                )
        )
    }

    /**
     * Beacons reuse the same dspElmId values as ItemLogEvents but pass no getPageParams().
     */
    val beaconEvents = BeaconEvents()
    /**
     * Each method declares ClickLog as its return type. The "tooledit" literal is repeated in all
     * sixteen LinkLog.create calls across both holders, so changing the section name means editing
     * every one of them.
     */
    inner class BeaconEvents {
        fun login(): ClickLog = ClickLog.create(
            spaceId = getSpaceId(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "login"
                )
        )

        fun finish(): ClickLog = ClickLog.create(
            spaceId = getSpaceId(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "finish"
                )
        )

        fun mdl1Close(): ClickLog = ClickLog.create(
            spaceId = getSpaceId(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "mdl1_close"
                )
        )

        fun mdl1Save(): ClickLog = ClickLog.create(
            spaceId = getSpaceId(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "mdl1_save"
                )
        )

        fun mdl2Cont(): ClickLog = ClickLog.create(
            spaceId = getSpaceId(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "mdl2_cont"
                )
        )

        fun mdl2Cancel(): ClickLog = ClickLog.create(
            spaceId = getSpaceId(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "mdl2_cancel"
                )
        )

        fun tabAdd(): ClickLog = ClickLog.create(
            spaceId = getSpaceId(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "tab_add"
                )
        )

        fun tabSort(): ClickLog = ClickLog.create(
            spaceId = getSpaceId(),
            link = LinkLog
                .create(
                    sec = "tooledit",
                    slk = "tab_sort"
                )
        )
    }

    /**
     * A plain object, so these custom events need no module instance and carry neither getSpaceId()
     * nor getPageParams().
     */
    object EventLogs {
        /**
         * The value property supplies the lowercase string sent as the "tab" parameter by
         * actionLog.
         */
        enum class Tab {
            ADD,
            SORT;

            /**
             * The getter is recomputed on every access. Its when is exhaustive over the constants,
             * so adding a constant without a branch fails to compile.
             */
            val value
                get() = when(this) {
                    ADD -> "add"
                    SORT -> "sort"
                }
        }

        /**
         * Supplies the "act" parameter. For example, actionLog(Action.DELETE, Tab.SORT) yields the
         * params act "delete" and tab "sort".
         */
        enum class Action {
            ADD,
            DELETE,
            SORT;

            /**
             * Like Tab.value, this is an exhaustive when, so each new constant must map to its own
             * string here.
             */
            val value
                get() = when(this) {
                    ADD -> "add"
                    DELETE -> "delete"
                    SORT -> "sort"
                }
        }
        /**
         * ツールの追加、解除、並べ替え操作のカスタムイベント
         *
         * @param action 操作の種類
         * @param tab 操作したタブ
         */
        fun actionLog(action: Action, tab: Tab): CustomEvent = CustomEvent.create(
            name = "lt_custom",
            params = mapOf(
                "act" to action.value,
                "tab" to tab.value
            )
        )

        /**
         * 変更結果と変更前後のサービスIDを送るカスタムイベント
         *
         * @param isDone 変更できた場合は true
         * @param beforeServiceIds 変更前のサービスID
         * @param afterServiceIds 変更後のサービスID
         */
        fun resultLog(
            isDone: Boolean,
            beforeServiceIds: List<String>,
            afterServiceIds: List<String>
        ): CustomEvent = CustomEvent.create(
            name = "lt_custom",
            params = mapOf(
                "result" to if (isDone) "done" else "error",
                "before" to beforeServiceIds.joinToString(","),
                "after" to afterServiceIds.joinToString(",")
            )
        )
    }

    /**
     * An empty companion object, which gives the class a Companion that extension members can be
     * declared on. It holds nothing itself.
     */
    companion object
}
