/*
 * Each constant names one Preferences DataStore file and the Koin qualifier used to tell those
 * stores apart.
 */
package jp.co.weltalin.shared.datastore

import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

enum class StorageSettings {
    MY_SCHEDULE,
    QUICK_INFO,
    TRANSIT_REGISTRATION,
    HOME_NOTICE,
    DEBUG_SETTING,
    DELIVERY_LINKED_STATUS,
    ;

    /**
     * For example, MY_SCHEDULE gives "shared_my_schedule.preferences_pb", so renaming a constant
     * points it at a different file.
     */
    val dataStoreFileName: String
        get() = "shared_${name.lowercase()}.preferences_pb"

    /**
     * The qualifier uses the exact constant name, for example named("QUICK_INFO").
     */
    val qualifier: StringQualifier
        get() = named(name)
}
