/*
 * Defines logging for the home screen. Screen params come from HomeParams.create(), view logs from
 * HomeLogFactory, click beacons from HomeBeaconFactory and custom events from HomeEventFactory.
 * The inner factories read getSpaceId() and getPageParams() from the enclosing Screen on each
 * call; the event factory needs neither. A balloon's fields are first turned into a string map by
 * buildBalloonParams, and that map is then passed to the "ft_bln" promo or close log and beacon.
 * Each beacon repeats the link entry of the matching view log but sends no page params.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.home

import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen

class HomeScreen : Screen() {

    val logFactory = HomeLogFactory()

    val beaconFactory = HomeBeaconFactory()

    /**
     * HomeParams.create() is called on every request; no result is kept here.
     */
    override fun getParams(): Map<String, String> = HomeParams.create()

    /**
     * Only blue is listed, and buildBalloonParams writes "w" for any other colorType.
     */
    enum class Color(val colorType: Int, val value: String) {
        BLUE(1, "b")
    }

    /* `ft_bln`
     * Key                  Type    Value
     * text                 String  バルーンのテキスト
     * col                  String  テキストの色 「w」(デフォルト：白)や「b」(青)
     * aid                  String  ID
     * tab                  String  タブ名（言語としてはホーム・トレンド・フォロー・アシスト）{home,trend,follow,assist}
     * pid                  String  ポジションID
     * oid                  Number  オファーID
     * sid                  Number  シナリオID
     * agid                 Number  アグリゲートID
     *
     */
    companion object {
        /**
         * Static for Java callers. The four required keys are always present. The nullable IDs are
         * added only when non-null, with numbers written as decimal strings.
         */
        @JvmStatic
        fun buildBalloonParams(
            id: String,
            message: String,
            balloonPosition: Int,
            colorType: Int,
            positionId: String?,
            scenarioId: Int?,
            offerId: Int?,
            aggregateId: Int?
        ): Map<String, String> {

            // Maps the tab position number to a tab name through BalloonPosition. An unknown
            // number such as 0 or 5 gives an empty tab value, not an error.
            val balloonPositionString = when (balloonPosition) {
                BalloonPosition.HOME.position -> BalloonPosition.HOME.value
                BalloonPosition.TREND.position -> BalloonPosition.TREND.value
                BalloonPosition.FOLLOW.position -> BalloonPosition.FOLLOW.value
                BalloonPosition.ASSIST.position -> BalloonPosition.ASSIST.value
                else -> ""
            }

            // The map is mutable so the optional keys can be added below. For example, colorType 1
            // gives col=b and colorType 2 gives col=w.
            return mutableMapOf(
                "text" to message,
                "col" to run { if (colorType == Color.BLUE.colorType) Color.BLUE.value else "w" },
                "aid" to id,
                "tab" to balloonPositionString
            ).apply {
                // Example: positionId "p1", offerId 7, scenarioId null and aggregateId 3 add
                // pid=p1, oid=7 and agid=3, and no sid key.
                positionId?.let { this["pid"] = it }
                offerId?.let { this["oid"] = "$it" }
                scenarioId?.let { this["sid"] = "$it" }
                aggregateId?.let { this["agid"] = "$it" }
            }
        }
    }

    /**
     * buildBalloonParams matches on the position numbers 1 to 4. The value is the name written
     * under the tab key.
     */
    enum class BalloonPosition(val position: Int, val value: String) {
        HOME(1, "home"),
        TREND(2, "trend"),
        FOLLOW(3, "follow"),
        ASSIST(4, "assist"),
    }

    /**
     * Unlike the inner factories, these events need no getSpaceId() or screen params, so a plain
     * object is enough.
     */
    object HomeEventFactory {
        fun assistEvent(hasAssistEvents: Boolean) = CustomEvent.create(
            "as_evt",
            mapOf("event" to if (hasAssistEvents) "yes" else "no")
        )

        /**
         * The caller's string is stored unchanged under fr.
         */
        @JvmStatic
        fun loginEvent(from: String) = CustomEvent.create("login", mapOf("fr" to from))

        @JvmStatic
        fun homeRefreshEvent() = CustomEvent.create("home", mapOf("refresh" to "pull"))

        /* `st_time`
         * Key                        Type        Description
         * tab                        String      st_<タブのslk>
         * start                      Number      開始時刻
         * end                        Number      終了時刻
         *
         */
        @JvmStatic
        fun streamTimeEvent(tabSlk: String, startTime: Long, endTime: Long) = CustomEvent.create(
            "st_time",
            mapOf(
                "tab" to String.format("st_%s", tabSlk),
                "start" to startTime.toString(),
                "end" to endTime.toString()
            )
        )

        /* `st_flick`
         * 左右フリック
         *
         * Key                      Type    Value Type
         * drt                      String  "left", "right"
         * module                   String  "stream"
         * origin                   String  st_<フリック前のタブslk>
         * dst                      String  st_<移動先タブslk>
         *
         */
        @JvmStatic
        fun streamFlickEvent(isLeft: Boolean, lastTabSlk: String?, currentTabSlk: String?) = CustomEvent.create(
            "st_flick",
            mutableMapOf(
                "drt" to if (isLeft) "left" else "right",
                "module" to "stream"
            ).apply {
                // origin and dst are each left out when their slk is null. A left flick with only
                // a current tab "news" logs drt=left, module=stream and dst=st_news.
                lastTabSlk?.let { this["origin"] = String.format("st_%s", lastTabSlk) }
                currentTabSlk?.let { this["dst"] = String.format("st_%s", it) }
            }
        )

        /* `tab_schema_error`
         * tab schema error
         *
         * Key                        Type        Description
         * tab                        String      カテゴリ
         * action                     String      "toast"
         *
         */
        @JvmStatic
        fun tabSchemaErrorEvent(category: String) = CustomEvent.create(
            "tab_schema_error",
            mapOf(
                "tab" to category,
                "action" to "toast"
            )
        )
    }

    /**
     * Each call builds a new ViewLog from the screen's current space ID and page params.
     */
    inner class HomeLogFactory {
        fun promoLog(params: Map<String, String>) =
            ViewLog.create(
                getSpaceId(),
                getPageParams(),
                LinkLog.create("ft_bln", "promo", null, params)
            )

        fun closeLog(params: Map<String, String>) =
            ViewLog.create(
                getSpaceId(),
                getPageParams(),
                LinkLog.create("ft_bln", "close", null, params)
            )

        /**
         * Bundles four links in one view log: both search focus positions, the window list and the
         * camera. HomeBeaconFactory has a separate beacon for each of them.
         */
        fun searchFocusLog() = ViewLog.create(getSpaceId(), getPageParams())
            .add(LinkLog.create("search", "focusstatic", "1"))
            .add(LinkLog.create("search", "focusstatic", "2"))
            .add(LinkLog.create("header", "win_lst"))
            .add(LinkLog.create("search", "camera"))

        fun customTabsLog() = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("tabs", "custom")
        )

        /**
         * The slk is passed unchanged as the second LinkLog argument, and tabBeacon builds the
         * same link for the click.
         */
        fun tabLog(slk: String) = ViewLog.create(
            getSpaceId(),
            getPageParams(),
            LinkLog.create("tabs", slk)
        )
    }

    /**
     * These beacons reuse the same link entries as HomeLogFactory but send no screen getPageParams().
     */
    inner class HomeBeaconFactory {
        /**
         * The params map is sent as given and is not merged with page params.
         */
        fun promoBeacon(params: Map<String, String>) =
            ClickLog.create(getSpaceId(), LinkLog.create("ft_bln", "promo", null, params))

        fun closeBeacon(params: Map<String, String>) =
            ClickLog.create(getSpaceId(), LinkLog.create("ft_bln", "close", null, params))

        fun cameraSearchBeacon() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("search", "camera")
        )

        fun firstSearchFocusBeacon() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("search", "focusstatic", "1")
        )

        fun secondSearchFocusBeacon() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("search", "focusstatic", "2")
        )

        fun windowListBeacon() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("header", "win_lst")
        )

        fun customTabsBeacon() = ClickLog.create(
            getSpaceId(),
            LinkLog.create("tabs", "custom")
        )

        fun tabBeacon(slk: String) = ClickLog.create(
            getSpaceId(),
            LinkLog.create("tabs", slk)
        )
    }
}
