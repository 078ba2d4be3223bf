package jp.co.weltalin.android.haas.core.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Version of the public key saved for one key name; null when no key is saved (or it was dropped).
 */
internal class KeyVersionPreferences(context: Context, apiKeyName: String) : BasePreferences() {

    override val preference: SharedPreferences =
        context.getSharedPreferences("haas-sdk-key", Context.MODE_PRIVATE)

    var keyVersion: String? by StringPrefs(preference, "key_version_$apiKeyName", null)
}
