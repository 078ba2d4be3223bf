/*
 * Walks the online application flow under Robolectric, with NFC reported present and enabled and a
 * dispatcher serving the reference, signature and FAQ paths. The reference answers status 3 until
 * a signature POST gets a 200, and submittedReference after that. Tests replace signatureAnswer,
 * submittedReference or faq before the activities call the server. Helpers build SignActivity,
 * enter the password, confirm and redeliver a card intent until the reading dialog closes. They
 * then follow the started intents into ConfirmActivity, CompleteActivity or BrowserActivity.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import io.reactivex.plugins.RxJavaPlugins
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication
import jp.co.weltalin.android.yjtop.externalboot.DispatchLauncherActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import jp.co.weltalin.android.yjtop.stream2.texts
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.TimeUnit

/**
 * The online application from its link: the file is signed with the ID card (the card stand-in), the
 * signed application is submitted from the confirmation and the completion shows; the server's
 * refusal, the card's errors and the FAQ.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class OnlineApplicationTest {

    @get:Rule
    val api = ApiServerRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The application that the first test's link parses to. Copies with signature and certificate
     * bytes are given straight to ConfirmActivity.
     */
    private val application = OnlineApplication("P-7", "Moving in", "Received", "city@city.example", "Minato", "T-1")
    /**
     * Set by the signature branch: true only when that answer's status line contains " 200 ".
     */
    private var submitted = false
    /**
     * A default MockResponse, so the signature POST succeeds with 200 unless a test replaces it.
     */
    private var signatureAnswer = MockResponse()
    /**
     * The reference served once a submit has succeeded; its status is 6 unless a test replaces it.
     */
    private var submittedReference = reference("6")
    /**
     * Two questions with their answers; the FAQ test expects them shown in this order.
     */
    private var faq = MockResponse().setBody("""{"content":[{"code":"11","question":"When is it done?","answer":"In a week."},{"code":"12","question":"Can I cancel?","answer":"Ask the city."}]}""")

    @Before
    fun setUp() {
        DomainRegistry.init(context)
        // Robolectric's package manager reports NFC and the default adapter is enabled, so signing
        // reaches the card step. The last test turns the adapter off.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
        api.server.dispatcher = object : Dispatcher() {
            // Any path not listed gets a 404.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v1/onlineapp/reference" -> if (submitted) submittedReference else reference("3")
                "/v1/onlineapp/signature" -> signatureAnswer.also { submitted = it.status.contains(" 200 ") }
                "/v1/onlineapp/faq" -> faq
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Builds a reference response with the given statusCode and with the Base64 of "form", without
     * line breaks, as fileForSignature. It also sets the errors JSON (null by default) and a
     * retryInterval of 1.
     */
    private fun reference(code: String, errors: String = "null") = MockResponse().setBody(
        """{"result":{"statusCode":"$code","fileForSignature":"${Base64.encodeToString("form".toByteArray(), Base64.NO_WRAP)}"},"errors":$errors,"retryInterval":1}"""
    )

    /**
     * The default intent comes from SignActivity.createIntent on a new host. The wait ends once
     * the PIN input exists.
     */
    private fun startSigning(intent: Intent = SignActivity.createIntent(host(), application)): ActivityController<SignActivity> {
        return Robolectric.buildActivity(SignActivity::class.java, intent).setup().also {
            waitUntil { it.get().findViewById<View>(R.id.pin_input) != null }
        }
    }

    /**
     * Polls nextStartedActivity until one appears and keeps it once found, so no later poll
     * replaces it.
     */
    private fun Activity.startedActivity(): Intent {
        var started: Intent? = null
        waitUntil { started = started ?: shadowOf(this).nextStartedActivity; started != null }
        return started!!
    }

    /**
     * Null when no fragment has the tag or that fragment is not a DialogFragment.
     */
    private fun FragmentActivity.dialog(tag: String): DialogFragment? =
        supportFragmentManager.findFragmentByTag(tag) as? DialogFragment

    private fun FragmentActivity.tapInDialog(tag: String, id: Int) {
        // Waits until the dialog is showing, not just added, before clicking the view with the
        // given id in it.
        waitUntil { dialog(tag)?.dialog?.isShowing == true }
        dialog(tag)!!.requireDialog().findViewById<View>(id).performClick()
    }

    /** Gives the password, confirms, and holds the card to the phone until the card is read. */
    private fun signWithCard(sign: ActivityController<SignActivity>, password: String) {
        val activity = sign.get()
        activity.findViewById<EditText>(R.id.pin_input).setText(password)
        activity.findViewById<View>(R.id.sign_button).performClick()
        activity.tapInDialog("SigningDialog", R.id.ok_button)
        waitUntil { activity.dialog("ReadingSignDialog") != null }
        // A tag with id bytes 1, 2, 3, 4 whose only technology is ISO-DEP, wrapped in a
        // tech-discovered intent.
        val tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L)
        val card = Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
        // Redelivers the card intent on each poll while the reading dialog exists and stops once
        // it is gone. This happens whether reading ended in success or in an error dialog, which
        // the wrong-password test relies on.
        waitUntil {
            if (activity.dialog("ReadingSignDialog") != null) sign.newIntent(card)
            activity.dialog("ReadingSignDialog") == null
        }
    }

    private fun signedApplication(sign: ActivityController<SignActivity>): OnlineApplication {
        // "abc123" is expected to sign; the last test's "abc-123" leads to an error dialog
        // instead.
        signWithCard(sign, "abc123")
        val confirm = sign.get().startedActivity()
        assertEquals(ConfirmActivity::class.java.name, confirm.component!!.className)
        // The confirm intent carries the signed application under "input".
        return confirm.getSerializableExtra("input") as OnlineApplication
    }

    private fun startConfirm(signed: OnlineApplication): ConfirmActivity =
        Robolectric.buildActivity(ConfirmActivity::class.java, ConfirmActivity.createIntent(host(), signed)).setup().get()

    /**
     * A plain FragmentActivity, used only as the context for the createIntent calls.
     */
    private fun host(): Activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun theLinkLeadsThroughSigningWithTheCardAndTheSubmitToTheCompletion() {
        AgreementUtils.agree(context)
        DomainRegistry.getInstance().preferenceRepositories.let {
            it.startup().setStartupChecked(true)
            it.home().setLoginPrompted(true)
        }
        // Each query parameter fills one field of application, and %20 and %40 decode to the space
        // and the @ in its values.
        val link = Uri.parse("yjand://onlineapp?procedureID=P-7&procedureTitle=Moving%20in&mailTitle=Received" +
            "&senderMailAddress=city%40city.example&municipalityName=Minato&temporaryReception=T-1")
        val dispatch = Robolectric.buildActivity(DispatchLauncherActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        val signing = shadowOf(dispatch).nextStartedActivity
        // The dispatch activity must start signing with an application equal to the field, under
        // "input".
        assertEquals(application, signing.getSerializableExtra("input"))

        val signed = signedApplication(startSigning(signing))
        assertTrue(signed.signature!!.isNotEmpty() && signed.certificate!!.isNotEmpty())

        val confirm = startConfirm(signed)
        assertTrue(texts(confirm.window.decorView).containsAll(listOf("Moving in", "Minato")))
        confirm.findViewById<View>(R.id.submit_button).performClick()

        val complete = confirm.startedActivity()
        assertEquals(CompleteActivity::class.java.name, complete.component!!.className)
        // Takes every recorded request in order; the first POST is the signature submit. Prefixing
        // "?" lets Uri read the form body as a query, e.g. "number=T-1&..." gives T-1 for number.
        val request = (0 until api.server.requestCount).map { api.server.takeRequest() }.first { it.method == "POST" }
        assertEquals("T-1", Uri.parse("?" + request.body.readUtf8()).getQueryParameter("number"))
        val completion = Robolectric.buildActivity(CompleteActivity::class.java, complete).setup().get()
        assertTrue(texts(completion.window.decorView).containsAll(listOf("Moving in", "Minato", "Received", "city@city.example")))
    }

    @Test
    fun aRefusedSubmitShowsItsErrorDialogWhoseButtonOffersTheWebPage() {
        // A 400 answer leaves submitted false, which the last assert checks.
        signatureAnswer = MockResponse().setResponseCode(400).setBody("""{"status":400}""")
        // Signature and certificate bytes of one byte each are enough to start at the confirmation
        // without signing.
        val confirm = startConfirm(application.copy(signature = byteArrayOf(1), certificate = byteArrayOf(2)))
        confirm.findViewById<View>(R.id.submit_button).performClick()

        // button2 in the error_unknown_submit dialog is expected to open the law search page in
        // BrowserActivity.
        confirm.tapInDialog("error_unknown_submit", R.id.button2)

        val page = confirm.startedActivity()
        assertEquals(BrowserActivity::class.java.name, page.component!!.className)
        assertEquals(confirm.getString(R.string.online_application_lawsearch_url), page.dataString)
        assertEquals(false, submitted)
    }

    @Test
    fun anApplicationTheServerRejectsAfterTheSubmitOpensItsResultPageWithTheErrorCodes() {
        // After a 200 submit, the reference now reports 801 with two error codes. The expected
        // result URL carries that status and only EV002.
        submittedReference = reference("801", """[{"code":"EV001","message":"a"},{"code":"EV002","message":"b"}]""")
        val confirm = startConfirm(application.copy(signature = byteArrayOf(1), certificate = byteArrayOf(2)))
        confirm.findViewById<View>(R.id.submit_button).performClick()

        val page = confirm.startedActivity()
        assertEquals(BrowserActivity::class.java.name, page.component!!.className)
        assertEquals(confirm.getString(R.string.online_application_result_url, "P-7") + "?statusCode=801&errorCodes=EV002", page.dataString)
    }

    @Test
    fun aSubmitCutOffByLeavingIsNotPostedAgainOnReturnWhenTheServerHasIt() {
        // The signature answer's headers are held for 3 seconds, so the POST is still in flight
        // while the activity is paused and resumed.
        signatureAnswer = MockResponse().setHeadersDelay(3, TimeUnit.SECONDS)
        val host = host()
        val controller = Robolectric.buildActivity(ConfirmActivity::class.java,
            ConfirmActivity.createIntent(host, application.copy(signature = byteArrayOf(1), certificate = byteArrayOf(2)))).setup()
        controller.get().findViewById<View>(R.id.submit_button).performClick()
        // Pauses only after the server has recorded one request, the submit.
        waitUntil { api.server.requestCount == 1 }

        controller.pause().resume()

        // After resuming, the activity must still reach completion, with exactly one POST
        // recorded.
        assertEquals(CompleteActivity::class.java.name, controller.get().startedActivity().component!!.className)
        val requests = (0 until api.server.requestCount).map { api.server.takeRequest().method }
        assertEquals(1, requests.count { it == "POST" })
    }

    @Test
    fun theUnknownErrorsRetryFetchesTheFileToSignAgain() {
        // Wraps the setUp dispatcher so that only the first reference request fails with 500.
        // Every later request, the retry included, gets the normal answers.
        val served = api.server.dispatcher
        var failed = false
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (!failed && request.requestUrl!!.encodedPath == "/v1/onlineapp/reference") MockResponse().setResponseCode(500).also { failed = true }
                else served.dispatch(request)
        }
        val activity = Robolectric.buildActivity(SignActivity::class.java, SignActivity.createIntent(host(), application)).setup().get()

        // After button2 of ready_error_unknown, the activity must stay open and refetch the
        // reference until the PIN input shows.
        activity.tapInDialog("ready_error_unknown", R.id.button2)

        assertFalse(activity.isFinishing)
        waitUntil { activity.findViewById<View>(R.id.pin_input) != null }
    }

    @Test
    fun theFaqShowsTheServedQuestionsAndAQuestionOpensItsAnswer() {
        val activity = startSigning().get()
        val list = activity.findViewById<OnlineApplicationFaqListView>(R.id.faq_list_view)
        // Waits for both groups, then measures and lays out at 1080 by 5000 px so the list creates
        // its row views before texts reads its children.
        waitUntil { list.expandableListAdapter?.groupCount == 2 }
        list.measure(1080, 5000)
        list.layout(0, 0, 1080, 5000)
        assertEquals(listOf("When is it done?", "Can I cancel?"), texts(list))

        // Clicking group 0 expands it. After another layout, its answer sits between the two
        // questions.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0))
        list.measure(1080, 5000)
        list.layout(0, 0, 1080, 5000)
        assertEquals(listOf("When is it done?", "In a week.", "Can I cancel?"), texts(list))
    }

    @Test
    fun leavingTheSigningScreenWhileTheFaqLoadsLeavesNoError() {
        val errors = mutableListOf<Throwable>()
        // Collects errors routed to RxJava's global handler, such as ones that can no longer be
        // delivered after disposal. The finally block restores the default handler.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            // The FAQ headers are delayed by one second, so the activity is destroyed while that
            // call is pending. runUntilRest then lets the call finish.
            faq = faq.setHeadersDelay(1, TimeUnit.SECONDS)
            startSigning().pause().stop().destroy()
            runUntilRest()
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun aWrongPasswordAndNfcTurnedOffShowTheCardErrors() {
        val sign = startSigning()
        // The password with a hyphen goes through signing to the error dialog, whose text must
        // include "007".
        signWithCard(sign, "abc-123")
        waitUntil { sign.get().dialog("sign_error_with_code")?.dialog != null }
        val wrong = sign.get().dialog("sign_error_with_code")!!.requireDialog()
        assertTrue(texts(wrong.window!!.decorView).any { it.contains("007") })
        wrong.findViewById<View>(R.id.close).performClick()

        // With NFC turned off, the next signing attempt shows sign_error_nfc_permission, whose
        // button1 must open the NFC settings screen.
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(false)
        sign.get().findViewById<View>(R.id.sign_button).performClick()
        sign.get().tapInDialog("SigningDialog", R.id.ok_button)
        sign.get().tapInDialog("sign_error_nfc_permission", R.id.button1)
        assertEquals(Settings.ACTION_NFC_SETTINGS, sign.get().startedActivity().action)
    }
}
