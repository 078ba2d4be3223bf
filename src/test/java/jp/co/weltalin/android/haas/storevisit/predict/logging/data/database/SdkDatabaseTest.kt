/*
 * Checks the BleTable created by MIGRATION_6_TO_7. An in-memory database gets the migration
 * applied by hand, and then one history row and two BLE rows pointing at it are inserted. Both
 * rows survive despite sharing a history id, because their addresses differ. Deleting the history
 * row removes them too.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkDatabaseTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun bleRowsOfAHistoryEntryKeepEachAddressAndGoWithTheEntry() {
        // allowMainThreadQueries lets the test issue SQL on its own thread without Room rejecting
        // it.
        val database = Room.inMemoryDatabaseBuilder(context, SdkDatabase::class.java).allowMainThreadQueries().build()
        val db = database.openHelper.writableDatabase
        // The migration's SQL runs directly on the freshly built database before any insert.
        MIGRATION_6_TO_7.migrate(db)
        db.execSQL("INSERT INTO history (history_id, uuid, create_time) VALUES (1, 'u', 100)")
        db.execSQL("INSERT INTO BleTable (historyId, name, address, rssi, adv, timestamp) VALUES (1, '', 'AA', -60, '', 100)")
        db.execSQL("INSERT INTO BleTable (historyId, name, address, rssi, adv, timestamp) VALUES (1, '', 'BB', -70, '', 100)")
        // use closes the cursor after reading the single COUNT value.
        fun count() = db.query("SELECT COUNT(*) FROM BleTable").use { it.moveToFirst(); it.getInt(0) }
        assertEquals(2, count())

        db.execSQL("DELETE FROM history WHERE history_id = 1")
        // Only the history row is deleted, yet the count falls from 2 to 0.
        assertEquals(0, count())
        database.close()
    }
}
