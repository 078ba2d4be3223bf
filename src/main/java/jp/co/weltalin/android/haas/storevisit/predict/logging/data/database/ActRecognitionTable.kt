package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = JoinTable.ActRecognition.tableName)
data class ActRecognitionTable(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = JoinTable.ActRecognition.ID)
    var actRecognitionId: Long = 0,

    @ColumnInfo(name = JoinTable.ActRecognition.TYPE)
    var activityType: Int,

    @ColumnInfo(name = JoinTable.ActRecognition.TRANSITION)
    var transitionType: Int,

    @ColumnInfo(name = JoinTable.ActRecognition.TIMESTAMP)
    var timestamp: Long
) {
    /**
     * These numbers are what the activityType column holds and what activityTypeName() matches on, so
     * changing one misreads rows already saved. Declaration order is irrelevant.
     */
    enum class ActivityType(val value: Int) {
        WALKING(0x00000007),
        RUNNING(0x00000008),
        ON_BICYCLE(0x00000001),
        IN_VEHICLE(0x00000000),
        ON_FOOT(0x00000002),
        TILTING(0x00000005),
        STILL(0x00000003),
        UNKNOWN(0x00000004),
    }

    /**
     * Stored as-is in transitionType: 0 for enter, 1 for exit.
     */
    enum class TransitionType(val value: Int) {
        ENTER(0x00000000),
        EXIT(0x00000001),
    }
}
