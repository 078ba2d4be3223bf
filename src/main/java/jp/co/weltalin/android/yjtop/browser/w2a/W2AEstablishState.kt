package jp.co.weltalin.android.yjtop.browser.w2a

import jp.co.weltalin.android.yjtop.domain.model.W2APromoBalloon

/** What the promotion shows: the served balloon, or nothing. */
data class W2AEstablishState(val balloon: W2APromoBalloon? = null)
