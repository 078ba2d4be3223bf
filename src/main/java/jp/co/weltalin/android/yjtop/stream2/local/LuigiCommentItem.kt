/*
 * Wraps one Luigi comment as a stream item of view type 12 that fills a CommentViewHolder and
 * reports taps to a LuigiItemListener; equality and hashing depend on the comment alone.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.stream2.StreamItem

class LuigiCommentItem(val comment: Luigi.Comment, private val view: LuigiItemListener) : StreamItem<CommentViewHolder> {

    override fun equals(other: Any?): Boolean {
        // A non-LuigiCommentItem casts to null, and the non-null comment never equals null, so the
        // result is false.
        return comment == (other as? LuigiCommentItem)?.comment
    }

    override fun hashCode() = comment.hashCode()
    override fun bindAt(holder: CommentViewHolder, position: Int) = super.bindAt(holder, position)
    override val viewType: Int get() = 12

    override fun bind(holder: CommentViewHolder) = holder.run {

        bind(comment)

        setOnClick { view.onCommentClick(this@LuigiCommentItem) }
    }


}
