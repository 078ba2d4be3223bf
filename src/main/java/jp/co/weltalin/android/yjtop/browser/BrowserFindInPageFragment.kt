/*
 * Runs an in-page text search in the browser. Typed text is copied into an overlay label and sent
 * to a FindInPageController, and the controller's final count callback fills in the total and
 * current match labels. The previous and next buttons are enabled only when there are two or more
 * matches; they wrap a local 1-based counter and ask the controller to step. A search session
 * starts in onCreate from the activity's browser, which needs the connector that onAttach stores,
 * or later through initFindController. closeFindInPage ends the session.
 */
package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.commonbrowser.FindInPageController
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.common.SoftInputHelper
import jp.co.weltalin.android.yjtop.databinding.FragmentFindInPageBinding
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.ServiceLogEvent

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that fragment recreation needs.
 */
class BrowserFindInPageFragment constructor(
    private val serviceLogger: ServiceLogger<ServiceLogEvent> = ServiceLogger(
        ServiceLogEvent()
    ),
    private val softInput: SoftInputHelper = SoftInputHelper()
) : Fragment(R.layout.fragment_find_in_page) {
    /**
     * Implemented by the parent fragment, which is told when the close button is pressed;
     * onActivityCreated looks it up.
     */
    interface FindInPageHost {
        fun onFindClosed()
    }

    private var binding: FragmentFindInPageBinding by BindingDelegates.of(this)
    /**
     * Null before a session starts and after closeFindInPage; the public getter lets callers check
     * whether a session is active.
     */
    var findController: FindInPageController? = null
        private set
    private var parentListener: FindInPageHost? = null
    private lateinit var browserActivityConnector: BrowserActivityConnector
    /**
     * Both counters copy the last completed search result; moveToMatch keeps currentMatch between
     * 1 and matchCount.
     */
    private var matchCount = 0
    private var currentMatch = 1

    // Hides the input behind the overlay text when it holds a keyword, then closes the keyboard.
    private fun clearSearchText() {
        // An empty field stays visible and editable; only a real keyword is swapped for the
        // overlay.
        if (binding.findEditText.text.isNotEmpty()) {
            binding.findEditText.visibility = View.GONE
            binding.findOverlayText.visibility = View.VISIBLE
        }
        softInput.hide(binding.findEditText)
    }

    /**
     * Clearing the text first fires the text watcher's blank branch while the controller is still
     * set, so highlights are cleared before finish, but only when the fragment is visible.
     */
    fun closeFindInPage() {
        if (findController == null) return
        binding.findEditText.setText("")
        findController?.finish()
        findController = null
    }

    /**
     * With matchCount 3, "next" from 3 gives 4, which wraps to 1, and "previous" from 1 gives 0,
     * which wraps to 3.
     */
    private fun moveToMatch(isNext: Boolean) {
        if (isNext) {
            ++currentMatch
        } else {
            --currentMatch
        }
        if (currentMatch > matchCount) {
            currentMatch = 1
        }
        if (currentMatch <= 0) {
            currentMatch = matchCount
        }
        setMatchNumberTextView(binding.findCurrentNumber, currentMatch)
        // The controller does its own stepping; the local counter only drives the label.
        findController?.findNext(isNext)
    }

    /**
     * Keeps an existing session, so repeated calls start nothing new.
     */
    fun initFindController(browser: WebBrowser) {
        if (findController == null) {
            findController = browser.startFindInPage()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Null when the parent does not implement FindInPageHost; the close button then only hides
        // the keyboard and logs.
        parentListener = parentFragment as? FindInPageHost
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A context that is not a BrowserActivityConnector is logged and the exception rethrown,
        // so attaching fails.
        if (context is BrowserActivityConnector) {
            browserActivityConnector = context
        } else {
            IllegalArgumentException("this fragment can only be attached to BrowserActivityConnector").let {
                ErrorLogger.log(it)
                throw it
            }
        }

        // Links page and click logs to the activity's screen when the activity supplies one.
        if (context is ScreenProvider<*>) {
            serviceLogger.setParentScreen(context.getScreen())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation no session is started here; initFindController has to supply one.
        if (savedInstanceState != null) return
        findController = browserActivityConnector.getBrowser().startFindInPage()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again brings back the field with the overlay visible and opens the
        // keyboard.
        if (!hidden) {
            showFindBar(true)
        }
    }

    override fun onResume() {
        super.onResume()

        serviceLogger.logView(serviceLogger.getModule().views().page())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentFindInPageBinding.bind(view)

        // Navigation stays off until a search reports at least two matches.
        setNavigationEnabled(false)

        with(binding) {
            // Keeps the input text size in line with the overlay text.
            val drawListener = object : ViewTreeObserver.OnDrawListener {
                override fun onDraw() {
                    findEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, findOverlayText.textSize)
                }
            }
            // The draw listener is added now if the field is already attached and again on each
            // later attach, and removed on detach.
            if (findEditText.isAttachedToWindow) findEditText.viewTreeObserver.addOnDrawListener(drawListener)
            findEditText.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.viewTreeObserver.addOnDrawListener(drawListener)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    v.viewTreeObserver.removeOnDrawListener(drawListener)
                }
            })

            findEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable?) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Changes made while the fragment is not visible are ignored.
                    if (!isVisible || s == null) return
                    // Text identical to the overlay is skipped, so the same keyword is not
                    // searched twice.
                    if (findOverlayText.text != s.toString()) {
                        // The first edit after the overlay was shown restores its normal colour
                        // and the input hint.
                        if (findOverlayText.visibility == View.VISIBLE) {
                            findOverlayText.visibility = View.GONE
                            findOverlayText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_900))
                            findEditText.hint = resources.getString(R.string.browser_find_hint)
                        }
                        findOverlayText.text = s.toString()

                        if (!s.isBlank()) {
                            val findController = this@BrowserFindInPageFragment.findController
                            if (findController != null) {
                                val keyword = s.toString()
                                // The callback can report partial counts; only the result with
                                // isDoneCounting set updates the UI and state.
                                findController.search(keyword) { index: Int, total: Int, isDoneCounting: Boolean ->
                                    if (!isDoneCounting) return@search
                                    // With total 1 navigation stays off but the number is bold;
                                    // with total 0 it is regular.
                                    setNavigationEnabled(total >= 2)
                                    findCurrentNumber.typeface = if (total < 1) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
                                    // With total 1500 and index 2, the total shows the overflow
                                    // label and the current number shows "2".
                                    setMatchNumberTextView(findMatches, total)
                                    setMatchNumberTextView(findCurrentNumber, index)
                                    findResultContainer.visibility = View.VISIBLE
                                    matchCount = total
                                    currentMatch = index
                                    ServiceLogger2.send(ServiceLogEvent.SearchResult.create())
                                }
                            }
                        } else {
                            // A blank keyword hides the results and the overlay, turns off
                            // navigation and removes highlights.
                            findResultContainer.visibility = View.GONE
                            findOverlayText.visibility = View.GONE
                            setNavigationEnabled(false)
                            findController?.clearMatches()
                        }
                    }
                }
            })

            // Releasing Enter commits the keyword behind the overlay; returning false leaves the
            // key event unconsumed.
            findEditText.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) clearSearchText()
                false
            }
            // Losing focus commits the keyword the same way.
            findEditText.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) clearSearchText()
            }
            // Tapping the overlay brings back the editable field without the overlay.
            findOverlayText.setOnClickListener {
                showFindBar()
            }
            findPreviousButton.setOnClickListener { view ->
                softInput.hide(findEditText)

                moveToMatch(false)
                serviceLogger.logClick(serviceLogger.getModule().clicks().previous())
            }
            findNextButton.setOnClickListener { view ->
                softInput.hide(findEditText)

                moveToMatch(true)
                serviceLogger.logClick(serviceLogger.getModule().clicks().next())
            }
            // Closing only notifies the host and hides the keyboard; it does not call
            // closeFindInPage here.
            findCloseButton.setOnClickListener { view ->
                parentListener?.onFindClosed()
                softInput.hide(findEditText)
                serviceLogger.logClick(serviceLogger.getModule().clicks().close())
            }
        }
    }

    /**
     * Clearing focusability along with the enabled flag keeps disabled buttons out of focus
     * navigation.
     */
    private fun setNavigationEnabled(isEnable: Boolean) {
        binding.findPreviousButton.apply {
            this.isEnabled = isEnable
            this.isFocusable = isEnable
        }
        binding.findNextButton.apply {
            this.isEnabled = isEnable
            this.isFocusable = isEnable
        }
    }

    // Numbers above 999 are shown with a fixed overflow label.
    private fun setMatchNumberTextView(textView: TextView, number: Int) {
        // 1000 shows the overflow label, while 999 is shown as "999".
        if (number > 999) {
            textView.setText(R.string.browser_find_match_number_over)
        } else {
            textView.text = number.toString()
        }
    }

    /**
     * The default hides the overlay so the field is editable; onHiddenChanged passes true instead.
     */
    fun showFindBar(showOverLay: Boolean = false) {
        binding.findEditText.visibility = View.VISIBLE
        binding.findOverlayText.visibility = if (showOverLay) View.VISIBLE else View.GONE
        binding.findEditText.requestFocus()
        softInput.show(binding.findEditText)
    }

    companion object

}
