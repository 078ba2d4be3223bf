package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.favorites.bookmark2.BookmarkRecoveryUploadActivity
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.FavoritesScreenModule

/**
 * Asks the user to confirm the recovery of the bookmarks a save lost (NEED_RECOVERY): yes opens
 * BookmarkRecoveryUploadActivity, which sends the device's bookmark database for the logged-in ID.
 */
class RecoveryMigrationDialog : DialogFragment() {

    private val logger = ServiceLogger(FavoritesScreenModule())

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ScreenProvider<*>) {
            logger.setParentScreen(context.getScreen())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val content = View.inflate(context, R.layout.bookmark_saveto_yid_dialog, null)
        content.findViewById<TextView>(R.id.yid).text = DomainRegistry.ensureInstance().loginService.getYid2()
        val module = logger.getModule()
        logger.logView(module.clickBatches.recUnregModuleBatch())

        return AlertDialog.Builder(requireActivity())
            .setView(content)
            .setPositiveButton(R.string.yes) { _, _ ->
                logger.logClick(module.clickEvents.recUnregModuleSave())
                // The click may arrive after detach. In that case nothing is started. The lost
                // bookmarks are kept as the sync status (not after an older version's save).
                context?.let { it.startActivity(BookmarkRecoveryUploadActivity.createIntent(it, false)) }
            }
            .setNegativeButton(R.string.cancel) { _, _ -> logger.logClick(module.clickEvents.recUnregModuleCancel()) }
            .create()
    }

    companion object {
        fun show(fragmentManager: FragmentManager, tag: String) {
            // If a fragment with this tag already exists, no second dialog is shown.
            if (fragmentManager.findFragmentByTag(tag) == null) {
                RecoveryMigrationDialog().show(fragmentManager, tag)
            }
        }
    }
}
