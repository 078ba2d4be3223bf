/*
 * Decides whether a URL is handled outside the browser and launches it. handleUrl takes a type and
 * an intent from UrlClassifier, then, by type, starts an activity through context, may close the
 * tab given by tabId, or loads a fallback in commonBrowser. True means handled here and false
 * leaves the URL to the caller; the install and app-launch cases may throw UrlHandleException.
 */
package jp.co.weltalin.android.yjtop.domain.browser.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import jp.co.weltalin.android.commonbrowser.CommonBrowser
import jp.co.weltalin.android.commonbrowser.util.UrlClassifier
import java.net.URISyntaxException
import java.util.regex.Pattern

/**
 * Handles URLs that are to be opened outside the browser, such as in other apps.
 */
class UrlHandler(
    private val commonBrowser: CommonBrowser? = null,
    private val urlClassifier: UrlClassifier,
    private val context: Context
) {
    @Throws(UrlHandleException::class)
    fun handleUrl(url: String, tabId: Long = -1, currentUrl: String? = null): Boolean {
        val result = urlClassifier.classify(url)
        val intent = result.intent

        // An unmatched result or a missing intent returns false, so the caller keeps handling the
        // URL.
        if (!result.isMatched || intent == null) {
            return false
        }

        return when (result.type) {
            // Exceptions from startActivity here reach the caller as they are, not as
            // UrlHandleException.
            UrlClassifier.Type.WTAI_MC -> {
                context.startActivity(intent)
                commonBrowser?.closeTab(tabId)
                true
            }
            UrlClassifier.Type.WEB_URL_ASSOCIATED_APP_AVAILABLE -> {
                // This assignment replaces any flags the classifier put on the intent.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                addReferrer(intent, currentUrl)
                context.startActivity(intent)
                // LINEアカウント連携の場合は、アプリ遷移後に現在のタブを閉じない
                // LINEアカウント連携に遷移するURLの正規表現パターン
                val regexPattern = "https://line(-rc|-beta)?.me/R/nv/settings/accountCenter/callback[/?].*"
                // matches() needs the whole URL to fit, so .../accountCenter/callback?code=1 keeps
                // the tab while .../callbackX closes it.
                val pattern = Pattern.compile(regexPattern)
                val matcher = pattern.matcher(url)
                if (!matcher.matches()) {
                    commonBrowser?.closeTab(tabId)
                }
                true
            }
            UrlClassifier.Type.WEB_URL_GOOGLE_PLAY -> {
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    return false
                }
                true
            }
            UrlClassifier.Type.GOOGLE_PLAY_FOR_INSTALL -> {
                try {
                    val fallbackUrl: String? = getFallbackUrl(url)
                    // An http(s) browser_fallback_url is loaded in the current tab instead of
                    // opening the store; without commonBrowser the store is opened.
                    if (fallbackUrl != null && (fallbackUrl.startsWith("https://") || fallbackUrl.startsWith("http://")) && commonBrowser != null) {
                        commonBrowser.loadUrl(fallbackUrl)
                    } else {
                        context.startActivity(intent)
                        commonBrowser?.closeTab(tabId)
                    }
                } catch (e: ActivityNotFoundException) {
                    throw UrlHandleException("intentを使うアプリのGooglePlay起動に失敗", e)
                }
                true
            }
            UrlClassifier.Type.LAUNCH_APP -> {
                try {
                    launchIntent(intent, tabId, currentUrl)
                } catch (e: Throwable) {
                    if (e is ActivityNotFoundException || e is SecurityException) {
                        if (url.startsWith("snssdk") || url.startsWith("fb://")) {
                            // 特定のアプリが入っていない端末ではActivityNotFoundException
                            // エラーがスローされるので問題無視します
                        } else {
                            throw UrlHandleException("intentを起動しようとしたが失敗", e)
                        }
                    } else {
                        throw UrlHandleException("intentを起動しようとしたが失敗", e)
                    }
                }
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Adds EXTRA_REFERRER only when currentUrl is non-null and parses to a non-null Uri; otherwise
     * the intent is left as is.
     */
    private fun addReferrer(intent: Intent, currentUrl: String?) {
        if (currentUrl != null) {
            val uri = UriUtil.Parser.parse(currentUrl)
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_REFERRER, uri)
            }
        }
    }

    /**
     * Adds CATEGORY_BROWSABLE and clears the explicit component on the intent and its selector, so
     * the intent resolves only to activities that accept browsable intents and not to a component
     * named in the URL; then it launches and closes the tab.
     */
    private fun launchIntent(intent: Intent, tabId: Long, currentUrl: String?) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // This assignment replaces any flags parsed from the URL with NEW_TASK alone.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.component = null
        val selector = intent.selector

        if (selector != null) {
            selector.addCategory(Intent.CATEGORY_BROWSABLE)
            selector.component = null
        }

        addReferrer(intent, currentUrl)

        if (context is Activity) {
            // startActivityIfNeeded returns false when this activity would handle the intent
            // itself, and the tab then stays open.
            val matches = context.startActivityIfNeeded(intent, -1)
            if (matches) {
                commonBrowser?.closeTab(tabId)
            }
        } else {
            context.startActivity(intent)
            commonBrowser?.closeTab(tabId)
        }
    }

    /**
     * Returns the browser_fallback_url extra, null when it is absent, or the initial empty string
     * when parsing throws; handleUrl treats both null and empty as no fallback.
     */
    private fun getFallbackUrl(url: String): String? {
        // UrlClassifierの内容依存
        var fallbackUrl: String? = ""
        try {
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            fallbackUrl = intent.getStringExtra("browser_fallback_url")
        } catch (e: URISyntaxException) {
        }
        return fallbackUrl
    }

    class UrlHandleException : Exception {
        constructor(message: String, throwable: Throwable) : super(message, throwable) {}
        constructor(message: String) : super(message) {}
    }

    companion object {
    }
}
