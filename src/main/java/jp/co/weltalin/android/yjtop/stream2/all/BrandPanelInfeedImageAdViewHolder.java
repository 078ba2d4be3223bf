/*
 * Holds one inflated brand panel ad view for the all tab's list. The row is built through the
 * static factory, and the listener, the ad and the border setting it receives all pass straight to
 * that view.
 */
package jp.co.weltalin.android.yjtop.stream2.all;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.ads.ui.view.BrandPanelInfeedImageAdView;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdClickAdapter;
import jp.co.weltalin.android.yjtop.stream2.ads.YdnAdListener;

/** The brand panel's in-feed image ad row ({@link BrandPanelInfeedImageAdView}): a tap reports the ad. */
public class BrandPanelInfeedImageAdViewHolder extends RecyclerView.ViewHolder {

    private final BrandPanelInfeedImageAdView view;

    private BrandPanelInfeedImageAdViewHolder(BrandPanelInfeedImageAdView view) {
        super(view);
        this.view = view;
    }

    /**
     * Inflates without attaching and leaves that to RecyclerView. The cast throws
     * ClassCastException if the layout's root is another view class.
     */
    public static BrandPanelInfeedImageAdViewHolder create(ViewGroup parent) {
        return new BrandPanelInfeedImageAdViewHolder((BrandPanelInfeedImageAdView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brand_panel_infeed_image_ad, parent, false));
    }

    public void setListener(YdnAdListener listener) {
        // Each call wraps the listener in a new YdnAdClickAdapter before handing it to the view.
        view.setYdnClickListener(new YdnAdClickAdapter(listener));
    }

    public void bind(AdData data) {
        view.setData(data);
    }

    /** The bottom border is left out above a middle digest, which draws its own. */
    public void setNextMiddleDigest(boolean nextMiddleDigest) {
        view.setBottomBorderVisibility(!nextMiddleDigest);
    }
}
