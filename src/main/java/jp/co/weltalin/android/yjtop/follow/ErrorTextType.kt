/*
 * Maps each follow-list error case, offline or not found, to its string resource.
 */
package jp.co.weltalin.android.yjtop.follow

import androidx.annotation.StringRes
import jp.co.weltalin.android.yjtop.R

enum class ErrorTextType(
    @StringRes
    val stringRes: Int
) {
    OFFLINE(R.string.friend_list_toast_error_offline),
    NOT_FOUND(R.string.friend_list_toast_error_not_found)
}
