package jp.co.weltalin.android.yjtop.domain.scheme

/** The screen a link was tapped on, handed on with the link. */
enum class LaunchFrom {
    FOLLOW,
}
