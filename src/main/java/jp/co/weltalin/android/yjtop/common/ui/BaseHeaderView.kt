/*
 * A header bar that swaps between a static search box (headerSearchBox) and an editable query
 * field (searchHeaderEditText). For each HeaderStyle it shows or hides the mic, camera, delete,
 * reload, search-button and window-count controls. setListener wires every click, the Enter key
 * and a text watcher to one Listener. The shared keyword field is written by setOmniboxText,
 * setQuery and the watcher. It is passed to the click callbacks and compared by the watcher, which
 * reports only text that differs from it.
 */
package jp.co.weltalin.android.yjtop.common.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import jp.co.weltalin.android.yjtop.databinding.HeaderBinding
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.SoftInputHelper
import jp.co.weltalin.android.yjtop.domain.model.SearchQueryType
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings

open class BaseHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * attachToRoot is true, so the header layout's children are added directly under this
     * LinearLayout.
     */
    val headerBinding = HeaderBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Read only by the query watcher; the click handlers capture the listener passed to
     * setListener instead.
     */
    private var listener: Listener = Listener()

    val softInput = SoftInputHelper()

    var keyword = ""

    fun hideSoftInput() = softInput.hide(headerBinding.searchHeaderEditText)

    /**
     * Null or empty text shows mic and camera and hides delete; any other text does the reverse,
     * so the two groups are never shown together.
     */
    fun updateQueryButtons(query: CharSequence?) = with(headerBinding) {
        if (query.isNullOrEmpty()) {
            searchHeaderDeleteButton.isVisible = false
            headerSearchBoxMic.isVisible = true
            headerSearchBoxCamera.isVisible = true
        } else {
            searchHeaderDeleteButton.isVisible = true
            headerSearchBoxMic.isVisible = false
            headerSearchBoxCamera.isVisible = false
        }
    }

    fun setWindowCount(windowCount: Int) {
        // Zero or negative counts are shown as 1, e.g. -3 gives 1 and 5 stays 5.
        val count = if (windowCount <= 0) 1 else windowCount
        headerBinding.headerIconWindowContainer.updateTabCount(count)
    }

    /*
     * public accessor
     */
    fun getHeaderSearchBoxMic(): ImageView = headerBinding.headerSearchBoxMic

    /**
     * Reads the edit field directly, so it can differ from keyword when the text was changed
     * without going through the watcher.
     */
    fun getQuery(): String = headerBinding.searchHeaderEditText.text.toString()

    fun getSearchHeaderEditText(): EditText = headerBinding.searchHeaderEditText

    /**
     * Each branch sets the visibility of the controls it needs; SearchSuggest sets mic, camera and
     * delete through updateQueryButtons from the current text.
     */
    fun applyHeaderStyle(headerStyle: HeaderStyle) {
        with(headerBinding) {
            when (headerStyle) {
                is HeaderStyle.SearchSuggest -> {
                    // The SearchSuggest lines below override every visibility BrowserReload set,
                    // so only its card background and border changes remain.
                    if (headerStyle.isFromCommonWebPage) {
                        // 共通Webページからの場合は先にBrowserReloadのスタイルを適用する
                        applyHeaderStyle(HeaderStyle.BrowserReload)
                    }
                    headerSearchBox.isVisible = false
                    searchHeaderEditText.isVisible = true
                    browserReloadButton.isVisible = false
                    searchButtonGroup.isVisible = false
                    headerIconWindowContainer.isVisible = false
                    updateQueryButtons(searchHeaderEditText.text)
                    requestQueryFocus()
                }
                HeaderStyle.Search -> {
                    headerSearchBox.isVisible = true
                    searchHeaderEditText.isVisible = false
                    headerSearchBoxMic.isVisible = true
                    headerSearchBoxCamera.isVisible = true
                    browserReloadButton.isVisible = false
                    searchHeaderDeleteButton.isVisible = false
                    searchButtonGroup.isVisible = true
                    headerIconWindowContainer.isVisible = true
                }
                HeaderStyle.SearchWithoutWindow -> {
                    headerSearchBox.isVisible = true
                    searchHeaderEditText.isVisible = false
                    headerSearchBoxMic.isVisible = true
                    headerSearchBoxCamera.isVisible = true
                    browserReloadButton.isVisible = false
                    searchHeaderDeleteButton.isVisible = false
                    searchButtonGroup.isVisible = true
                    headerIconWindowContainer.isVisible = false
                }
                HeaderStyle.BrowserReload -> {
                    headerSearchBox.isVisible = true
                    searchHeaderEditText.isVisible = false
                    headerSearchBoxMic.isVisible = false
                    headerSearchBoxCamera.isVisible = false
                    browserReloadButton.isVisible = true
                    searchHeaderDeleteButton.isVisible = false
                    searchButtonGroup.isVisible = false
                    headerIconWindowContainer.isVisible = false
                    // No other style restores the card colour or the border; applyTextBoxStyle is
                    // what shows the border again.
                    if (isKisekae) {
                        headerSearchFrame.setCardBackgroundColor(color(R.color.bg_white))
                    } else {
                        headerSearchFrameBorder.isVisible = false
                        headerSearchFrame.setCardBackgroundColor(color(R.color.bg_gray))
                    }
                }
            }
        }
    }

    /**
     * The second run block sets the text colour and overwrites the first block's drawable padding
     * with the searchapp value.
     */
    fun applyTextBoxStyle() {
        headerBinding.headerSearchIconBlock.isVisible = false
        // The bounds are set by hand because setCompoundDrawables uses the drawable's existing
        // bounds; a null drawable just leaves no icon.
        val searchIcon = ContextCompat.getDrawable(context, R.drawable.ic_search_box)?.apply {
            val iconSize = resources.getDimensionPixelSize(R.dimen.smartabBtnSize)
            setBounds(0, 0, iconSize, iconSize)
        }
        headerBinding.headerSearchFrameBorder.isVisible = true
        headerBinding.headerSearchBox.run {
            setCompoundDrawables(searchIcon, null, null, null)
            compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.header_search_box_drawable_padding)
        }
        headerBinding.headerSearchBox.run {
            setTextColor(color(R.color.header_search_box_text_searchapp))
            setCompoundDrawables(searchIcon, null, null, null)
            compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.header_search_box_drawable_padding_searchapp)
        }
        headerBinding.headerSearchBackground.setBackgroundResource(R.drawable.background_header_search_box_4_searchapp)
    }

    /** The header came into view (shown) or left it (hidden) on its screen; the home's app bar tells. */
    open fun onVisible() {}

    open fun onHidden() {}

    /** The screen with the header was entered (resumed) or left (paused). */
    open fun onEnter() {}

    open fun onLeave() {}

    fun requestQueryFocus() = headerBinding.searchHeaderEditText.requestFocus()

    /**
     * Runs only when the view is inflated from XML, so an instance built in code leaves the window
     * container unconfigured.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        headerBinding.headerIconWindowContainer.run {
            setForHome(true)
            setKisekae(isKisekae)
        }
    }

    fun showSoftInput() = softInput.show(headerBinding.searchHeaderEditText)

    val isQueryFocused: Boolean get() = headerBinding.searchHeaderEditText.hasFocus()

    fun clearHint() {
        headerBinding.headerSearchBox.hint = ""
    }

    /**
     * Read fresh from the KisekaeSettings instance on each access; true only when it is applied
     * and not the default.
     */
    private val isKisekae: Boolean get() = KisekaeSettings.getInstance().let { it.isApplied() && !it.isDefault() }

    fun setListener(listener: Listener) {
        this.listener = listener
        with(headerBinding) {

            // Both this box and the edit field report onSearchBoxClick with the current keyword.
            headerSearchBox.setOnClickListener {
                listener.onSearchBoxClick(keyword)
            }

            headerSearchButton.setOnClickListener {
                listener.onSearchButtonClick(keyword)
            }

            headerSearchBoxMic.setOnClickListener {
                listener.onMicClick()
            }

            headerSearchBoxCamera.setOnClickListener {
                listener.onCameraClick()
            }

            searchHeaderDeleteButton.setOnClickListener {
                listener.onDeleteClick()
            }

            headerIconWindowContainer.setOnClickListener {
                listener.onWindowClick()
            }

            searchHeaderEditText.run {
                setOnClickListener {
                    listener.onSearchBoxClick(keyword)
                }
                // Only the ACTION_DOWN of Enter is consumed; the ACTION_UP and other keys return
                // false and take the normal path.
                setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                        listener.onEnterPressed()
                        true
                    } else {
                        false
                    }
                }
                // Each call to setListener adds one more watcher.
                addTextChangedListener(queryWatcher())
            }
        }
    }

    /**
     * Only the static box changes; the edit field and its watcher are untouched.
     */
    fun setOmniboxText(text: String) {
        keyword = text
        headerBinding.headerSearchBox.text = text
    }

    fun setPlaceholder(text: String) {
        // An empty placeholder falls back to the default prompt string.
        headerBinding.headerSearchBox.hint = text.ifEmpty {
            resources.getString(R.string.header_search_box_prompt)
        }
    }

    fun setQuery(query: String?) = with(headerBinding.searchHeaderEditText) {
        // setText runs the watcher synchronously before keyword is assigned below, so a query that
        // differs from the old keyword fires onQueryChanged.
        setText(query)
        if (text != null) {
            // Focus and selection are posted to run after the current message is handled. A
            // URL-type query is fully selected; otherwise the cursor goes to the end, e.g. "abc"
            // puts it at 3.
            post {
                requestFocus()
                if (SearchQueryType.URL == SearchQueryType.getType(text.toString())) {
                    selectAll()
                } else {
                    setSelection(text.length)
                }
            }
        }
        // A null query leaves keyword as "".
        keyword = query.orEmpty()
    }

    private fun queryWatcher() = object : TextWatcher {
        override fun afterTextChanged(s: Editable) = Unit
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        // With keyword "abc", new text "abc" is ignored. New text "abcd" shows the delete button,
        // sets keyword to "abcd" and reports onQueryChanged("abcd").
        override fun onTextChanged(newQuery: CharSequence, start: Int, before: Int, count: Int) {
            if (newQuery.toString() == keyword) {
                return
            }
            updateQueryButtons(newQuery)
            keyword = newQuery.toString()
            listener.onQueryChanged(newQuery.toString())
        }
    }

    private fun color(@ColorRes id: Int) = ContextCompat.getColor(context, id)

    /**
     * Every callback is an empty default, so a subclass overrides only the events it handles.
     */
    open class Listener {
        open fun onSearchButtonClick(keyword: String) {}
        open fun onSearchBoxClick(keyword: String) {}
        open fun onMicClick() {}
        open fun onCameraClick() {}
        open fun onDeleteClick() {}
        open fun onWindowClick() {}
        open fun onQueryChanged(newQuery: String) {}
        open fun onEnterPressed() {}
    }

    /**
     * Only SearchSuggest carries data; the when in applyHeaderStyle covers all four cases without
     * an else.
     */
    sealed class HeaderStyle {
        object Search : HeaderStyle()
        object SearchWithoutWindow : HeaderStyle()
        object BrowserReload : HeaderStyle()
        data class SearchSuggest(val isFromCommonWebPage: Boolean) : HeaderStyle()
    }
}
