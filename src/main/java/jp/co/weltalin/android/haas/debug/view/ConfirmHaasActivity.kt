/*
 * Hosts ConfirmHaasFragment in fragmentContainer, and showConfirmWorkerFragment adds
 * ConfirmWorkerFragment over it on the back stack. Each add is skipped when a fragment with its
 * tag already exists.
 */
package jp.co.weltalin.android.haas.debug.view

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.android.haas.R

@Deprecated(level = DeprecationLevel.WARNING, message = "Not used in release.")
@SuppressLint("CommitTransaction")
internal class ConfirmHaasActivity : AppCompatActivity() {

    companion object {

        private const val FRAGMENT_TAG_CONFIRM_HAAS = "confirm_haas"

        private const val FRAGMENT_TAG_CONFIRM_WORK = "confirm_work"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_haas)
        // After recreation the FragmentManager restores the tagged fragment by itself, so adding
        // it again would stack a second copy.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_CONFIRM_HAAS) == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainer, ConfirmHaasFragment(), FRAGMENT_TAG_CONFIRM_HAAS)
                .commit()
        }
    }

    /**
     * Because of addToBackStack, pressing back removes this fragment and shows the first one
     * again; calling this while it is already shown does nothing.
     */
    fun showConfirmWorkerFragment() {
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_CONFIRM_WORK) == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainer, ConfirmWorkerFragment(), FRAGMENT_TAG_CONFIRM_WORK)
                .addToBackStack(FRAGMENT_TAG_CONFIRM_WORK)
                .setTransition(4097)
                .commit()
        }
    }
}
