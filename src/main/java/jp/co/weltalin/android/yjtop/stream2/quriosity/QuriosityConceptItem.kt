/*
 * Binds one digest to a recycled row and hands its tap, long press and menu binding to the host
 * that owns the list. The row keeps no state of its own beyond the digest.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.ListItemSource
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityDigestView

/** A digest (concept) row of a list: a tap opens it, a long press its menu. Equal by its digest. */
class QuriosityConceptItem(
    val quriosity: QuriosityDigest,
    private val listener: QuriosityAdapterHost,
    @Suppress("UNUSED_PARAMETER") source: ListItemSource
) : ListItem<QuriosityConceptViewHolder> {

    override fun viewType(): Int = 400

    /**
     * Each bind installs a fresh digest listener, so a recycled holder reports taps for the item
     * bound last, not for the one it showed before.
     */
    override fun bind(viewHolder: QuriosityConceptViewHolder) {
        viewHolder.bindDigest(quriosity, VisitedList.getInstance())
        viewHolder.setOnDigestClickListener(object : QuriosityDigestView.DigestListener {
            override fun onDigestClick(item: QuriosityDigest) = listener.onConceptClick(this@QuriosityConceptItem)
            override fun onDigestLongClick(item: QuriosityDigest) = listener.onConceptRemoved(this@QuriosityConceptItem)
        })
        listener.bindConceptMenu(this, viewHolder.itemView)
    }

    /**
     * If the other object is null or of another type, the safe cast gives a null digest, which
     * never equals this item's non-null digest. Two items with equal digests are equal even if
     * their hosts differ.
     */
    override fun equals(other: Any?): Boolean = quriosity == (other as? QuriosityConceptItem)?.quriosity

    override fun hashCode(): Int = quriosity.hashCode()
}
