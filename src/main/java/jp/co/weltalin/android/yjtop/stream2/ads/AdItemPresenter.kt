package jp.co.weltalin.android.yjtop.stream2.ads

/** What an ad row ([YdnAdItem]) asks of the list that holds it. */
fun interface AdItemPresenter {
    fun isLoggedIn(): Boolean
}
