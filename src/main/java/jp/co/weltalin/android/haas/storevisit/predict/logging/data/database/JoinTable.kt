package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

/**
 * Table and column names of the store-visit logging tables that the entities and DAOs name through
 * constants (the names the DAO implementations and the BLE migration use).
 */
internal object JoinTable {
    object Ble {
        const val tableName = "BleTable"
        const val HISTORY_ID = "historyId"
        const val NAME = "name"
        const val ADDRESS = "address"
        const val RSSI = "rssi"
        const val ADV = "adv"
        const val TIMESTAMP = "timestamp"
    }

    object ActRecognition {
        const val tableName = "ActRecognitionTable"
        const val ID = "actRecognitionId"
        const val TYPE = "activityType"
        const val TRANSITION = "transitionType"
        const val TIMESTAMP = "timestamp"
    }
}
