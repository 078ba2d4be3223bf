/*
 * Builds a row of tappable icons inside one LinearLayout for the coupon screen and reports each
 * tap through BrandClickListener. Each bindBrandList call clears the container and inflates a
 * fresh item view for the campaign, every brand, and the optional LYP mileage and takarabako
 * entries. Every item's image goes through the shared imageLoader with the same coupon drawables
 * and border options. The show-all button is shown or hidden on each bind.
 */
package jp.co.weltalin.android.yjtop.stream2.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultImageLoader
import jp.co.weltalin.android.yjtop.common.ImageLoader
import jp.co.weltalin.android.yjtop.common.ui.ImageOptions
import jp.co.weltalin.android.yjtop.domain.model.coupon.Brands
import stream.BaseViewHolder

class BrandViewHolder(itemView: View) : BaseViewHolder(itemView) {

    companion object {
        /**
         * The view is inflated with attachToRoot false, so the RecyclerView attaches it itself.
         */
        fun create(parent: ViewGroup): BrandViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.home_coupon_brand_list, parent, false)
            return BrandViewHolder(view)
        }
    }

    private val context = itemView.context

    private val brandContainer: LinearLayout = itemView.findViewById(R.id.coupon_brand_container)
    private val showAllView: View = itemView.findViewById(R.id.coupon_show_all_btn)

    private var imageLoader: ImageLoader = DefaultImageLoader()

    /**
     * onBrandClick receives the index in brandList. The campaign and the two extra items are not
     * counted, so it can differ from the child's position in the container.
     */
    interface BrandClickListener {
        fun onCampaignClick()

        fun onBrandClick(index: Int)

        fun onLypMileageClick()

        fun onTakarabakoClick()

        fun onShowAllClick()
    }

    fun bindBrandList(
            campaign: Brands.Campaign,
            brandList: List<Brands.Brand>,
            takarabako: Brands.Takarabako?,
            lypMileage: Brands.LypMileage?,
            isShowAll: Boolean,
            callback: BrandClickListener
    ) {
        // Holders are reused, so earlier children are removed first. Without this, every rebind
        // would add another full set of icons.
        brandContainer.removeAllViews()
        // When it is present, the campaign is always the first child.
        if (campaign.isPresent) {
            brandContainer.addView(createBrandView(campaign.imageUrl, {
                callback.onCampaignClick()
            }))
        }
        // Positions are 1-based: the extra item goes in front of the brand at that position
        brandList.forEachIndexed { i, brand ->
            if (lypMileage != null && i == lypMileage.position - 1) {
                // When both extras have the same position, LYP mileage comes before takarabako.
                // For example, with 3 brands and position 2 the order is brand0, mileage, brand1,
                // brand2.
                brandContainer.addView(createBrandView(lypMileage.imageUrl, { callback.onLypMileageClick() }))
            }
            if (takarabako != null && i == takarabako.position - 1) {
                brandContainer.addView(createBrandView(takarabako.imageUrl, { callback.onTakarabakoClick() }))
            }
            brandContainer.addView(createBrandView(brand.imageUrl, { callback.onBrandClick(i) }, brand.isShowBadge))
        }
        // Positions past the end of the list are appended after all brands
        if (lypMileage != null && lypMileage.position > brandList.size) {
            // With 3 brands, position 4 or higher appends the item at the end, and mileage again
            // goes before takarabako. With an empty list, position 1 also appends. A position of 0
            // or below matches no index and is not greater than the size, so that item is not
            // shown.
            brandContainer.addView(createBrandView(lypMileage.imageUrl, { callback.onLypMileageClick() }))
        }
        if (takarabako != null && takarabako.position > brandList.size) {
            brandContainer.addView(createBrandView(takarabako.imageUrl, { callback.onTakarabakoClick() }))
        }

        if (!isShowAll) {
            showAllView.visibility = View.GONE
        } else {
            showAllView.visibility = View.VISIBLE
            // The listener is replaced on every bind, so the button calls the callback from the
            // latest bind.
            showAllView.setOnClickListener {
                callback.onShowAllClick()
            }
        }
    }

    private fun createBrandView(imageUrl: String,
                                clickAction: () -> Unit,
                                isShowBadge: Boolean = false): View {
        val v = View.inflate(context, R.layout.home_coupon_brand_list_item, null)
        val iconImage = v.findViewById<ImageView>(R.id.coupon_brand_image)
        loadIconImage(iconImage, imageUrl)

        val newBadge = v.findViewById<ImageView>(R.id.coupon_brand_new_badge)
        newBadge.visibility = if (isShowBadge) View.VISIBLE else View.GONE
        // A tap hides the badge only on this view. The next bind rebuilds the view and restores
        // the badge from isShowBadge.
        v.setOnClickListener {
            clickAction()
            if (isShowBadge) {
                newBadge.visibility = View.GONE
            }
        }
        return v
    }

    private fun loadIconImage(iconImage: ImageView, imageUrl: String) {
        // The arguments are the placeholder while loading, the image on error, and ImageOptions
        // carrying a transform drawable, a border color and a border stroke width.
        imageLoader.load(
                imageUrl,
                iconImage,
                R.drawable.coupon_image_loading,
                R.drawable.coupon_image_error,
                ImageOptions(
                        context,
                        R.drawable.coupon_image_transform,
                        R.color.coupon_list_image_border,
                        R.dimen.coupon_brand_item_image_border_stroke_width
                )
        )
    }
}
