/*
 * Displays a premium ad as an image banner with a PR tag or an information icon, and reports taps
 * on each part to one listener. showAd accepts premium data or its variant, stores the ad and
 * calls setupView, which fills the icon area and then starts the image load. The view fields are
 * set by ButterKnife in onFinishInflate, so setupView needs a view inflated from a layout. The
 * click handlers are wired by the companion binding class and read the ad stored by showAd or
 * setData.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.co.weltalin.android.ads.IIconView;
import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.ads.ui.fragment.AdSlotView;
import jp.co.weltalin.android.yjtop.adutil.AdPlacementChecker;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.home.view.AspectImageView;

public class PremiumAdView extends FrameLayout implements AdSlotView {

    public interface OnPremiumAdClickListener {
        void onImageClick(AdData ad);

        void onIconClick(AdData ad);

        void onPrImageClick(AdData ad);
    }

    private AdData adData;
    private OnPremiumAdClickListener listener;

    @BindView(R.id.premiumAdImage)
    AspectImageView mImage;
    @BindView(R.id.premiumAdTag)
    ImageView mPrImage;
    @BindView(R.id.premiumAdIIcon)
    RelativeLayout mIIcon;

    public PremiumAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PremiumAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PremiumAdView(Context context) {
        super(context);
    }

    @Override
    public View getAdView() {
        return this;
    }

    @Override
    public boolean showAd(AdData ad, boolean skipWhenExist) {
        // Any other kind of ad is rejected with false and leaves the view untouched.
        if (!(AdPlacementChecker.isPremiumAd(ad.getData()) || AdPlacementChecker.isPremiumAdVariant(ad.getData()))) return false;

        if (skipWhenExist && getVisibility() == VISIBLE) return true;

        adData = ad;
        setupView(ad);

        return true;
    }

    @OnClick(R.id.premiumAdImage)
    void onClickImage() {
        // Taps before an ad is stored, or with no listener, do nothing.
        if (listener != null && adData != null) listener.onImageClick(adData);
    }

    @OnClick(R.id.premiumAdTag)
    void onClickPrImage() {
        if (listener != null && adData != null) listener.onPrImageClick(adData);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * Stores the ad for the click callbacks without redrawing anything.
     */
    public void setData(AdData ad) {
        adData = ad;
    }

    public void setOnPremiumAdClickListener(OnPremiumAdClickListener listener) {
        this.listener = listener;
    }

    public void setupView(AdData ad) {
        setupIconView(ad);
        loadImage(ad);
    }

    private void setupIconView(AdData ad) {
        YdnAdData ydnAdData = ad.getData();

        // With no icon URL, the PR tag shows the ad's bitmap and the icon area is emptied;
        // otherwise a new icon view replaces the old one and the PR tag keeps whatever it showed
        // before.
        if (ydnAdData.getIIconUrl().isEmpty()) {
            mPrImage.setImageBitmap(ydnAdData.getPrImageBitmap());
            mIIcon.removeAllViews();

        } else {
            IIconView iconView = new IIconView(getContext(), ydnAdData.getIIconImage(), ydnAdData.getIIconUrl(), recommendUrls -> {
                // The callback reports the ad passed to this setup, not the field, so a later
                // setData does not change what an icon tap reports.
                if (listener != null) listener.onIconClick(ad);
            });
            mIIcon.removeAllViews();
            mIIcon.addView(iconView);
        }
    }

    private void loadImage(AdData ad) {
        // A null or empty image URL leaves the image view as it was; otherwise Picasso shows the
        // placeholder until the download finishes.
        if (ad.getData().getImageUrl() == null) return;

        String baseImageUrl = ad.getData().getImageUrl();
        if (TextUtils.isEmpty(baseImageUrl)) return;

        RequestCreator request = Picasso.get().load(baseImageUrl);
        request.placeholder(2131230954);
        request.into(mImage);
    }
}
