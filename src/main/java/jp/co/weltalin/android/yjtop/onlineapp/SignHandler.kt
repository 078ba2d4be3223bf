package jp.co.weltalin.android.yjtop.onlineapp

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import io.reactivex.Observable
import jp.co.pelvaza.en.ap.card.ENinshoCard
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardException
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardExceptionType

/**
 * Reads the ID card for signing: while the reader is on, a card held to the phone comes to the
 * signing screen as a new intent (NFC foreground dispatch); [sign] signs the file with the card's
 * signing key. Failures are [ENinshoCardException]s with the card library's codes.
 */
internal class SignHandler {
    class Signature(val signature: ByteArray, val certificate: ByteArray)

    fun enableCardReader(activity: Activity) {
        val adapter = NfcAdapter.getDefaultAdapter(activity)
            ?: throw ENinshoCardException(ENinshoCardExceptionType.CARD_NFC_NONFC)
        if (!adapter.isEnabled) throw ENinshoCardException(ENinshoCardExceptionType.CARD_NFC_NONNFC)
        val intent = Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pending = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE)
        adapter.enableForegroundDispatch(activity, pending, null, arrayOf(arrayOf(IsoDep::class.java.name)))
    }

    fun disableCardReader(activity: Activity) {
        NfcAdapter.getDefaultAdapter(activity)?.disableForegroundDispatch(activity)
    }

    fun sign(intent: Intent, password: String, fileForSignature: ByteArray): Observable<Signature> =
        Observable.fromCallable {
            if (intent.action != NfcAdapter.ACTION_TECH_DISCOVERED && intent.action != NfcAdapter.ACTION_TAG_DISCOVERED) {
                throw ENinshoCardException(ENinshoCardExceptionType.CARD_NFC_NOINTENTACTION)
            }
            @Suppress("DEPRECATION")
            val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
                ?: throw ENinshoCardException(ENinshoCardExceptionType.CARD_NFC_TAGISNULL)
            ENinshoCard(tag).use { Signature(it.sign(password, fileForSignature), it.getSignCertificate()) }
        }
}
