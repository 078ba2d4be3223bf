// Stand-in for the maker's "approach" SDK (app-to-app referral links; served by no registry): the entry
// point hands it every intent that opens the app from outside; the stand-in records and sends nothing.
package jp.co.weltalin.approach

import android.content.Context
import android.content.Intent

class ApproachManager private constructor() {

    fun handleIntent(intent: Intent) = Unit

    companion object {
        private val instance = ApproachManager()

        @JvmStatic
        fun getInstance(context: Context): ApproachManager = instance
    }
}
