/*
 * Renders an article or a movie as a title, a description and a thumbnail, and tracks visited
 * state the same way as the digest cell. bindArticle does the common binding. bindQuriosityItem
 * calls it and then replaces the description with a formatted date plus the movie description. One
 * ImageSpan made at inflation is shared by the binds and the click handler, which restyles it in
 * place for external links. Root and footer sections are toggled through setIconsVisible.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.net.Uri;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Date;

import jp.co.weltalin.android.stream.common.model.ArticleItem;
import jp.co.weltalin.android.stream.common.model.Movie;
import jp.co.weltalin.android.stream.common.ui.VisitedChecker;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoadListener;
import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.util.DateFormatter;

public class QuriosityView extends FrameLayout {

    private NetworkImageView imageView;
    VisitedTextView titleView;
    VisitedTextView descriptionView;

    ImageSpan iconSpan;
    int iconSize;

    /**
     * Set by bindArticle, and so also by bindQuriosityItem. The click handler reads its URL and
     * passes it on.
     */
    ArticleItem article;

    QuriosityClickListener articleClickListener;

    private View rootSection;
    private View footerSection;

    public QuriosityView(Context context) {
        super(context);
    }

    public QuriosityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuriosityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (VisitedTextView) findViewById(R.id.title_view);
        descriptionView = (VisitedTextView) findViewById(R.id.description_view);
        imageView = (NetworkImageView) findViewById(R.id.thumbnail_view);

        iconSpan = new ImageSpan(getContext(), 2130837840, ImageSpan.ALIGN_BASELINE);
        iconSize = android.support.v4.b.h.b(getContext(), 2131558617);

        rootSection = findViewById(R.id.cell_section);
        footerSection = findViewById(R.id.padding_bottom_view);

        // The visited look is applied locally at once. For an external link, the shared span is
        // updated and the description is redrawn.
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                titleView.setVisited(true);
                descriptionView.setVisited(true);

                // Needs a prior bind, because article would otherwise be null here.
                if (!isInternalHost(article.url)) {
                    MovieTextFormatter.updateSpan(iconSpan, iconSize, true);
                    descriptionView.invalidate();
                }

                if (articleClickListener != null) {
                    articleClickListener.onArticleClick(article);
                }
            }
        });
    }

    /**
     * The plain text set here replaces any icon span that bindArticle added. With a null date, the
     * text starts with a single space, for example " description".
     */
    public void bindQuriosityItem(Movie movie, ImageLoadListener liteImageListener, VisitedChecker visitedChecker) {
        bindArticle(movie, liteImageListener, visitedChecker);

        String desc = formatDate(movie.date) + " " + movie.description;
        descriptionView.setText(desc);
    }

    /**
     * A null date gives an empty string. Any other date is formatted with the pattern string
     * resource.
     */
    private String formatDate(Date date) {
        if (date == null) return "";

        return DateFormatter.format(date, getResources()
                .getString(2131165523));
    }

    /**
     * The visited flag is read before any view is changed, and it is used for both text views and
     * for the span's initial look.
     */
    public void bindArticle(ArticleItem item, ImageLoadListener liteImageListener,
            VisitedChecker visitedChecker) {

        boolean visited = visitedChecker.isVisited(VisitedChecker.keyOf(item.url));

        article = item;

        titleView.setText(item.title);
        titleView.setVisited(visited);
        descriptionView.setText(item.description);
        descriptionView.setVisited(visited);

        // For an internal host the plain description is kept. For any other host,
        // MovieTextFormatter adds the icon span to it.
        if (isInternalHost(article.url)) {
            descriptionView.setText(article.description);
        } else {
            descriptionView.setText(MovieTextFormatter.format(article.description, iconSpan, iconSize, visited));
        }

        // With a URL, the default is cleared to 0. Without one, the placeholder is set, and the
        // load is given a null URL.
        if (item.imageUrl != null) {
            imageView.setDefaultImageResId(0);
            imageView.setImageUrl(item.imageUrl, liteImageListener);
        } else {
            // no image case.
            imageView.setDefaultImageResId(2130837850);
            imageView.setImageUrl(null, liteImageListener);
        }
    }

    /**
     * Despite the name, this toggles the root and footer sections. hideRoot true hides both, and
     * otherwise the footer follows showFooter.
     */
    public void setIconsVisible(boolean hideRoot, boolean showFooter) {
        rootSection.setVisibility(hideRoot ? GONE : VISIBLE);
        footerSection.setVisibility(hideRoot || !showFooter ? GONE : VISIBLE);
    }

    public void setOnArticleClickListener(QuriosityClickListener listener) {
        this.articleClickListener = listener;
    }

    /**
     * A URL with no host counts as external. Any host containing the fixed text counts as
     * internal.
     */
    private boolean isInternalHost(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost() != null && uri.getHost().contains("portal.example");
    }
}
