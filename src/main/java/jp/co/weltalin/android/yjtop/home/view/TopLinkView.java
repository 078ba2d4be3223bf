/*
 * A card for one TopLinkItem with a title, a description and a network image whose ratio is fixed.
 * onFinishInflate finds the child views, and bind then fills them according to item.type. Type 0
 * is a text article styled by its label, type 1 shows title, description and image, type 2 shows a
 * visible title with an image sized to the item's ratio, and type 3 shows the image alone. Every
 * bind installs a click listener that captures the item and passes it to clickListener when one is
 * set.
 */
package jp.co.weltalin.android.yjtop.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.b.h;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.model.TopLinkItem;
import jp.co.weltalin.android.stream.common.volley.toolbox.l;
import jp.co.weltalin.android.yjtop.R;

public class TopLinkView extends FrameLayout {
    private TextView descriptionView;
    private TextView titleView;
    private KnownAspectNetworkImageView imageView;

    private int startMargin;
    private int endMargin;

    /**
     * A null listener makes clicks do nothing.
     */
    OnTopLinkClickListener clickListener;


    public TopLinkView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public TopLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public TopLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TopLinkView, defStyleAttr, 0);
        // Each dimension attribute defaults to the field's current value, 0 at construction.
        startMargin = a.getDimensionPixelSize(0, startMargin);
        endMargin = a.getDimensionPixelSize(1, endMargin);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.topLinkTitle);
        descriptionView = (TextView) findViewById(R.id.topLinkDescription);
        imageView = (KnownAspectNetworkImageView) findViewById(R.id.topLinkImage);
    }

    /**
     * onFinishInflate must have run first; types other than 0 to 3 change no views and only set
     * the click handler.
     */
    public void bind(final TopLinkItem item, l loadListener) {
        if (item.type == 0) {
            setArticleTypeText(item);
        } else if (item.type == 1) {
            titleView.setText(item.title);
            descriptionView.setText(item.description);
            imageView.a(item.imageUrl, loadListener);
        } else if (item.type == 2) {
            titleView.setText(item.title);
            // Made visible again because a type 3 bind on the same view hides the title.
            titleView.setVisibility(VISIBLE);
            imageView.a(item.imageUrl, loadListener);
            // Ratio is image width over height, e.g. 640 and 320 give 2, so the image is half as
            // tall as it is wide.
            imageView.setDesiredAspect(item.imageWidth / item.imageHeight);
        } else if (item.type == 3) {
            titleView.setVisibility(GONE);
            imageView.a(item.imageUrl, loadListener);
            imageView.setDesiredAspect(item.imageWidth / item.imageHeight);
        }
        // A fresh listener on every bind makes a click report the most recently bound item.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onTopLinkClick(item);
                }
            }
        });

    }

    private void setArticleTypeText(TopLinkItem item) {
        titleView.setText(item.title);
        // Label types 0, 1 and 2 each pick a text colour; any other value keeps the previous
        // colour.
        if (item.labelType == 0) {
            titleView.setTextColor(h.b(getContext(), 2131558657));
        } else if (item.labelType == 1) {
            titleView.setTextColor(h.b(getContext(), 2131558659));
        } else if (item.labelType == 2) {
            titleView.setTextColor(h.b(getContext(), 2131558656));
        }

        // Without a link the title is shown disabled and may wrap
        if (TextUtils.isEmpty(item.url)) {
            titleView.setEnabled(false);
            titleView.setSingleLine(false);
            titleView.setEllipsize(null);
        } else {
            titleView.setEnabled(true);
            titleView.setSingleLine();
            // With horizontal scrolling off, the single line is cut at the view width and ends in
            // an ellipsis.
            titleView.setHorizontallyScrolling(false);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }

        ((LevelListDrawable) titleView.getBackground()).setLevel(item.labelType);
    }


    public void setOnTopLinkClickListener(OnTopLinkClickListener listener) {
        clickListener = listener;
    }
}
