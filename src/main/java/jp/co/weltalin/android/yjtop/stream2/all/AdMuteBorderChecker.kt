/*
 * Gives ad-mute rows a border exactly when the presenter reports that the next row is a
 * middle-layout digest.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.stream2.ads.AdMuteItem

class AdMuteBorderChecker internal constructor(private val presenter: AllAdapterPresenter) : AdMuteItem.AdMuteBorderBehavior {
    override fun needsBorder(position: Int): Boolean = presenter.isNextDigestMedium(position)
}
