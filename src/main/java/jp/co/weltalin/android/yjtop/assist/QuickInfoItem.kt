/*
 * Each panel kind pairs a sealed State, one case of which is a fieldless Empty, with the Action
 * its tap runs. Train differs: it holds two Slots, each with its own action, except NotSetting,
 * which carries only texts and images. Point keeps one action for the whole panel and an optional
 * one for its link text. Because the types are sealed, a `when` over them with no else branch must
 * name every case, so adding a case breaks each such `when`.
 */
package jp.co.weltalin.android.yjtop.assist

/** One panel of the quick info section, made by ObserveQuickInfoUseCase from the served quick info. */
sealed class QuickInfoItem {

    /** What a tap on a panel (or its link text) does. */
    sealed class Action {
        data object None : Action()
        data class Link(val url: String) : Action()
        data class StockLink(val financeUrl: String) : Action()
        /**
         * Carries both an app scheme and a web URL, unlike Link, which has only the URL.
         */
        data class AppLink(val appScheme: String, val linkUrl: String) : Action()
    }

    data class Weather(val state: State, val action: Action) : QuickInfoItem() {
        sealed class State {
            data object Empty : State()
            /**
             * Every value is a String here, so the panel draws it as it is and does no number
             * formatting.
             */
            data class Data(val temperatureNow: String, val hours: List<Hour>) : State() {
                data class Hour(val isPast: Boolean, val hour: String, val probPrecip: String, val temperature: String, val iconUrl: String)
            }
        }
    }

    data class Horoscope(val state: State, val action: Action) : QuickInfoItem() {
        sealed class State {
            data object Empty : State()
            data class Data(
                val score: String, val rank: String, val name: String, val comment: String,
                val isMaster: Boolean, val isContrast: Boolean, val imageResId: Int,
            ) : State()
        }
    }

    data class Stock(val state: State, val action: Action) : QuickInfoItem() {
        sealed class State {
            data object Empty : State()
            /**
             * The panel always holds exactly two prices, as first and second.
             */
            data class Prices(val updatedTime: String, val first: Price, val second: Price) : State() {
                data class Price(val name: String, val price: String, val change: String, val changeColor: Int)
            }
        }
    }

    data class Laundry(val state: State, val action: Action) : QuickInfoItem() {
        sealed class State {
            data object Empty : State()
            data class Data(val title: String, val imageUrl: String, val index: Int, val advice: String) : State()
        }
    }

    data class Point(val state: State, val panelAction: Action, val textAction: Action?) : QuickInfoItem() {
        sealed class State {
            data object Empty : State()
            /**
             * Balance, points and expiry are display strings; the Boolean flags beside them are
             * kept apart from the text.
             */
            data class Default(
                val balance: String, val isMoreThanMillion: Boolean, val point: String, val isMaxPrice: Boolean,
                val futureExpire: String, val isMaxFuture: Boolean, val expireTime: String,
            ) : State()
            /**
             * Carries only a message, with no figures.
             */
            data class NotDisplay(val message: String) : State()
            data class Promotion(val title: String, val content: String, val imageUrl: String, val darkModeImageUrl: String, val message: String) : State()
        }
    }

    data class Train(val first: Slot, val second: Slot) : QuickInfoItem() {
        sealed class Slot {
            data class Failure(val action: Action) : Slot()
            /**
             * departureTime is the only Long in the slot; every other field is a ready string.
             */
            data class Data(val station: String, val line: String, val color: Int, val timeTables: List<TimeTable>, val action: Action) : Slot() {
                data class TimeTable(val direction: String, val departureTime: Long, val type: String, val homeNumber: String)
            }
            /**
             * Has no action field, unlike Failure and Data.
             */
            data class NotSetting(val mainText: String, val subText: String, val imageUrl: String, val darkModeImageUrl: String, val linkText: String) : Slot()
        }
    }
}
