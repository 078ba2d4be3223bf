/*
 * Reads and writes the single analysis switch through the shared Preference wrapper; it reads
 * false until analysisEnabled has stored a value, and each write is applied at once.
 */
package jp.co.weltalin.android.yjtop.domain.repository.preference2

/** Whether errors are reported for analysis ("investigation" preferences). */
class InvestigationPreference(private val preference: Preference) {

    fun isAnalysisEnabled(): Boolean = preference.getBoolean(KEY_ANALYSIS_ENABLED, false)

    fun analysisEnabled(enabled: Boolean) = preference.putBoolean(KEY_ANALYSIS_ENABLED, enabled)

    companion object {
        const val NAME = "investigation"
        private const val KEY_ANALYSIS_ENABLED = "analysis_enabled"
    }
}
