package jp.co.weltalin.android.commonbrowser

import android.content.Context
import android.view.ActionMode
import android.webkit.WebView

/** Makes the menu of a text selection in a browser page: [createCallback] wraps the web view's own one. */
interface ActionModeCallbackFactory {
    fun createCallback(originalView: WebView, originalCallback: ActionMode.Callback2, type: Int): ActionMode.Callback2
}

/** A browser tab's web view: the menu of a text selection in its page goes through the factory the app sets, if any. */
open class ActionModeWebView(context: Context) : WebView(context) {

    private var actionModeCallbackFactory: ActionModeCallbackFactory? = null

    fun setActionModeCallbackFactory(factory: ActionModeCallbackFactory?) {
        actionModeCallbackFactory = factory
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        val factory = actionModeCallbackFactory
        if (factory == null || callback !is ActionMode.Callback2) return super.startActionMode(callback, type)
        return super.startActionMode(factory.createCallback(this, callback, type), type)
    }
}
