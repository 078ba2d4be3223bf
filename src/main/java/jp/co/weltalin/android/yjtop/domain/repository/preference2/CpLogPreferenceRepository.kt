/*
 * Keeps two separate JSON strings: a list of finance logs that grows one log at a time, and a map
 * of news page views by article id. Each read parses with a new Jackson ObjectMapper, and data
 * that cannot be parsed reads as empty.
 */
package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.model.CpLogData
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.model.FinanceCpLog

/** The finance content-provider logs not yet sent, kept in the "cp_log" preferences (a JSON list). */
class CpLogPreferenceRepository(private val preference: Preference) {

    /**
     * Reads, appends and rewrites the whole list, so stored data that cannot be parsed is
     * overwritten by just this log.
     */
    fun add(log: FinanceCpLog) = preference.putString(KEY_LOGS, ObjectMapper().writeValueAsString(getAll() + log))

    fun getAll(): List<FinanceCpLog> = preference.getString(KEY_LOGS, null)?.let {
        runCatching { ObjectMapper().readValue(it, object : TypeReference<List<FinanceCpLog>>() {}) }.getOrNull()
    }.orEmpty()

    fun flush() = preference.remove(KEY_LOGS)

    /** The page views of news articles not yet sent, by article id. */
    fun getCpLogs(): MutableMap<String, CpLogData> = preference.getString(KEY_NEWS_LOGS, null)?.let {
        // The LinkedHashMap keeps the articles in their stored order; nothing stored, or data that
        // cannot be parsed, gives a new empty map.
        runCatching { ObjectMapper().readValue(it, object : TypeReference<LinkedHashMap<String, CpLogData>>() {}) }.getOrNull()
    } ?: linkedMapOf()

    fun saveCpLogs(logs: Map<String, CpLogData>) = preference.putString(KEY_NEWS_LOGS, ObjectMapper().writeValueAsString(logs))

    fun clearCpLogs() = preference.remove(KEY_NEWS_LOGS)

    companion object {
        const val NAME = "cp_log"
        private const val KEY_LOGS = "logs"
        private const val KEY_NEWS_LOGS = "news_logs"
    }
}
