package jp.co.weltalin.android.yjtop.domain.repository.preference2

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.model.FinanceCpLog

/** The finance content-provider logs not yet sent, kept in the "cp_log" preferences (a JSON list). */
class CpLogPreferenceRepository(private val preference: Preference) {

    fun add(log: FinanceCpLog) = preference.putString(KEY_LOGS, ObjectMapper().writeValueAsString(getAll() + log))

    fun getAll(): List<FinanceCpLog> = preference.getString(KEY_LOGS, null)?.let {
        runCatching { ObjectMapper().readValue(it, object : TypeReference<List<FinanceCpLog>>() {}) }.getOrNull()
    }.orEmpty()

    fun flush() = preference.remove(KEY_LOGS)

    companion object {
        const val NAME = "cp_log"
        private const val KEY_LOGS = "logs"
    }
}
