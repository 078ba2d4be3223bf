/*
 * Holds update-version data as serializable value types: the app's OS version bounds and latest
 * app version, plus a list of dialog entries. Each dialog entry carries its target versions, text,
 * display dates and buttons. Callers build instances through the static create factories or
 * DialogInfo.empty, and read fields through the accessor methods. DialogInfo picks its positive,
 * negative and neutral buttons from buttonList. When no button matches, it returns an unknown-type
 * button with blank strings, so these getters never return null.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class UpdateVersionInfo(
    val minOSVersion: String,
    val maxOSVersion: String,
    val latestAppVersion: String,
    val dialogInfoList: List<DialogInfo>
) : Serializable {

    fun dialogInfoList() = dialogInfoList

    fun latestAppVersion() = latestAppVersion

    fun maxOSVersion() = maxOSVersion

    fun minOSVersion() = minOSVersion

    data class DialogInfo(
        val type: Type,
        val targetAppVersion: String,
        val targetAppNGVersion: String,
        val title: String,
        val message: String,
        val startDate: String,
        val endDate: String,
        val buttonList: List<DialogButton>,
        val latestAppVersion: String
    ) : Serializable {

        enum class Type {
            force,
            preannounce,
            notice,
            unknown,
        }

        fun buttonList() = buttonList

        fun endDate() = endDate

        fun latestAppVersion(): String = latestAppVersion

        fun message() = message

        fun startDate() = startDate

        fun targetAppNGVersion() = targetAppNGVersion

        fun targetAppVersion() = targetAppVersion

        fun title() = title

        fun type() = type

        // Buttons are picked by their order when every button has one, otherwise by position.
        private fun hasAllButtonOrder() = buttonList.none { it.order.isEmpty() }

        /**
         * Example: with orders "2","1", the second button is returned; if any order is blank, the
         * button at index 0 is used instead. With no match or an empty list, the blank unknown
         * button is returned.
         */
        fun getPositiveButton(): DialogButton {
            // An empty buttonList also takes this branch, since none is true when there are no
            // elements; the lookup then finds nothing and falls back.
            return if (hasAllButtonOrder()) {
                buttonList.firstOrNull { it.order == "1" }
            } else {
                buttonList.getOrNull(0)
            } ?: DialogButton.create(DialogButton.Type.unknown, "", "", "")
        }

        /**
         * Uses the same rule as the positive button, with order "2" or index 1; a one-button list
         * gets the blank unknown button here.
         */
        fun getNegativeButton(): DialogButton {
            return if (hasAllButtonOrder()) {
                buttonList.firstOrNull { it.order == "2" }
            } else {
                buttonList.getOrNull(1)
            } ?: DialogButton.create(DialogButton.Type.unknown, "", "", "")
        }

        /**
         * Uses order "3" or index 2, so a two-button list, or a fully ordered list with no "3",
         * gets the blank unknown button.
         */
        fun getNeutralButton(): DialogButton {
            return if (hasAllButtonOrder()) {
                buttonList.firstOrNull { it.order == "3" }
            } else {
                buttonList.getOrNull(2)
            } ?: DialogButton.create(DialogButton.Type.unknown, "", "", "")
        }

        companion object {
            private val serialVersionUID = -50151319843545L

            @JvmStatic
            fun create(
                type: Type,
                targetAppVersion: String,
                targetAppNGVersion: String,
                title: String,
                message: String,
                startDate: String,
                endDate: String,
                buttonList: List<DialogButton>,
                latestAppVersion: String
            ): DialogInfo {
                return DialogInfo(
                    type,
                    targetAppVersion,
                    targetAppNGVersion,
                    title,
                    message,
                    startDate,
                    endDate,
                    buttonList,
                    latestAppVersion
                )
            }

            @JvmStatic
            fun empty(): DialogInfo {
                // Gives a placeholder with the unknown type, blank strings and no buttons, so all
                // three button getters return the blank unknown button.
                return DialogInfo(Type.unknown, "", "", "", "", "", "", emptyList(), "")
            }
        }
    }

    data class DialogButton(
        val type: Type,
        val title: String,
        val action: String,
        val order: String
    ) : Serializable {

        enum class Type {
            ok,
            neutral,
            cancel,
            unknown
        }

        fun action() = action

        fun order() = order

        fun title() = title

        fun type() = type

        companion object {
            private val serialVersionUID = -90000007L

            @JvmStatic
            fun create(type: Type, title: String, action: String, order: String): DialogButton {
                return DialogButton(
                    type = type, title = title, action = action, order = order
                )
            }
        }
    }

    companion object {
        private val serialVersionUID = -90000127L

        @JvmStatic
        fun create(
            minOSVersion: String,
            maxOSVersion: String,
            latestAppVersion: String,
            dialogInfoList: List<DialogInfo>
        ): UpdateVersionInfo {
            // Stores dialogInfoList as given; nothing here sorts or filters it.
            return UpdateVersionInfo(minOSVersion, maxOSVersion, latestAppVersion, dialogInfoList)
        }
    }
}
