/*
 * Declares four plain enum constants with no fields or behavior.
 */
package jp.co.weltalin.android.yjtop.follow

enum class FollowRequestState {
    NOT_REQUEST, BEGIN, LOADING, END
}
