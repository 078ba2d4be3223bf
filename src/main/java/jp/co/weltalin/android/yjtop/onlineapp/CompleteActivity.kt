/*
 * Shows the completion screen for an online application. onCreate reads the OnlineApplication that
 * createIntent put into the intent, builds the presenter from the component and binds the screen,
 * then lays out the views and fills in the application details. Button presses, link taps, back
 * and pause/resume are each reported to the presenter first, after which the activity itself
 * closes or opens a browser. input and presenter are lateinit, so any code touching them must run
 * after onCreate has assigned them.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication

import jp.co.weltalin.android.yjtop.databinding.ActivityCompleteBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.CompleteScreen

class CompleteActivity : BaseActivity(), CompleteView, ScreenProvider<CompleteScreen> {
    /**
     * createIntent stores the input under the key "input", the same key onCreate reads back with
     * getSerializableExtra.
     */
    companion object Launcher {
        @JvmStatic
        fun createIntent(activity: Activity, input: OnlineApplication): Intent {
            return Intent(activity, CompleteActivity::class.java).apply {
                putExtra("input", input)
            }
        }
    }

    /**
     * Inflated on first access, which setupViews triggers through setContentView.
     */
    private val binding: ActivityCompleteBinding by lazy { ActivityCompleteBinding.inflate(layoutInflater) }
    private lateinit var input: OnlineApplication

    /**
     * Supplies both the presenter and the module whose screen getScreen returns.
     */
    private var component: CompleteComponent = DefaultCompleteComponent()
    lateinit var presenter: CompletePresenter

    private fun setupViews() {
        setContentView(binding.root)
        setupToolbar(binding.toolbar, false)
        binding.closeButton.setOnClickListener { view ->
            presenter.onCloseButtonClick()
            close()
        }
        binding.openUrlButton.setOnClickListener { view ->
            presenter.onOpenUrlButtonClick()
            openDefaultUrl()
        }
        binding.header.container.setBackgroundColor(
            ContextCompat.getColor(this, 2131100310)
        )
        binding.header.label.setBackgroundColor(
            ContextCompat.getColor(this, 2131100310)
        )
        binding.header.label.setTextColor(ContextCompat.getColor(this, 2131100543))
        binding.header.label.typeface = Typeface.DEFAULT_BOLD

        // The first message has an empty bottom part, so only its top and link text appear; the
        // second links to the procedure id message.
        setClickableMessages(
            this, binding.completeInfo, getString(2131821324),
            getString(2131821325),
            getString(2131821326), "", "tag_result_link"
        )
        setClickableMessages(
            this, binding.warningOverview, getString(2131821330),
            getString(2131821331), getProcedureIdMessage(),
            getString(2131821332), "tag_warning_link"
        )
    }

    // Link target of the warning message, formatted with the procedure id
    private fun getProcedureIdMessage(): String = getString(2131821356, input.procedureId)

    /**
     * Converts three HTML fragments, with newlines turned into <br>, and makes only the middle one
     * clickable: the span runs from the end of the top part to the end of the link part. For
     * example, a 10-character top and 5-character link give a span over 10 to 15. A tap hands tag
     * and url to the presenter rather than opening the url here.
     */
    private fun setClickableMessages(
        context: Context, textView: TextView, topMessage: String, linkMessage: String,
        url: String, bottomMessage: String, tag: String
    ) {
        val messageTop = HtmlCompat.fromHtml(topMessage.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val messageLink = HtmlCompat.fromHtml(linkMessage.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val messageBottom = HtmlCompat.fromHtml(bottomMessage.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val span = SpannableStringBuilder().append(messageTop).append(messageLink)
        span.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) = presenter.onLinkClick(tag, url)
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, 2131099673)
                ds.isUnderlineText = false
            }
        }, messageTop.length, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Appending after setSpan with SPAN_EXCLUSIVE_EXCLUSIVE keeps the bottom text outside the
        // clickable range.
        textView.text = span.append(messageBottom)
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun openUrl(url: String) {
        startActivity(BrowserIntents.createIntent(this, url))
        // Finishing after starting the browser means this screen does not stay behind it.
        finish()
    }

    fun showApplicationDetails() {
        binding.mailTitle.text = input.mailTitle
        binding.senderMailAddress.text = input.senderMailAddress
        binding.procedureTitle.text = input.procedureTitle
        binding.municipalityName.text = input.municipalityName
    }

    fun close() {
        finish()
    }

    override fun getScreen(): CompleteScreen = component.module().screen

    fun openDefaultUrl() {
        openUrl(getString(2131821322))
    }

    /**
     * Reports to the presenter, then finishes directly instead of calling super.
     */
    override fun onBackPressed() {
        presenter.onBackPressed()
        close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or wrongly typed extra throws here, before the presenter or any view is set
        // up.
        input = intent.getSerializableExtra("input") as? OnlineApplication
                ?: throw IllegalStateException()
        // The presenter must exist before setupViews, whose listeners and spans call it.
        presenter = component.createPresenter(this, input)
        component.module().bind(this)

        setupViews()
        showApplicationDetails()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Passes the same link target and procedure id message that the views link to.
        presenter.onResume(getString(2131821326), getProcedureIdMessage())
    }
}
