// Written by hand in the form of SQLDelight 1.5 generated code (the generator runs only under Gradle):
// the search history database, table search_history (one row per query, the time of its last search).
package jp.co.weltalin.android.yjtop.infrastructure.database

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * One row of search_history as read by latest(): the query text and its timestamp.
 */
data class Search_history(
    val query: String,
    val timestamp: Long,
)

/**
 * The statements on search_history; after each write, the queries made by latest() are notified so
 * their listeners can read again.
 */
interface SearchHistoryQueries : Transacter {
    fun latest(limit: Long): Query<Search_history>
    fun delete(query: String)
    fun deleteAll()
    fun deleteExceeded(limit: Long)
    fun upsert(query: String, timestamp: Long)
}

interface SearchHistoryDatabase : Transacter {
    val searchHistoryQueries: SearchHistoryQueries

    companion object {
        val Schema: SqlDriver.Schema
            get() = SearchHistoryDatabaseImpl.Schema

        /**
         * Lets callers write SearchHistoryDatabase(driver) to get the implementation below, which
         * passes that driver on to its queries.
         */
        operator fun invoke(driver: SqlDriver): SearchHistoryDatabase = SearchHistoryDatabaseImpl(driver)
    }
}

private class SearchHistoryDatabaseImpl(driver: SqlDriver) : TransacterImpl(driver), SearchHistoryDatabase {
    override val searchHistoryQueries = SearchHistoryQueriesImpl(this, driver)

    object Schema : SqlDriver.Schema {
        // The schema has one version, so migrate has no steps to run.
        override val version: Int
            get() = 1

        // query is the primary key, so the table holds at most one row per query text.
        override fun create(driver: SqlDriver) {
            driver.execute(null, """
                |CREATE TABLE search_history (
                |  query TEXT NOT NULL PRIMARY KEY,
                |  timestamp INTEGER NOT NULL
                |)
                """.trimMargin(), 0)
        }

        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
        }
    }
}

private class SearchHistoryQueriesImpl(
    private val database: SearchHistoryDatabaseImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver), SearchHistoryQueries {
    /**
     * Queries made by latest() register here while they have listeners; notifyAll hands this list
     * to notifyQueries after each write.
     */
    val latest: MutableList<Query<*>> = copyOnWriteList()

    private fun notifyAll(identifier: Int) = notifyQueries(identifier) { database.searchHistoryQueries.latest }

    /**
     * The row is read by column position, query then timestamp, in the order the table creates
     * them; both columns are NOT NULL, so the !! holds.
     */
    override fun latest(limit: Long): Query<Search_history> = LatestQuery(limit) { cursor ->
        Search_history(cursor.getString(0)!!, cursor.getLong(1)!!)
    }

    override fun delete(query: String) {
        driver.execute(302, "DELETE FROM search_history WHERE query = ?", 1) {
            bindString(1, query)
        }
        notifyAll(302)
    }

    override fun deleteAll() {
        driver.execute(303, "DELETE FROM search_history", 0)
        notifyAll(303)
    }

    /**
     * Keeps the limit newest rows by timestamp and deletes the rest: with 5 rows and a limit of 3,
     * the two oldest go; with a limit of 0 the subquery is empty, so NOT IN removes every row.
     */
    override fun deleteExceeded(limit: Long) {
        driver.execute(304, """
            |DELETE FROM search_history WHERE query NOT IN (
            |  SELECT query FROM search_history ORDER BY timestamp DESC LIMIT ?
            |)
            """.trimMargin(), 1) {
            bindLong(1, limit)
        }
        notifyAll(304)
    }

    override fun upsert(query: String, timestamp: Long) {
        // A query that is already stored is replaced, not duplicated: upsert("cat", 100) then
        // upsert("cat", 200) leaves one row with timestamp 200.
        driver.execute(305, "INSERT OR REPLACE INTO search_history (query, timestamp) VALUES (?, ?)", 2) {
            bindString(1, query)
            bindLong(2, timestamp)
        }
        notifyAll(305)
    }

    /**
     * Inner so that it can reach the driver and the latest list; each call of execute runs the
     * SELECT again with the same limit.
     */
    private inner class LatestQuery<out T : Any>(
        val limit: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(latest, mapper) {
        override fun execute(): SqlCursor = driver.executeQuery(301,
            "SELECT * FROM search_history ORDER BY timestamp DESC LIMIT ?", 1) {
            bindLong(1, limit)
        }

        override fun toString(): String = "SearchHistory.sq:latest"
    }
}
