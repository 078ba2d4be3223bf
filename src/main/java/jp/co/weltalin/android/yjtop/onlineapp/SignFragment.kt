/*
 * Runs the password form of card signing and passes the signing steps between dialogs, presenter
 * and activity. The sign button only opens SigningDialog; its confirm reaches onSignConfirmed,
 * which closes it and starts the presenter with the normalized password and the file from the
 * arguments. Card intents from the activity enter through handleNewIntent into the subject the
 * presenter was built with. The presenter then drives the status line, ReadingSignDialog and error
 * dialogs through the SignFragmentView methods, and a success opens the confirmation with the
 * signature and certificate added to the application.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import io.reactivex.subjects.PublishSubject
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.databinding.SignFragmentBinding
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication

/** The card signing as its presenter ([SignPresenter]) drives it. */
interface SignFragmentView {
    fun showPinTooLongError()
    fun hidePinTooLongError()
    fun setSignButtonEnabled(enabled: Boolean)
    fun isAirplaneModeOn(): Boolean
    fun showCardGuide()
    fun showSignProgress()
    fun hideSignProgress()
    fun showSignSuccess()
    fun hideSignSuccess()
    fun onSigned(signature: ByteArray, certificate: ByteArray)
    fun showErrorDialog(arguments: ErrorDialogFragment.Arguments, errorTag: String, track: (SignPresenter2) -> Unit)
    fun getStringResource(id: Int): String
}

/** The card signing's presenter as the signing form calls it. */
internal interface SignCallback {
    fun toUpperAlphanumeric(s: String): String
    fun onPinInputChanged(input: CharSequence?)
    fun startSign(activity: Activity, pinCode: String, fileForSignature: ByteArray)
    fun cancelSign()
}

/** Where the signing dialogs hand their buttons. */
interface SignResultHandler {
    fun onSignConfirmed()
    fun onDialogBackPressed()
}

/**
 * The signing form of [SignActivity]: the card's signing password and the sign button. The button
 * asks to confirm ([SigningDialog]), then the card is read ([ReadingSignDialog]) from the cards the
 * activity hands in ([handleNewIntent]); the signed application goes on to the confirmation.
 */
class SignFragment : Fragment(), SignFragmentView, SignResultHandler {

    /**
     * A PublishSubject passes each intent only to those subscribed at that moment; an intent sent
     * before anything subscribes is not kept.
     */
    private val newIntents = PublishSubject.create<Intent>()
    /**
     * Built on first use with this fragment and the intent subject; later calls get the same
     * presenter.
     */
    internal val presenter: SignPresenter by lazy { SignPresenter(this, newIntents) }
    val resultHandler: SignResultHandler get() = this

    /**
     * Null outside onCreateView to onDestroyView; every view method goes through ?. so a call
     * after the view is gone does nothing.
     */
    private var binding: SignFragmentBinding? = null
    private val input get() = requireArguments().getSerializable(KEY_INPUT) as OnlineApplication
    /**
     * A missing byte array is taken as an empty one.
     */
    private val fileForSignature get() = requireArguments().getByteArray(KEY_FILE_FOR_SIGNATURE) ?: ByteArray(0)
    /**
     * Null when hosted by any other activity; tracking and error dialogs are then skipped.
     */
    private val signActivity get() = activity as? SignActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = SignFragmentBinding.inflate(inflater, container, false)
        binding = b
        b.pinInput.doAfterTextChanged { presenter.onPinInputChanged(it) }
        b.signButton.setOnClickListener { SigningDialog(newIntents).show(parentFragmentManager, this) }
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun handleNewIntent(intent: Intent) = newIntents.onNext(intent)

    /** Clears the password for another try after a signing error. */
    fun refreshSignature() {
        binding?.pinInput?.text = null
    }

    /** Reads the card again with the password given. */
    fun retrySign() = onSignConfirmed()

    override fun onSignConfirmed() {
        SigningDialog.dismiss(parentFragmentManager)
        // With no view the password text is empty; toUpperAlphanumeric normalizes it before the
        // presenter uses it.
        val pin = presenter.toUpperAlphanumeric(binding?.pinInput?.text?.toString().orEmpty())
        presenter.startSign(requireActivity(), pin, fileForSignature)
    }

    /**
     * Back from a dialog closes both signing dialogs, whichever is up.
     */
    override fun onDialogBackPressed() {
        SigningDialog.dismiss(parentFragmentManager)
        ReadingSignDialog.dismiss(parentFragmentManager)
    }

    override fun showPinTooLongError() {
        binding?.pinTooLong?.visibility = View.VISIBLE
    }

    override fun hidePinTooLongError() {
        binding?.pinTooLong?.visibility = View.GONE
    }

    override fun setSignButtonEnabled(enabled: Boolean) {
        binding?.signButton?.isEnabled = enabled
    }

    /**
     * The setting reads as 0 when absent, so only a nonzero value counts as on.
     */
    override fun isAirplaneModeOn(): Boolean =
        Settings.Global.getInt(requireContext().contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    override fun showCardGuide() = ReadingSignDialog().show(parentFragmentManager, this)

    override fun showSignProgress() {
        // The card guide is closed before the status line shows progress.
        ReadingSignDialog.dismiss(parentFragmentManager)
        showStatus(R.string.tasks_online_application_signing)
    }

    override fun hideSignProgress() = showStatus(null)

    override fun showSignSuccess() = showStatus(R.string.tasks_online_application_signed)

    override fun hideSignSuccess() = showStatus(null)

    override fun onSigned(signature: ByteArray, certificate: ByteArray) {
        signActivity?.presenter?.trackSignComplete()
        // The application is copied with signature and certificate set, and that copy is what
        // ConfirmActivity receives.
        startActivity(ConfirmActivity.createIntent(requireActivity(), input.copy(signature = signature, certificate = certificate)))
    }

    override fun showErrorDialog(arguments: ErrorDialogFragment.Arguments, errorTag: String, track: (SignPresenter2) -> Unit) {
        ReadingSignDialog.dismiss(parentFragmentManager)
        signActivity?.let {
            it.showErrorDialog(arguments, errorTag)
            // track receives the activity's presenter, only after the dialog was asked for.
            track(it.presenter)
        }
    }

    override fun getStringResource(id: Int): String = getString(id)

    /**
     * One status line serves progress and success: null hides it, an id shows it with that text,
     * so hideSignProgress and hideSignSuccess do the same.
     */
    private fun showStatus(textId: Int?) {
        binding?.signStatus?.apply {
            visibility = if (textId == null) View.GONE else View.VISIBLE
            textId?.let(::setText)
        }
    }

    companion object {
        private const val KEY_INPUT = "input"
        private const val KEY_FILE_FOR_SIGNATURE = "fileForSignature"

        fun newInstance(input: OnlineApplication, fileForSignature: ByteArray): SignFragment =
            SignFragment().apply { arguments = bundleOf(KEY_INPUT to input, KEY_FILE_FOR_SIGNATURE to fileForSignature) }
    }
}
