package jp.co.weltalin.yconnect.sso

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** Shows one [SSODialogFragment] over the activity while a request runs. */
class LoadingDialog(private val activity: FragmentActivity, private val tag: String) {
    private var dialog: SSODialogFragment? = null

    fun show() {
        if (dialog != null || activity.supportFragmentManager.isStateSaved) return
        dialog = SSODialogFragment.newInstance().apply {
            arguments = Bundle().apply { putString("Message", "通信中...") }
            show(this@LoadingDialog.activity.supportFragmentManager, "${this@LoadingDialog.tag}.loading")
        }
    }

    fun dismiss() {
        dialog?.dismissAllowingStateLoss()
        // One restored after the activity was recreated is held by no instance.
        activity.supportFragmentManager.fragments.filter { it.tag == "$tag.loading" }
            .forEach { (it as? SSODialogFragment)?.dismissAllowingStateLoss() }
        dialog = null
    }
}
