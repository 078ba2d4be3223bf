/*
 * Holds the places a follow bottom sheet can be launched from, each with a fixed lowercase string.
 */
package jp.co.weltalin.android.yjtop.servicelogger.screen.follow

class FollowBottomSheetEvent {

    enum class LaunchFrom(val value: String) {
        FOLLOW("follow"),
        OTHER("other"),
    }
}
