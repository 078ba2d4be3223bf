/*
 * Card for a campaign: an image sized by its declared width and height, an optional title and
 * subtitle with visited styling, and a view the caller can hide. bind stores the campaign and
 * fills the children. A click on the card marks both texts visited and passes the stored campaign
 * to the listener set through setOnCampaignClickListener.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.weltalin.android.stream.common.model.Campaign;
import jp.co.weltalin.android.stream.common.ui.VisitedChecker;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoadListener;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.home.view.KnownAspectNetworkImageView;

public class CampaignView extends FrameLayout {

    Campaign campaign;
    CampaignAdapter.campaignClickListener listener;
    VisitedTextView titleView, subtitleView;
    private KnownAspectNetworkImageView imageView;
    private View badgeView;

    public CampaignView(final Context context) {
        super(context);
    }

    public CampaignView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CampaignView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnCampaignClickListener(CampaignAdapter.campaignClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (VisitedTextView) findViewById(R.id.campaign_view_title);
        subtitleView = (VisitedTextView) findViewById(R.id.campaign_view_subtitle);
        imageView = (KnownAspectNetworkImageView) findViewById(R.id.stream2_image);
        badgeView = findViewById(R.id.stream2_divider);

        // Both text views are null-checked, so a layout without them still handles clicks and
        // reaches the listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (titleView != null) {
                    titleView.setVisited(true);
                }
                if (subtitleView != null) {
                    subtitleView.setVisited(true);
                }
                if (listener != null) {
                    listener.onCampaignClick(campaign);
                }
            }
        });
    }

    /**
     * Visited state is computed once from the campaign URL key and applied to both texts.
     */
    public void bind(final Campaign campaign, final ImageLoadListener imageLoadListener, final VisitedChecker visitedChecker) {
        final boolean visited = visitedChecker.isVisited(VisitedChecker.toKey(campaign.url));

        this.campaign = campaign;

        // Title and subtitle are written only when they are non-empty and the type is "2".
        // Otherwise the view keeps whatever text and visited state it already had.
        if (!campaign.title.isEmpty() && campaign.type.equals("2")) {
            titleView.setText(campaign.title);
            titleView.setVisited(visited);

        }
        if (!campaign.subtitle.isEmpty() && campaign.type.equals("2")) {
            subtitleView.setText(campaign.subtitle);
            subtitleView.setVisited(visited);
        }


        // Width and height arrive as strings. A non-numeric value throws NumberFormatException
        // before the image is touched. The desired aspect is height over width, so 600 wide and
        // 300 high gives 0.5.
        float widthData = Float.parseFloat(campaign.imageWidth);
        float heightData = Float.parseFloat(campaign.imageHeight);
        imageView.setDefaultImageResId(0);
        imageView.setImageUrl(campaign.imageUrl, imageLoadListener);
        imageView.setDesiredAspect(heightData / widthData);

    }

    /**
     * Toggles the view that onFinishInflate found under the stream2_divider id.
     */
    public void setDividerHidden(final boolean hidden) {
        badgeView.setVisibility(hidden ? GONE : VISIBLE);
    }

}
