/*
 * A settings screen built from the MiniProgramInfo carried in its intent. createIntent is the way
 * in and stores the id and info under the keys that onCreate reads back. Each permission id the
 * program declares becomes a switch whose state is read from, and written back to, the
 * MinpPreference file for that mini program id. Other readers of that preference then see the
 * user's choice.
 */
package jp.co.weltalin.android.minp.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.android.minp.model.MiniProgramInfo
import jp.co.weltalin.android.minp.preference.MinpPreference
import jp.co.weltalin.android.minp.setting.model.Permission
import jp.co.weltalin.android.minp.setting.model.PermissionType

/**
 * A mini program's settings: one switch per permission it uses, kept in its [MinpPreference].
 */
class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are required, and onCreate throws if either is missing.
        val id = intent.getStringExtra(ARG_ID) ?: throw IllegalArgumentException()
        val info = intent.getSerializableExtra(ARG_INFO) as? MiniProgramInfo ?: throw IllegalArgumentException()
        val preference = MinpPreference(this, id)
        title = info.metadata.title
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Ids for which Permission.create returns null get no switch. The switches follow the
        // order of the info's permission list.
        info.detail.permissions
            .map { PermissionType.fromPermissionId(it) }
            .mapNotNull { Permission.create(it, info) }
            .forEach { permission ->
                list.addView(Switch(this).apply {
                    text = permission.displayName
                    // An id never stored reads as false, so a permission the user has not set yet
                    // shows as off.
                    isChecked = preference.isEnabled(permission.permissionType)
                    // The listener is attached after isChecked is set, so filling in the initial
                    // state writes nothing. A toggle also marks the permission as chosen, and it
                    // stays chosen even when the switch is turned back off.
                    setOnCheckedChangeListener { _, checked ->
                        preference.setChosen(permission.permissionType, true)
                        preference.setEnabled(permission.permissionType, checked)
                    }
                })
            }
        setContentView(list)
    }

    companion object {
        private const val ARG_ID = "arg_id"
        private const val ARG_INFO = "arg_info"

        /**
         * MiniProgramInfo is Serializable, so the whole object goes into the intent and onCreate
         * reads it back with getSerializableExtra.
         */
        fun createIntent(context: Context, miniProgramId: String, info: MiniProgramInfo) =
            Intent(context, SettingActivity::class.java).apply {
                putExtra(ARG_ID, miniProgramId)
                putExtra(ARG_INFO, info)
            }
    }
}
