package jp.co.weltalin.android.ymlv.player

/** Whether the player starts by itself once prepared. */
class PlayerConfig(val autoPlay: Boolean)
