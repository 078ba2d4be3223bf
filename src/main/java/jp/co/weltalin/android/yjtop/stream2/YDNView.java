/*
 * Renders one ad as a title, a description, a thumbnail and an optional call-to-action label with
 * an icon. bindAd stores the ad and takes from YdnLayoutStyle the title line limit and the title
 * and description text. Clicks on the call-to-action container and on the rest of the view both go
 * to onClick, which tells them apart by view ID.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ads.model.YdnAd;
import jp.co.weltalin.android.stream.common.ui.VisitedChecker;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoadListener;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.home.view.KnownAspectNetworkImageView;

public class YDNView extends FrameLayout implements View.OnClickListener {

    private VisitedTextView titleView;
    private TextView descriptionView;
    private KnownAspectNetworkImageView thumbnailView;
    private FrameLayout ctaContainer;
    private TextView ctaLabel;

    /**
     * Set by bindAd and passed to the listener. It is null before the first bind.
     */
    YdnAd adItem;

    private YdnClickListener clickListener;

    public YDNView(Context context) {
        super(context);
    }

    public YDNView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YDNView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (VisitedTextView) findViewById(2131624723);
        descriptionView = (TextView) findViewById(2131624724);
        thumbnailView = (KnownAspectNetworkImageView) findViewById(2131624722);
        ctaContainer = (FrameLayout) findViewById(R.id.cta_view_container);
        ctaLabel = (TextView) findViewById(R.id.cta_view);

        // Both the container and the whole view use this one handler. The container's own click is
        // checked first in onClick by its ID.
        ctaContainer.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void bindAd(YdnAd adData, ImageLoadListener liteImageListener,
            VisitedChecker visitedChecker) {

        adItem = adData;

        // With no icon, the label is hidden and its text and drawable are left as they were. With
        // an icon, the icon is scaled to a square of the dimension size and placed to the right of
        // the label text.
        Bitmap icon = adData.getCtaIcon();
        int visibility = icon != null ? VISIBLE : View.GONE;
        if (icon != null) {
            Drawable drawable = new BitmapDrawable(getResources(), icon);

            int iconSize = getResources().getDimensionPixelSize(2131296870);
            int drawablePadding = getResources().getDimensionPixelSize(2131296869);
            drawable.setBounds(0, 0, iconSize, iconSize);

            ctaLabel.setCompoundDrawables(null, null, drawable, null);
            ctaLabel.setCompoundDrawablePadding(drawablePadding);

            ctaLabel.setText(adData.getCtaText());
        }
        ctaLabel.setVisibility(visibility);

        // set title and desc.
        titleView.setVisited(visitedChecker.isVisited(VisitedChecker.keyOf(adData.getLinkUrl())));

        // An unlimited line count (Integer.MAX_VALUE) turns ellipsizing off. Any finite limit ends
        // a truncated title with an ellipsis.
        YdnLayoutStyle style = YdnLayoutStyle.fromType(adData.getLayoutType());
        titleView.setMaxLines(style.getMaxLines());
        if (style.getMaxLines() == Integer.MAX_VALUE) {
            titleView.setEllipsize(null);
        } else {
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
        titleView.setText(style.getTitle(adData));
        descriptionView.setText(style.getDescription(adData));

        thumbnailView.setImageUrl(adData.getImageUrl(), liteImageListener);
    }

    /**
     * Nothing happens without a listener. A call-to-action click reports onCtaClick and leaves the
     * visited state alone. Any other click first marks the title visited and then reports
     * onAdClick.
     */
    @Override public void onClick(View v) {
        if (clickListener != null) {
            if (v.getId() == R.id.cta_view_container) {
                clickListener.onCtaClick(adItem);
            } else {
                titleView.setVisited(true);
                clickListener.onAdClick(adItem);
            }
        }
    }

    public void setOnYdnClickListener(YdnClickListener listener) {
        clickListener = listener;
    }
}
