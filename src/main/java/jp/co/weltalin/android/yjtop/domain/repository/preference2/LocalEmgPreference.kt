package jp.co.weltalin.android.yjtop.domain.repository.preference2

import android.util.Base64
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgSet
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

/**
 * The home's local emergency card, in the "local_emg" preferences: whether it is opened, the tab chosen
 * ("current" or "set", none at first) and the last emergency set shown.
 */
class LocalEmgPreference(private val preference: Preference) {

    fun isExpanded(): Boolean = preference.getBoolean(KEY_EXPANDED, false)

    fun setExpanded(expanded: Boolean) = preference.putBoolean(KEY_EXPANDED, expanded)

    fun getSelectedTab(): String = preference.getString(KEY_SELECTED_TAB, null).orEmpty()

    fun setSelectedTab(tab: String) = preference.putString(KEY_SELECTED_TAB, tab)

    fun saveLocalEmgSet(set: LocalEmgSet) {
        val bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(set) } }.toByteArray()
        preference.putString(KEY_SET, Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    companion object {
        const val NAME = "local_emg"
        private const val KEY_EXPANDED = "expanded"
        private const val KEY_SELECTED_TAB = "selected_tab"
        private const val KEY_SET = "local_emg_set"
    }
}
