/*
 * Turns the update-check JSON into one UpdateVersionInfo per listed version, building each
 * version's dialogs and each dialog's buttons through the models' create factories. A missing
 * version, dialog or button list gives an empty list, not an error.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.UpdateVersionInfo
import jp.co.weltalin.android.yjtop.network.api.json.UpdateVersionInfoJson

/** A dialog or button type the app does not know becomes `unknown`; missing texts are empty. */
class UpdateVersionInfoMapper : Function<UpdateVersionInfoJson, List<UpdateVersionInfo>> {
    /**
     * Type strings are compared with the enum constant names exactly, so any other spelling or
     * case also becomes unknown. The OS range and latest app version are passed on without
     * defaults, and each dialog also gets its version's latestAppVersion.
     */
    override fun apply(json: UpdateVersionInfoJson): List<UpdateVersionInfo> = json.versions.orEmpty().map { version ->
        UpdateVersionInfo.create(
            version.minOSVersion, version.maxOSVersion, version.latestAppVersion,
            version.dialogs.orEmpty().map { dialog ->
                UpdateVersionInfo.DialogInfo.create(
                    UpdateVersionInfo.DialogInfo.Type.entries.firstOrNull { it.name == dialog.type }
                        ?: UpdateVersionInfo.DialogInfo.Type.unknown,
                    dialog.targetAppVersion.orEmpty(), dialog.targetAppNGVersion.orEmpty(), dialog.title.orEmpty(),
                    dialog.message.orEmpty(), dialog.startDate.orEmpty(), dialog.endDate.orEmpty(),
                    dialog.buttons.orEmpty().map { button ->
                        UpdateVersionInfo.DialogButton.create(
                            UpdateVersionInfo.DialogButton.Type.entries.firstOrNull { it.name == button.type }
                                ?: UpdateVersionInfo.DialogButton.Type.unknown,
                            button.title.orEmpty(), button.action.orEmpty(), button.order.orEmpty()
                        )
                    },
                    version.latestAppVersion
                )
            }
        )
    }
}
