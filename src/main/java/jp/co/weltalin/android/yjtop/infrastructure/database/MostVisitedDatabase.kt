// Written by hand in the form of SQLDelight 1.5 generated code (the generator runs only under Gradle):
// the most visited pages database, table most_visited (a page's visit count decays over time).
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
 * One row of most_visited; count is a Double because updateAllCount scales it by a fraction, e.g.
 * 1.0 becomes 0.9 with coefficient 0.9.
 */
data class Most_visited(
    val _id: Long,
    val title: String,
    val url: String,
    val timestamp: DateTime,
    val count: Double,
) {
    class Adapter(val timestampAdapter: ColumnAdapter<DateTime, Long>)
}

interface MostVisitedQueries : Transacter {
    fun top(count: Double, limit: Long): Query<Most_visited>
    fun byUrl(url: String): Query<Most_visited>
    fun count(): Query<Long>
    fun deleteAll()
    fun deleteExceeded(limit: Long, offset: Long)
    fun deleteById(_id: Long)
    fun deleteOlder(timestamp: DateTime)
    fun insert(title: String, url: String, timestamp: DateTime)
    fun update(timestamp: DateTime, count: Double, _id: Long)
    fun updateAllCount(coefficient: Double)
}

interface MostVisitedDatabase : Transacter {
    val mostVisitedQueries: MostVisitedQueries

    companion object {
        val Schema: SqlDriver.Schema
            get() = MostVisitedDatabaseImpl.Schema

        operator fun invoke(driver: SqlDriver, most_visitedAdapter: Most_visited.Adapter): MostVisitedDatabase =
            MostVisitedDatabaseImpl(driver, most_visitedAdapter)
    }
}

private class MostVisitedDatabaseImpl(
    driver: SqlDriver,
    val most_visitedAdapter: Most_visited.Adapter,
) : TransacterImpl(driver), MostVisitedDatabase {
    override val mostVisitedQueries = MostVisitedQueriesImpl(this, driver)

    object Schema : SqlDriver.Schema {
        override val version: Int
            get() = 1

        override fun create(driver: SqlDriver) {
            // count defaults to 1, and insert relies on that by not naming it, so a new page
            // starts at 1.0; url has no unique constraint.
            driver.execute(null, """
                |CREATE TABLE most_visited (
                |  _id INTEGER PRIMARY KEY AUTOINCREMENT,
                |  title TEXT NOT NULL,
                |  url TEXT NOT NULL,
                |  timestamp INTEGER NOT NULL,
                |  count REAL NOT NULL DEFAULT 1
                |)
                """.trimMargin(), 0)
        }

        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
        }
    }
}

private class MostVisitedQueriesImpl(
    private val database: MostVisitedDatabaseImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver), MostVisitedQueries {
    /**
     * Live queries of top, byUrl and count register here; notifyAll tells each one to run again
     * after a write.
     */
    val top: MutableList<Query<*>> = copyOnWriteList()
    val byUrl: MutableList<Query<*>> = copyOnWriteList()
    val count: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Read through the database each time, so it is always the adapter passed to
     * MostVisitedDatabase.
     */
    private val timestampAdapter get() = database.most_visitedAdapter.timestampAdapter

    /**
     * Positions follow SELECT * in table order, with count read as a double at index 4; NOT NULL
     * on every column keeps the !! from failing.
     */
    private fun row(cursor: SqlCursor) = Most_visited(
        cursor.getLong(0)!!, cursor.getString(1)!!, cursor.getString(2)!!,
        timestampAdapter.decode(cursor.getLong(3)!!), cursor.getDouble(4)!!
    )

    /**
     * Every write notifies all three lists, since a decay or a delete can change the ranking, a
     * url's rows and the total alike.
     */
    private fun notifyAll(identifier: Int) = notifyQueries(identifier) {
        database.mostVisitedQueries.top + database.mostVisitedQueries.byUrl + database.mostVisitedQueries.count
    }

    /**
     * For example top(0.5, 10) returns at most 10 rows whose count is at least 0.5, highest count
     * first and the newer of two equal counts first.
     */
    override fun top(count: Double, limit: Long): Query<Most_visited> = TopQuery(count, limit, ::row)

    /**
     * Exact match with no order; since url is not unique, more than one row may come back.
     */
    override fun byUrl(url: String): Query<Most_visited> = ByUrlQuery(url, ::row)

    override fun count(): Query<Long> = Query(203, count, driver, "MostVisited.sq", "count",
        "SELECT count(*) FROM most_visited") { cursor -> cursor.getLong(0)!! }

    override fun deleteAll() {
        driver.execute(204, "DELETE FROM most_visited", 0)
        notifyAll(204)
    }

    /**
     * Ranks as top does, by count and then timestamp, and deletes the slice after the offset:
     * offset 20 with limit 5 removes the rows ranked 21st to 25th.
     */
    override fun deleteExceeded(limit: Long, offset: Long) {
        driver.execute(205, """
            |DELETE FROM most_visited WHERE _id IN (
            |  SELECT _id FROM most_visited ORDER BY count DESC, timestamp DESC LIMIT ? OFFSET ?
            |)
            """.trimMargin(), 2) {
            bindLong(1, limit)
            bindLong(2, offset)
        }
        notifyAll(205)
    }

    override fun deleteById(_id: Long) {
        // Removes one row by _id; an unknown _id deletes nothing but still notifies.
        driver.execute(206, "DELETE FROM most_visited WHERE _id = ?", 1) {
            bindLong(1, _id)
        }
        notifyAll(206)
    }

    override fun deleteOlder(timestamp: DateTime) {
        // Strictly older than the cutoff; a row stamped exactly at it stays.
        driver.execute(207, "DELETE FROM most_visited WHERE timestamp < ?", 1) {
            bindLong(1, timestampAdapter.encode(timestamp))
        }
        notifyAll(207)
    }

    override fun insert(title: String, url: String, timestamp: DateTime) {
        // Neither _id nor count is given, so SQLite assigns the id and the column default sets
        // count to 1.
        driver.execute(208, "INSERT INTO most_visited (title, url, timestamp) VALUES (?, ?, ?)", 3) {
            bindString(1, title)
            bindString(2, url)
            bindLong(3, timestampAdapter.encode(timestamp))
        }
        notifyAll(208)
    }

    override fun update(timestamp: DateTime, count: Double, _id: Long) {
        // Sets timestamp and count together and leaves title and url; count becomes the given
        // value rather than being added to the old one.
        driver.execute(209, "UPDATE most_visited SET timestamp = ?, count = ? WHERE _id = ?", 3) {
            bindLong(1, timestampAdapter.encode(timestamp))
            bindDouble(2, count)
            bindLong(3, _id)
        }
        notifyAll(209)
    }

    override fun updateAllCount(coefficient: Double) {
        // Scales every row at once: with coefficient 0.5, counts 4.0, 1.0 and 0.3 become 2.0, 0.5
        // and 0.15, so a later top(0.5, n) still finds the first two but no longer the third.
        driver.execute(210, "UPDATE most_visited SET count = count * ?", 1) {
            bindDouble(1, coefficient)
        }
        notifyAll(210)
    }

    private inner class TopQuery<out T : Any>(
        val count: Double,
        val limit: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(top, mapper) {
        /**
         * The threshold and limit are bound at each run, so a re-run after a notice applies them
         * to the new counts.
         */
        override fun execute(): SqlCursor = driver.executeQuery(201,
            "SELECT * FROM most_visited WHERE count >= ? ORDER BY count DESC, timestamp DESC LIMIT ?", 2) {
            bindDouble(1, count)
            bindLong(2, limit)
        }

        override fun toString(): String = "MostVisited.sq:top"
    }

    private inner class ByUrlQuery<out T : Any>(
        val url: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(byUrl, mapper) {
        /**
         * The url is bound at execute time, so each re-run looks up the same page.
         */
        override fun execute(): SqlCursor = driver.executeQuery(202,
            "SELECT * FROM most_visited WHERE url = ?", 1) {
            bindString(1, url)
        }

        override fun toString(): String = "MostVisited.sq:byUrl"
    }
}
