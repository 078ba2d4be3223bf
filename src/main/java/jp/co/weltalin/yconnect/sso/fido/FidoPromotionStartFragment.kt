/*
 * Shows the screen that invites the user to register FIDO and logs what happens there. When the
 * view is created it sends one view log listing both link parameters, and each tap sends a click
 * log for its own link. A register tap checks platform support and then launches
 * FidoRegisterActivity through the host activity's launcher; a close tap finishes the host. Each
 * tapped view is disabled for one second to absorb repeated taps. The service URL given to
 * newInstance travels in the arguments bundle until the register tap reads it back.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.weltalin.yconnect.sso.PlatformChecker
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.ult.UltParameter
import jp.co.weltalin.yconnect.core.ult.YConnectUlt
import jp.co.weltalin.yconnect.sdk.R
import jp.co.weltalin.yconnect.sso.IssueCookieCallback

class FidoPromotionStartFragment : Fragment() {

    companion object {

        private val logTag = FidoPromotionStartFragment::class.java.simpleName

        /**
         * ULTパラメーター
         */
        private val registerLink = UltParameter("contents").apply {
            // sendUltLink reads the sec of this parameter and the first entry of its slkPosList,
            // so this single entry is the one reported on a register tap.
            add("reg", "0")
        }
        private val closeLink = UltParameter("contents").apply {
            add("close", "0")
        }

        /**
         * FidoPromotionStartFragmentのファクトリーメソッド
         */
        fun newInstance(serviceUrl: String?): FidoPromotionStartFragment {
            // A null serviceUrl is stored as is; onRegisterClick reads it back from the
            // "service_url" key, which must stay in sync with this one.
            val args = Bundle().apply {
                putString("service_url", serviceUrl)
            }
            return FidoPromotionStartFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_fido_promotion_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sendViewUlt()

        requireView().findViewById<Button>(R.id.fido_promotion_start_register_button)
            .setOnClickListener { onRegisterClick(it) }
        requireView().findViewById<TextView>(R.id.fido_promotion_start_close_text)
            .setOnClickListener { onCloseClick(it) }
    }

    /**
     * Viewを有効化する
     */
    private fun enableView(view: View) {
        view.isEnabled = true
    }

    /**
     * ボタンUltを送信する
     */
    private fun sendUltLink(linkData: UltParameter) {
        // Returns without logging if no notification callback is set on YJLoginManager, or if the
        // page, type or module value is null; first() throws if slkPosList is empty.
        val notification: IssueCookieCallback =
            YJLoginManager.getInstance().notification ?: return

        val linkPage: String = linkData.sec ?: return
        val linkType: String = linkData.slkPosList.first().slk ?: return
        val linkModule: String = linkData.slkPosList.first().pos ?: return

        notification.sendClickLog(
            linkPage,
            linkType,
            linkModule
        )
    }

    /**
     * クリックを受け付ける間隔を制限する
     */
    fun debounceClick(view: View) {
        // The view ignores taps from here until the posted runnable re-enables it 1000 ms later,
        // so a second tap within that second is dropped.
        view.isEnabled = false
        Handler().postDelayed({ enableView(view) }, 1000L)
    }

    /**
     * [FidoRegisterActivity]を起動する
     */
    private fun onRegisterClick(view: View) {
        // The click is logged before the support check, so a tap on an unsupported device is still
        // recorded.
        debounceClick(view)
        sendUltLink(registerLink)

        /**
         * 端末が対応していない場合はダイアログを表示して終了する
         */
        val context = requireContext()
        if (!PlatformChecker.isSupported(context)) {
            // On an unsupported platform only the dialog is shown, through the activity's fragment
            // manager, and no registration is started.
            FidoDialogHelper.showPlatformNotSupported(
                requireActivity().supportFragmentManager,
                logTag,
                200
            )
            return
        }

        // The true flag makes FidoRegisterActivity finish through LoginResult instead of the login
        // notification path. If the host is not FidoPromotionActivity or its registerLauncher is
        // null, the launch is silently skipped.
        val intent =
            FidoRegisterActivity.createIntent(context, arguments?.getString("service_url"), true)

        (requireActivity() as? FidoPromotionActivity)?.registerLauncher?.launch(intent)
    }

    private fun onCloseClick(view: View) {
        debounceClick(view)
        sendUltLink(closeLink)
        // Finishing the host closes the whole promotion flow, not just this fragment.
        requireActivity().finish()
    }

    /**
     * ViewのULTを送信する
     */
    fun sendViewUlt() {
        val notification: IssueCookieCallback =
            YJLoginManager.getInstance().notification ?: return

        // The view parameter carries whether login data currently exists, so the same screen is
        // logged differently for logged-in and logged-out users.
        val ultParameter = YConnectUlt.createUltParameter(
            "promotion",
            YJLoginManager.hasLoginData(requireContext()),
            "fido_promo",
            "new"
        )

        // Both links are sent with the view log, matching the two click logs that sendUltLink can
        // send later.
        val ultParams = listOf(
            registerLink,
            closeLink
        )
        notification.sendViewLog(ultParameter, ultParams)
    }
}
