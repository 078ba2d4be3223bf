package jp.co.weltalin.android.yjtop

/** The app's environment as the all tab's rows load it (the build's settings are in [BuildConfig]). */
object AppEnvironment
