package jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** The events of saving the local bookmarks to the account (names ours). */
object FavoritesEvents {

    /** Saving ran in the migration [phase]; [from] names where it was asked for. */
    @JvmStatic
    fun migrationPhase(phase: Int, from: String?) =
        CustomEvent.create("fav_migration", mapOf("phase" to phase.toString(), "fr" to from))

    /** The user agreed to save the device's bookmarks to the account (the migration dialog's yes). */
    @JvmStatic
    fun migrationYesClicked(phase: Int, from: String?) =
        CustomEvent.create("fav_migration_yes", mapOf("phase" to phase.toString(), "fr" to from))

    @JvmStatic
    fun migrationCancelClicked(phase: Int, from: String?) =
        CustomEvent.create("fav_migration_cancel", mapOf("phase" to phase.toString(), "fr" to from))
}
