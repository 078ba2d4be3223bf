// Written by hand in the form of SQLDelight 1.5 generated code (the generator runs only under Gradle):
// the browser history database, table browser_history.
package jp.co.weltalin.android.yjtop.infrastructure.database

import com.squareup.sqldelight.ColumnAdapter
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import jp.co.weltalin.android.yjtop.domain.util.DateTime

/**
 * One row of browser_history, with its fields in column order; the timestamp is a DateTime here
 * and a Long in the table.
 */
data class Browser_history(
    val _id: Long,
    val title: String,
    val url: String,
    val timestamp: DateTime,
) {
    /**
     * Holds the column adapter the queries use to turn a DateTime into the INTEGER column and
     * back; DateTimeAdapter has this type.
     */
    class Adapter(val timestampAdapter: ColumnAdapter<DateTime, Long>)
}

interface BrowserHistoryQueries : Transacter {
    fun since(timestamp: DateTime): Query<Browser_history>
    fun byUrl(url: String, from: DateTime, to: DateTime): Query<Browser_history>
    fun count(): Query<Long>
    fun deleteAll()
    fun deleteExceeded(limit: Long, offset: Long)
    fun deleteOlder(timestamp: DateTime)
    fun insert(title: String, url: String, timestamp: DateTime)
    fun update(title: String, url: String, timestamp: DateTime, _id: Long)
}

interface BrowserHistoryDatabase : Transacter {
    val browserHistoryQueries: BrowserHistoryQueries

    companion object {
        val Schema: SqlDriver.Schema
            get() = BrowserHistoryDatabaseImpl.Schema

        /**
         * Creates no table; the table comes from Schema.create.
         */
        operator fun invoke(driver: SqlDriver, browser_historyAdapter: Browser_history.Adapter): BrowserHistoryDatabase =
            BrowserHistoryDatabaseImpl(driver, browser_historyAdapter)
    }
}

private class BrowserHistoryDatabaseImpl(
    driver: SqlDriver,
    val browser_historyAdapter: Browser_history.Adapter,
) : TransacterImpl(driver), BrowserHistoryDatabase {
    override val browserHistoryQueries = BrowserHistoryQueriesImpl(this, driver)

    object Schema : SqlDriver.Schema {
        override val version: Int
            get() = 1

        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row; the null identifier
        // means this statement is not cached.
        override fun create(driver: SqlDriver) {
            driver.execute(null, """
                |CREATE TABLE browser_history (
                |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
                |  title TEXT NOT NULL,
                |  url TEXT NOT NULL,
                |  timestamp INTEGER NOT NULL
                |)
                """.trimMargin(), 0)
        }

        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
        }
    }
}

private class BrowserHistoryQueriesImpl(
    private val database: BrowserHistoryDatabaseImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver), BrowserHistoryQueries {
    /**
     * Live queries register here while they have listeners; the copy-on-write list lets them
     * register or leave while a notice is being sent.
     */
    val since: MutableList<Query<*>> = copyOnWriteList()
    val byUrl: MutableList<Query<*>> = copyOnWriteList()
    val count: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Read through the database on each use, so it is always the adapter given to
     * BrowserHistoryDatabase.
     */
    private val timestampAdapter get() = database.browser_historyAdapter.timestampAdapter

    /**
     * Reads by position, matching SELECT * in table order (_id, title, url, timestamp); the !!
     * holds because every column is NOT NULL.
     */
    private fun row(cursor: SqlCursor) = Browser_history(
        cursor.getLong(0)!!, cursor.getString(1)!!, cursor.getString(2)!!, timestampAdapter.decode(cursor.getLong(3)!!)
    )

    /**
     * Notifies all three lists after any write, since one insert or delete can change what since,
     * byUrl and count return; inside a transaction SQLDelight holds the notice until commit.
     */
    private fun notifyAll(identifier: Int) = notifyQueries(identifier) {
        database.browserHistoryQueries.since + database.browserHistoryQueries.byUrl + database.browserHistoryQueries.count
    }

    override fun since(timestamp: DateTime): Query<Browser_history> = SinceQuery(timestamp, ::row)

    override fun byUrl(url: String, from: DateTime, to: DateTime): Query<Browser_history> = ByUrlQuery(url, from, to, ::row)

    /**
     * The numbers 101 to 108 each name one SQL text, letting the driver cache its prepared
     * statement; a write passes the same number on to notifyAll.
     */
    override fun count(): Query<Long> = Query(103, count, driver, "BrowserHistory.sq", "count",
        "SELECT count(*) FROM browser_history") { cursor -> cursor.getLong(0)!! }

    override fun deleteAll() {
        driver.execute(104, "DELETE FROM browser_history", 0)
        notifyAll(104)
    }

    /**
     * Ranks newest first and deletes the slice after the offset, e.g. limit 100 and offset 500 on
     * 650 rows keep the 500 newest, delete the next 100 and leave the oldest 50.
     */
    override fun deleteExceeded(limit: Long, offset: Long) {
        driver.execute(105, """
            |DELETE FROM browser_history WHERE _id IN (
            |  SELECT _id FROM browser_history ORDER BY timestamp DESC LIMIT ? OFFSET ?
            |)
            """.trimMargin(), 2) {
            bindLong(1, limit)
            bindLong(2, offset)
        }
        notifyAll(105)
    }

    override fun deleteOlder(timestamp: DateTime) {
        // Strictly older: a row stamped exactly at the cutoff stays, which fits since's >=.
        driver.execute(106, "DELETE FROM browser_history WHERE timestamp < ?", 1) {
            bindLong(1, timestampAdapter.encode(timestamp))
        }
        notifyAll(106)
    }

    override fun insert(title: String, url: String, timestamp: DateTime) {
        // _id is left out so that SQLite assigns it.
        driver.execute(107, "INSERT INTO browser_history (title, url, timestamp) VALUES (?, ?, ?)", 3) {
            bindString(1, title)
            bindString(2, url)
            bindLong(3, timestampAdapter.encode(timestamp))
        }
        notifyAll(107)
    }

    override fun update(title: String, url: String, timestamp: DateTime, _id: Long) {
        // Replaces title, url and timestamp of one row; an unknown _id changes nothing but still
        // notifies.
        driver.execute(108, "UPDATE browser_history SET title = ?, url = ?, timestamp = ? WHERE _id = ?", 4) {
            bindString(1, title)
            bindString(2, url)
            bindLong(3, timestampAdapter.encode(timestamp))
            bindLong(4, _id)
        }
        notifyAll(108)
    }

    private inner class SinceQuery<out T : Any>(
        val timestamp: DateTime,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(since, mapper) {
        /**
         * The timestamp is bound at each run, so a re-run after a notice uses the same cutoff and
         * sees the new rows.
         */
        override fun execute(): SqlCursor = driver.executeQuery(101,
            "SELECT * FROM browser_history WHERE timestamp >= ? ORDER BY timestamp DESC", 1) {
            bindLong(1, timestampAdapter.encode(timestamp))
        }

        override fun toString(): String = "BrowserHistory.sq:since"
    }

    private inner class ByUrlQuery<out T : Any>(
        val url: String,
        val from: DateTime,
        val to: DateTime,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(byUrl, mapper) {
        /**
         * from is inclusive and to exclusive: from 10:00 to 11:00 takes a visit at 10:00 but not
         * one at 11:00.
         */
        override fun execute(): SqlCursor = driver.executeQuery(102,
            "SELECT * FROM browser_history WHERE url = ? AND timestamp >= ? AND timestamp < ? ORDER BY timestamp DESC", 3) {
            bindString(1, url)
            bindLong(2, timestampAdapter.encode(from))
            bindLong(3, timestampAdapter.encode(to))
        }

        override fun toString(): String = "BrowserHistory.sq:byUrl"
    }
}
