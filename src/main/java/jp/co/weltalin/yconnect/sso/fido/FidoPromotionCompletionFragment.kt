/*
 * Shows the screen that follows a finished FIDO registration, logs a view event when its view is
 * created, and logs a click when the close button is pressed. The shared ultLinkData feeds both
 * the view log and the click log. Closing returns the service_url argument to the host activity as
 * an OK result and finishes that activity.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.ult.UltParameter
import jp.co.weltalin.yconnect.core.ult.YConnectUlt
import jp.co.weltalin.yconnect.sdk.R

class FidoPromotionCompletionFragment : Fragment() {
    /**
     * The no-argument Handler uses the calling thread's looper; here the caller is a click
     * listener on the main thread, so re-enabling after 1000 ms also runs there.
     */
    fun disableViewBriefly(view: View) {
        view.isEnabled = false

        // disable the button for 1 seconds after click
        Handler().postDelayed({
            view.isEnabled = true
        }, 1000L)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fido_promotion_completion, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun sendUltClick(linkData: UltParameter) {
        // Sends nothing if there is no notification object or if sec, slk or pos is null; only the
        // first entry of slkPosList is used.
        val notification = YJLoginManager.getInstance().notification ?: return
        val label = linkData.sec ?: return
        val slk = linkData.slkPosList.first().slk ?: return
        val pos = linkData.slkPosList.first().pos ?: return

        notification.sendClickLog(label, slk, pos)
    }

    fun sendUltRegisteredView() {
        // Returns without logging when the login manager has no notification object.
        val ult = YJLoginManager.getInstance().notification ?: return
        val parameters =
            YConnectUlt.createUltParameter(
                "promotion",
                YJLoginManager.hasLoginData(requireContext()),
                "fido_promo_registered",
                "success"
            )
        val linkParameters =
            listOf(
                ultLinkData,
            )

        ult.sendViewLog(parameters, linkParameters)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so a recreated view logs the registered view again.
        sendUltRegisteredView()

        val closeButton = requireView().findViewById<Button>(R.id.fido_promotion_completion_close_button)
        closeButton.setOnClickListener {
            // ULT送信
            this.disableViewBriefly(it)
            sendUltClick(ultLinkData)

            // The URL comes from the fragment arguments set in newInstance, which survive fragment
            // recreation; it is null if none was passed.
            val intent = Intent()
            intent.putExtra("service_url", arguments?.getString("service_url"))
            val activity = requireActivity()
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    companion object {
        /**
         * Passing the URL through arguments rather than a constructor lets the system recreate the
         * fragment with the same value.
         */
        fun newInstance(serviceUrl: String?): FidoPromotionCompletionFragment {
            val bundle = Bundle()
            bundle.putString("service_url", serviceUrl)

            val fragment = FidoPromotionCompletionFragment()
            fragment.arguments = bundle

            return fragment
        }

        /**
         * A single companion instance shared by the view log and the close-click log, so both
         * refer to the same link data.
         */
        private val ultLinkData = UltParameter("contents").apply {
            add("close", "0")
        }
    }
}
