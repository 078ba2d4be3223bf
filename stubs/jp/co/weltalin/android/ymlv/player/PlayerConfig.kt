// Stand-in for the maker's video player library ymlv (its player engine is not rebuilt): the settings a
// player is made with.
package jp.co.weltalin.android.ymlv.player

/** Whether the player starts by itself once prepared. */
class PlayerConfig(val autoPlay: Boolean)
