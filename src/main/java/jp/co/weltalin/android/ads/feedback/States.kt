package jp.co.weltalin.android.ads.feedback

/** The user's login state as the feedback server answered it (NONE: not asked yet). */
enum class LoginState { NONE, LOGIN, NON_LOGIN, ERROR }

/** What the user chose on the block page, or ERROR when blocking failed. */
enum class BlockState { NONE, CANCEL, SETTING, OPINION, HIDDEN, ERROR }

/** What the user chose on the survey page, or ERROR when sending the answer failed. */
enum class EnqueteState { NONE, CANCEL, SETTING, ANSWER, ERROR }

/** Window size classes by width or height in dp. */
enum class WindowSizeClass { COMPACT, MEDIUM, EXPANDED }
