package jp.co.weltalin.android.yjtop.browser.page

import androidx.fragment.app.Fragment

/** What a page client gives the browser page for its pages: the navibar they show. */
class BrowserPageOptions private constructor(val fragment: Fragment?) {
    class Builder {
        private var fragment: Fragment? = null

        fun setFragment(fragment: Fragment) = apply { this.fragment = fragment }

        fun build() = BrowserPageOptions(fragment)
    }
}
