/*
 * A list row in place of a muted ad: it shows the ad's mute text, and when bound with its position
 * it asks the border behavior whether the stream border shows under it.
 */
package jp.co.weltalin.android.yjtop.stream2.ads

import jp.co.weltalin.android.yjtop.ads.ui.view.AdMuteViewHolder
import jp.co.weltalin.android.yjtop.domain.model.AdMuteText
import jp.co.weltalin.android.yjtop.stream2.ListItem

/** The place of a muted ad: its mute text, with a border where [behavior] asks for one. */
class AdMuteItem(val adMuteText: AdMuteText, private val behavior: AdMuteBorderBehavior) : ListItem<AdMuteViewHolder> {

    fun interface AdMuteBorderBehavior {
        fun needsBorder(position: Int): Boolean
    }

    override fun viewType(): Int = 299

    override fun bind(viewHolder: AdMuteViewHolder) = viewHolder.setText(adMuteText.text)

    /**
     * Sets the text first, then the border, so a recycled holder gets its border state set again
     * for this position on every positioned bind.
     */
    override fun bind(viewHolder: AdMuteViewHolder, position: Int) {
        bind(viewHolder)
        viewHolder.setStreamBorderVisible(behavior.needsBorder(position))
    }

    /**
     * Two items with equal mute texts are equal whatever their border behavior, and the hash code
     * follows the same text so hashed lookups agree with equals.
     */
    override fun equals(other: Any?): Boolean = adMuteText == (other as? AdMuteItem)?.adMuteText

    override fun hashCode(): Int = adMuteText.hashCode()
}
