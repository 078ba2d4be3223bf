/*
 * Shows one pickup game as a thumbnail and a title. It keeps the bound item so that a click
 * anywhere on the view can pass it to the listener. Its root and bottom-padding sections are
 * toggled by the same rule that the other stream cells use.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.model.PickupGameItem;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoadListener;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.home.view.KnownAspectNetworkImageView;

public class PickupGameView extends FrameLayout implements View.OnClickListener {

    private KnownAspectNetworkImageView thumbnailView;
    private TextView titleView;

    private View rootSection;
    private View footerSection;

    /**
     * Null until bindItem runs. A click before that passes null to the listener.
     */
    private PickupGameItem item;

    private PickupGameClickListener clickListener;

    public PickupGameView(Context context) {
        super(context);
    }

    public PickupGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickupGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        thumbnailView = (KnownAspectNetworkImageView) findViewById(2131624701);
        titleView = (TextView) findViewById(2131624702);

        rootSection = findViewById(R.id.cell_section);
        footerSection = findViewById(R.id.padding_bottom_view);

        // The view is its own click handler. onClick reports the item only when a listener is set.
        this.setOnClickListener(this);
    }

    /**
     * The image listener is passed to the thumbnail's load. Rebinding replaces the URL, the title
     * and the stored item.
     */
    public void bindItem(PickupGameItem item, ImageLoadListener liteImageListener) {
        this.item = item;

        thumbnailView.setImageUrl(item.imageUrl, liteImageListener);
        titleView.setText(item.title);
    }

    /**
     * hideRoot true hides both sections. Otherwise the footer follows showFooter.
     */
    public void setSectionsVisible(boolean hideRoot, boolean showFooter) {
        rootSection.setVisibility(hideRoot ? GONE : VISIBLE);
        footerSection.setVisibility(hideRoot || !showFooter ? GONE : VISIBLE);
    }

    @Override public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onPickupGameClick(item);
        }
    }

    public void setOnPickupGameClickListener(PickupGameClickListener l) {
        clickListener = l;
    }
}
