/*
 * Turns the integer activityType stored on a row into a readable name by matching it against the
 * value of each ActivityType entry.
 */
@file:JvmName("ActRecognitionDaoKt")

package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

/**
 * type を文字列に変換します。
 *
 * @return 文字列に変換したtypeの文字列
 */
fun ActRecognitionTable.activityTypeName(): String {
    // Matching uses the stored number rather than the ordinal; a number that matches no entry, say
    // 42, falls to else and yields "UNKNOWN", the same text the UNKNOWN entry gives.
    return when (this.activityType) {
        ActRecognitionTable.ActivityType.IN_VEHICLE.value -> {
            "IN_VEHICLE"
        }
        ActRecognitionTable.ActivityType.ON_BICYCLE.value -> {
            "ON_BICYCLE"
        }
        ActRecognitionTable.ActivityType.ON_FOOT.value -> {
            "ON_FOOT"
        }
        ActRecognitionTable.ActivityType.STILL.value -> {
            "STILL"
        }
        ActRecognitionTable.ActivityType.TILTING.value -> {
            "TILTING"
        }
        ActRecognitionTable.ActivityType.WALKING.value -> {
            "WALKING"
        }
        ActRecognitionTable.ActivityType.RUNNING.value -> {
            "RUNNING"
        }
        ActRecognitionTable.ActivityType.UNKNOWN.value -> {
            "UNKNOWN"
        }
        else -> "UNKNOWN"
    }
}
