package jp.co.weltalin.android.haas.storevisit.predict.common.data.database

import androidx.room.migration.AutoMigrationSpec

/** Spec of the 2→3 step (no extra callback work). */
internal class AutoMigration_2_3 : AutoMigrationSpec

/** Spec of the 5→6 step (no extra callback work). */
internal class AutoMigration_5_6 : AutoMigrationSpec
