/*
 * Renders one digest item as a title, a description, a thumbnail and a live badge. Titles and
 * descriptions take their visited state from the VisitedChecker. A description whose link host
 * does not match the internal host text gets a trailing icon through MovieTextFormatter. One
 * ImageSpan is made in onFinishInflate and is shared by every bind and click, so a click can
 * restyle the icon in place by calling updateSpan and invalidating the view, without setting the
 * text again.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.net.Uri;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.weltalin.android.stream.common.model.QurioDigestImage;
import jp.co.weltalin.android.stream.common.model.QurioDigestItem;
import jp.co.weltalin.android.stream.common.ui.VisitedChecker;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoadListener;
import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.yjtop.R;

public class QurioDigestView extends FrameLayout {

    private NetworkImageView imageView;
    VisitedTextView titleView;
    VisitedTextView descriptionView;
    private View liveBadgeView;

    private View newIconView;
    private View liveIconView;

    /**
     * Created once and reused across binds. Changing it affects whatever description text
     * currently holds it.
     */
    ImageSpan iconSpan;
    int iconSize;

    QurioDigestItem digest;

    QurioDigestClickListener digestClickListener;

    public QurioDigestView(Context context) {
        super(context);
    }

    public QurioDigestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QurioDigestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (VisitedTextView) findViewById(R.id.title_view);
        descriptionView = (VisitedTextView) findViewById(R.id.description_view);
        imageView = (NetworkImageView) findViewById(R.id.thumbnail_view);
        liveBadgeView = findViewById(R.id.live_badge);

        // The span and its size are built once here, because format and updateSpan both need them
        // before the first bind.
        iconSpan = new ImageSpan(getContext(), 2130837840, ImageSpan.ALIGN_BASELINE);
        iconSize = android.support.v4.b.h.b(getContext(), 2131558617);

        newIconView = findViewById(R.id.cell_section);
        liveIconView = findViewById(R.id.live_on_tv_icon_view);

        // The view is marked visited at once, without waiting for the checker's store. For
        // external links, the shared span is switched to its visited look, and the description is
        // redrawn to show it.
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                titleView.setVisited(true);
                descriptionView.setVisited(true);

                // Depends on bindDigest having set digest. A click before any bind would pass null
                // to Uri.parse.
                if (!isInternalHost(digest.url)) {
                    MovieTextFormatter.updateSpan(iconSpan, iconSize, true);
                    descriptionView.invalidate();
                }

                if (digestClickListener != null) {
                    digestClickListener.onDigestClick(digest);
                }
            }
        });
    }

    public void bindDigest(QurioDigestItem item, ImageLoadListener liteImageListener,
            VisitedChecker visitedChecker) {

        // The key is taken from the new item's URL before any field changes. Title and description
        // then share this one visited flag.
        boolean visited = visitedChecker.isVisited(VisitedChecker.keyOf(item.url));

        digest = item;

        titleView.setText(item.title);
        titleView.setVisited(visited);
        descriptionView.setText(item.description);
        descriptionView.setVisited(visited);
        liveBadgeView.setVisibility(item.isLive() ? VISIBLE : GONE);

        // Links outside the own host get the icon span in the description
        if (isInternalHost(digest.url)) {
            descriptionView.setText(digest.description);
        } else {
            descriptionView.setText(MovieTextFormatter.format(digest.description, iconSpan, iconSize, visited));
        }

        // A missing image object and an image with a null URL both count as having no image.
        QurioDigestImage image = item.getImage();
        if (image == null || image.url == null) {
            // no image case.
            imageView.setDefaultImageResId(2130837850);
            imageView.setImageUrl(null, liteImageListener);
        } else {
            // A default of 0 clears the placeholder used in the no-image branch. A recycled view
            // therefore shows no stale placeholder while the real image loads.
            imageView.setDefaultImageResId(0);
            imageView.setImageUrl(image.url, liteImageListener);
        }
    }

    /**
     * Either view may be absent from the layout, and each null check skips that icon.
     */
    public void setIconsVisible(boolean newPublished, boolean onTv) {
        if (newIconView != null) {
            newIconView.setVisibility(newPublished ? VISIBLE : GONE);
        }

        if (liveIconView != null) {
            liveIconView.setVisibility(onTv ? VISIBLE : GONE);
        }
    }

    public void setOnDigestClickListener(QurioDigestClickListener listener) {
        this.digestClickListener = listener;
    }

    /**
     * A URL with no host, such as a relative path, gives a null host and so counts as external.
     * The match is a substring test, so any host that contains the text counts as internal.
     */
    final boolean isInternalHost(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost() != null && uri.getHost().contains("portal.example");
    }
}
