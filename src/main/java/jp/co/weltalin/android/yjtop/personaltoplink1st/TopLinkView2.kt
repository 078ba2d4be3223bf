package jp.co.weltalin.android.yjtop.personaltoplink1st

import jp.co.weltalin.android.yjtop.domain.model.PersonalTopLink1st

/** What [TopLinkPresenter] tells the personal top link's screen ([PersonalTopLink1stFragment]). */
interface TopLinkView2 {
    fun showTopLink1st(personalTopLink1st: PersonalTopLink1st)

    fun hideTopLink1st()

    /** The home's first top link is shown ([isTopLink1stVisible]) or not: the space above this link follows. */
    fun updateTopPadding(isTopLink1stVisible: Boolean)
}
