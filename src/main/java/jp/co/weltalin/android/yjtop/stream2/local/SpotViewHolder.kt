/*
 * Binds a local spot into a stream row in a small or middle layout. The factory inflates the view
 * binding chosen by type, but the holder keeps only its root view and looks up the children by ID,
 * so both layouts must share those IDs. bind sets the name and visited state, the image or a
 * placeholder, the genre and the rating group. The click listener marks the title visited before
 * it calls the caller's callback.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.squareup.picasso.Picasso
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.databinding.LayoutStream2LocalSpotMiddleBinding
import jp.co.weltalin.android.yjtop.databinding.LayoutStream2LocalSpotSmallBinding
import jp.co.weltalin.android.yjtop.domain.model.LocalSpot
import jp.co.weltalin.android.yjtop.stream2.StreamViewHolder
import jp.co.weltalin.android.yjtop.stream2.StreamWrapper

class SpotViewHolder(binding: ViewBinding) : StreamViewHolder(binding.root) {

    enum class LayoutType {
        SMALL, MIDDLE;
    }

    companion object {
        /**
         * The receiver of with is the LayoutInflater, which each binding's inflate takes as this.
         */
        fun create(wrapper: StreamWrapper, type: LayoutType): SpotViewHolder = with(LayoutInflater.from(wrapper.viewGroup.context)) {
            return when (type) {
                LayoutType.SMALL -> SpotViewHolder(LayoutStream2LocalSpotSmallBinding.inflate(this, wrapper.viewGroup, false))
                LayoutType.MIDDLE -> SpotViewHolder(LayoutStream2LocalSpotMiddleBinding.inflate(this, wrapper.viewGroup, false))
            }
        }
    }

    /**
     * Looked up from the root view rather than read from the typed binding, so the one holder
     * works with either binding.
     */
    private val titleView: VisitedTextView = itemView.findViewById(R.id.stream_title)
    private val genreView: TextView = itemView.findViewById(R.id.stream_genre)
    private val imageView: ImageView = itemView.findViewById(R.id.stream_image)
    private val ratingView: TextView = itemView.findViewById(R.id.stream_rating)
    private val ratingBar: RatingBar = itemView.findViewById(R.id.stream_rating_stars)
    private val reviewCountView: TextView = itemView.findViewById(R.id.stream_review_count)

    fun bind(spot: LocalSpot.Spot) {
        titleView.text = spot.name
        // Visited state comes from the shared VisitedList and is keyed by the URL's key.
        titleView.isVisited = VisitedList.getInstance().isVisited(VisitedList.toKey(spot.url))

        // A null or blank URL gets the placeholder stretched with FIT_XY, and any pending load for
        // a recycled view is cancelled so it cannot replace the placeholder.
        if (spot.imageUrl.isNullOrBlank()) {
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            Picasso.get().cancelRequest(imageView)
            imageView.setImageResource(R.drawable.icn_noimage120)
        } else {
            // A real image is cropped to fill the view, and the placeholder again shows if the
            // load fails.
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            with(Picasso.get().load(spot.imageUrl)) {
                error(R.drawable.icn_noimage120)
                into(imageView)
            }
        }

        if (spot.genre.isNotBlank()) {
            genreView.text = spot.genre
            genreView.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the genre's space, so rows without a genre keep their layout.
            genreView.visibility = View.INVISIBLE
        }
        // The rating group shows only when both values are positive; a 4.0 rating with 0 reviews
        // hides the stars, the number and the count together.
        if (spot.rating > 0f && spot.reviewCount > 0) {
            ratingBar.rating = spot.rating
            // Float.toString gives text such as 3.5 for 3.5f and 4.0 for 4f.
            ratingView.text = spot.rating.toString()
            // The count is passed as a format argument to the string resource.
            reviewCountView.text = itemView.context.resources.getString(R.string.search_local_results_review_count, spot.reviewCount)
            ratingBar.visibility = View.VISIBLE
            ratingView.visibility = View.VISIBLE
            reviewCountView.visibility = View.VISIBLE
        } else {
            ratingBar.visibility = View.INVISIBLE
            ratingView.visibility = View.INVISIBLE
            reviewCountView.visibility = View.INVISIBLE
        }
    }

    fun setOnSpotClickListener(onSpotClick: () -> Unit) {
        itemView.setOnClickListener {
            // The title turns visited at once, before the callback, with no rebind needed.
            titleView.isVisited = true
            onSpotClick()
        }
    }
}
