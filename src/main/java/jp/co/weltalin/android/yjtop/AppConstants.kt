package jp.co.weltalin.android.yjtop

/** The app's constants object; the brand panel's in-feed views name it where an ad debug view would go (none is attached). */
object AppConstants
