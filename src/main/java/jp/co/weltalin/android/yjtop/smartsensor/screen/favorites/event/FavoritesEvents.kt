package jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** The events of saving the local bookmarks to the account (names ours). */
object FavoritesEvents {

    /** Saving ran in the migration [phase]; [from] names where it was asked for. */
    @JvmStatic
    fun migrationPhase(phase: Int, from: String?) =
        CustomEvent.create("fav_migration", mapOf("phase" to phase.toString(), "fr" to from))
}
