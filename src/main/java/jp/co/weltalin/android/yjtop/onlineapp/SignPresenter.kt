/*
 * Drives a PIN-protected signing flow for a view: it checks PIN input, runs one signing attempt at
 * a time as an RxJava chain, and turns each result into a delayed success callback or an error
 * dialog. startSign listens to onNewIntent, passes the first intent to SignHandler.sign with a
 * 30-second timeout, and merges in signSubject so that cancelSign can end the wait from outside.
 * signDisposable and callbackDisposable act as busy flags: each starts disposed, is replaced when
 * work begins and is disposed when that work ends. Failures go through extractErrorCode into a
 * fixed code-to-dialog table.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.app.Activity
import android.content.Intent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.CompletableSubject
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardException
import jp.co.pelvaza.en.ap.error.ENinshoAgentApException
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * The defaults are evaluated at construction, so DomainRegistry.ensureInstance() runs unless a
 * DebugPreference is passed in.
 */
internal class SignPresenter(
    private val view: SignFragmentView,
    private val onNewIntent: Observable<Intent>,
    private val signHandler: SignHandler = SignHandler(),
    private val debugPreferenceRepository: DebugPreference =
        DomainRegistry.ensureInstance().preferenceRepositories.debug()
) : SignCallback {

    /**
     * Replaced on every startSign; an error pushed into it by cancelSign ends the merged chain of
     * the current attempt.
     */
    private var signSubject: CompletableSubject = CompletableSubject.create()
    /**
     * Disposed means idle: it starts that way and doFinally disposes it again, so a new startSign
     * is accepted only after the previous chain has terminated or been disposed.
     */
    private var signDisposable: Disposable = Disposables.disposed()
    /**
     * Same idle rule for the delayed success callback, so a second success cannot schedule another
     * onSigned while one is pending.
     */
    private var callbackDisposable: Disposable = Disposables.disposed()

    /**
     * Returns s upper-cased only when it is non-empty and made solely of ASCII letters and digits,
     * else an empty string: "ab12" gives "AB12", while "ab-1" and "" give "". Locale.ROOT keeps
     * casing independent of the device language.
     */
    override fun toUpperAlphanumeric(s: String): String =
        if (s.matches(Regex("^[a-zA-Z0-9]+$"))) s.uppercase(Locale.ROOT) else ""

    @Suppress("MagicNumber")
    override fun onPinInputChanged(input: CharSequence?) {
        // A null input leaves the error and button state as they were.
        input ?: return

        if (input.length > 16) {
            view.showPinTooLongError()
        } else {
            view.hidePinTooLongError()
        }

        // The button is enabled only for 6 to 16 characters inclusive: 5 or 17 disable it, 6 and
        // 16 enable it.
        @Suppress("SimplifyBooleanWithConstants")
        view.setSignButtonEnabled(6 <= input.length && 16 >= input.length)
    }

    override fun startSign(activity: Activity, pinCode: String, fileForSignature: ByteArray) {
        // Ignores the call while an attempt is still running.
        if (!signDisposable.isDisposed) {
            return
        }

        // Checked before subscribing, so in airplane mode no reader is enabled and the subject is
        // not replaced.
        if (view.isAirplaneModeOn()) {
            showAirPlaneModeError()
            return
        }

        // A fresh subject per attempt, since a subject errored by an earlier cancel would end the
        // new chain at once.
        signSubject = CompletableSubject.create()

        @Suppress("Detekt.TooGenericExceptionCaught")
        signDisposable = onNewIntent
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.main())
            .doOnSubscribe {
                // Before any intent arrives, the card guide is shown and the card reader is
                // enabled for this activity.
                view.showCardGuide()
                signHandler.enableCardReader(activity)
            }
            .doOnNext {
                // Each intent switches the reader off and shows progress before signing starts.
                signHandler.disableCardReader(activity)
                view.showSignProgress()
            }
            .observeOn(AppSchedulers.background())
            .flatMap {
                // defer calls sign only when the inner observable is subscribed; the 30-second
                // timeout turns a stalled sign into a TimeoutException, which onSignError maps to
                // the generic dialog.
                Observable
                    .defer { signHandler.sign(it, pinCode, fileForSignature) }
                    .timeout(30, TimeUnit.SECONDS)
            }
            .observeOn(AppSchedulers.main())
            .doFinally {
                // Runs on success, error or dispose; a card exception while switching the reader
                // off is swallowed so progress is still hidden and signDisposable is marked idle.
                try {
                    signHandler.disableCardReader(activity)
                } catch (ignored: ENinshoCardException) {
                }
                view.hideSignProgress()
                signDisposable.dispose()
            }
            .mergeWith(signSubject)
            .firstOrError()
            .subscribe({
                // mergeWith contributes no items, only signSubject's error; firstOrError takes the
                // first signature and disposes the rest, so one signature at most per attempt
                // reaches onSignSuccess.
                onSignSuccess(it)
            }, {
                // Timeouts, sign failures and errors pushed by cancelSign all arrive here.
                onSignError(it)
            })
    }

    override fun cancelSign() {
        // A subject that already terminated is left alone, so a repeated cancel for the same
        // attempt does nothing.
        if (signSubject.hasComplete() || signSubject.hasThrowable()) {
            return
        }

        // If the debug preference holds an error code, the attempt fails with that code and goes
        // through the same mapping as a real card error; otherwise a CancelException ends it with
        // no dialog.
        debugPreferenceRepository.cardErrorCodeForDebug()
            ?.run { CardErrorCodeForDebugException(this) }
            ?.let { signSubject.onError(it) }
            ?: signSubject.onError(CancelException())
    }

    /**
     * CancelException is silent, TimeoutException shows the generic dialog, and all else is
     * matched on the extracted code; a null code or one missing from the table also gets the
     * generic dialog. The four mismatch codes pass counts 1 to 4, and the signing codes pass a
     * three-digit display code.
     */
    private fun onSignError(e: Throwable) {
        @Suppress("TooGenericExceptionCaught")
        when (e) {
            is CancelException -> Unit // nop
            is TimeoutException -> showTimeoutError()
            else ->
                when (extractErrorCode(e)) {
                    "10000010" -> showCardConnectionError()
                    "30000010" -> showPasswordNotMatchError(1)
                    "30000020" -> showPasswordNotMatchError(2)
                    "30000030" -> showPasswordNotMatchError(3)
                    "30000040" -> showPasswordNotMatchError(4)
                    "30025010" -> showPasswordLockedError()
                    "30025020" -> showPasswordLockedJustNowError()
                    "10099010" -> showCardSigningError("001")
                    "10099020" -> showNoNfcError()
                    "10099030" -> showNfcPermissionError()
                    "10099040" -> showCardSigningError("002")
                    "10099050" -> showCardSigningError("003")
                    "10099060" -> showCardSigningError("004")
                    "10099070" -> showCardSigningError("005")
                    "30099010" -> showCardSigningError("006")
                    "30099020" -> showCardSigningError("007")
                    "30099030" -> showCardSigningError("008")
                    "30099040" -> showCardSigningError("009")
                    "30099080" -> showCardSigningError("010")
                    else -> showUnknownError()
                }
        }
    }

    private fun onSignSuccess(signature: SignHandler.Signature) {
        if (!callbackDisposable.isDisposed) {
            return
        }

        // Wait 2 seconds before calling the callback
        @Suppress("MagicNumber")
        callbackDisposable = Completable.complete()
            .delay(2, TimeUnit.SECONDS)
            .observeOn(AppSchedulers.main())
            .doOnSubscribe {
                // The success view appears at subscription and stays through the 2-second delay.
                view.showSignSuccess()
            }
            .doOnComplete {
                // doOnComplete runs before the subscriber, so the success view is hidden and the
                // guard reset before view.onSigned receives the signature and certificate.
                view.hideSignSuccess()
                callbackDisposable.dispose()
            }
            .subscribe {
                view.onSigned(signature.signature, signature.certificate)
            }
    }

    /**
     * Card exceptions give their code via toString, agent exceptions give theirs as is, and the
     * debug exception gives the preference value; any other throwable yields null.
     */
    private fun extractErrorCode(e: Throwable): String? =
        when (e) {
            is CardErrorCodeForDebugException -> e.errorCode
            is ENinshoCardException ->
                e.errorCode.toString()
            is ENinshoAgentApException ->
                e.errorCode
            else ->
                null
        }

    /**
     * Marks a user cancel; onSignError ignores it.
     */
    private class CancelException : RuntimeException()

    /**
     * Carries the debug preference code through the error path so extractErrorCode returns it
     * unchanged.
     */
    private class CardErrorCodeForDebugException(
        val errorCode: String
    ) : RuntimeException()

    /**
     * Each dialog call passes its arguments, a tag from the companion object and a lambda that
     * calls one tracking method on the value the view hands it.
     */
    private fun showUnknownError() {
        view.showErrorDialog(
            ErrorDialogFragment.Arguments(
                imageId = R.drawable.ic_warning_2,
                title = view.getStringResource(R.string.onlineapp_sign_error_unknown_title),
                message = view.getStringResource(R.string.onlineapp_sign_error_unknown_message),
                button1Text = view.getStringResource(R.string.sign_error_general_back_to_apply_form)
            ),
            TAG_ERROR_UNKNOWN) { it.trackCardError() }
    }

    /**
     * Timeouts share the generic dialog and its tag.
     */
    private fun showTimeoutError() {
        showUnknownError()
    }

    private fun showCardConnectionError() {
        view.showErrorDialog(
            ErrorDialogFragment.Arguments(
                imageId = R.drawable.ic_warning_2,
                title = view.getStringResource(R.string.onlineapp_sign_error_card_connection_title),
                message = view.getStringResource(R.string.onlineapp_sign_error_card_connection_message),
                button1Text = view.getStringResource(R.string.onlineapp_sign_error_card_connection_button1),
                button2Text = view.getStringResource(R.string.onlineapp_sign_error_card_connection_button2)
            ),
            TAG_ERROR_CARD_CONNECTION) { it.trackCardReading() }
    }

    private fun showNfcPermissionError() {
        view.showErrorDialog(ErrorDialogFragment.Arguments(
            imageId = R.drawable.ic_img_1,
            title = view.getStringResource(R.string.onlineapp_sign_error_nfc_permission_title),
            message = view.getStringResource(R.string.onlineapp_sign_error_nfc_permission_message),
            button1Text = view.getStringResource(R.string.sign_error_general_show_permission_settings)
        ), TAG_ERROR_NFC_PERMISSION) { it.trackNfcSettings() }
    }

    /**
     * Shown before any subscription starts; it tracks with trackNfcCheck like the no-NFC dialog.
     */
    private fun showAirPlaneModeError() {
        view.showErrorDialog(ErrorDialogFragment.Arguments(
            imageId = R.drawable.ic_img_1,
            title = view.getStringResource(R.string.onlineapp_sign_error_nfc_permission_title),
            message = view.getStringResource(R.string.sign_error_general_disable_airplane_mode_message),
            button1Text = view.getStringResource(R.string.sign_error_general_show_permission_settings)
        ), TAG_ERROR_AIRPLANE_MODE) { it.trackNfcCheck() }
    }

    private fun showNoNfcError() {
        view.showErrorDialog(ErrorDialogFragment.Arguments(
            imageId = R.drawable.ic_warning_2,
            title = view.getStringResource(R.string.onlineapp_sign_error_no_nfc_title),
            message = view.getStringResource(R.string.onlineapp_sign_error_no_nfc_message),
            button1Text = view.getStringResource(R.string.onlineapp_sign_error_no_nfc_button)
        ), TAG_ERROR_NO_NFC) { it.trackNfcCheck() }
    }

    /**
     * count is put into the mismatch message with String.format under the default locale.
     */
    private fun showPasswordNotMatchError(count: Int) {
        view.showErrorDialog(
            ErrorDialogFragment.Arguments(
                imageId = R.drawable.ic_warning_2,
                title = view.getStringResource(R.string.onlineapp_sign_error_password_do_not_match_title),
                message = String.format(view.getStringResource(R.string.onlineapp_sign_error_password_do_not_match_message), count),
                button1Text = view.getStringResource(R.string.onlineapp_sign_error_password_do_not_match_button)
            ),
            TAG_ERROR_PASSWORD_DO_NOT_MATCH) { it.trackPasswordInput() }
    }

    private fun showPasswordLockedError() {
        view.showErrorDialog(ErrorDialogFragment.Arguments(
            imageId = R.drawable.ic_warning_2,
            title = view.getStringResource(R.string.onlineapp_sign_error_password_locked_title),
            message = view.getStringResource(R.string.onlineapp_sign_error_password_locked_message),
            button1Text = view.getStringResource(R.string.onlineapp_sign_error_password_locked_button)
        ), TAG_ERROR_PASSWORD_LOCKED) { it.trackPasswordReset() }
    }

    /**
     * Like the locked dialog but with closable = false and its own title, message and tag.
     */
    private fun showPasswordLockedJustNowError() {
        view.showErrorDialog(ErrorDialogFragment.Arguments(
            imageId = R.drawable.ic_warning_2,
            title = view.getStringResource(R.string.onlineapp_sign_error_password_locked_just_now_title),
            message = view.getStringResource(R.string.onlineapp_sign_error_password_locked_just_now_message),
            button1Text = view.getStringResource(R.string.onlineapp_sign_error_password_locked_button),
            closable = false
        ), TAG_ERROR_PASSWORD_LOCKED_JUST_NOW) { it.trackPasswordReset() }
    }

    /**
     * errorCode is used three times: formatted into the message, stored in the arguments and
     * passed to trackGrantError.
     */
    private fun showCardSigningError(errorCode: String) {
        view.showErrorDialog(ErrorDialogFragment.Arguments(
            imageId = R.drawable.ic_warning_2,
            title = view.getStringResource(R.string.onlineapp_sign_error_card_signing_title),
            message = String.format(view.getStringResource(R.string.onlineapp_sign_error_card_signing_message), errorCode),
            button1Text = view.getStringResource(R.string.onlineapp_sign_error_card_signing_button),
            errorCode = errorCode
        ), TAG_ERROR_CARD_SIGNING) { it.trackGrantError(errorCode) }
    }

    /**
     * Every coded signing error shares TAG_ERROR_CARD_SIGNING, and timeouts reuse
     * TAG_ERROR_UNKNOWN.
     */
    companion object {
        private const val TAG_ERROR_UNKNOWN = "sign_error_unknown"
        private const val TAG_ERROR_CARD_CONNECTION = "sign_error_card_connection"
        private const val TAG_ERROR_NFC_PERMISSION = "sign_error_nfc_permission"
        private const val TAG_ERROR_AIRPLANE_MODE = "sign_error_airplane_mode"
        private const val TAG_ERROR_NO_NFC = "sign_error_no_nfc"
        private const val TAG_ERROR_PASSWORD_DO_NOT_MATCH = "sign_error_password_do_not_match"
        private const val TAG_ERROR_PASSWORD_LOCKED = "sign_error_password_locked"
        private const val TAG_ERROR_PASSWORD_LOCKED_JUST_NOW = "sign_error_password_locked_just_now"
        private const val TAG_ERROR_CARD_SIGNING = "sign_error_with_code"
    }
}
