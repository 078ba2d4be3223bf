/*
 * Card for a movie entry: thumbnail, title, subtitle, a duration label and two views toggled by
 * live state. bind fills the children from a Movie and a VisitedChecker. For URLs outside the own
 * host, the subtitle gets an external-link icon span whose color follows visited state. A click
 * marks both texts visited, recolors that icon when the link is external, and hands the bound
 * movie to the listener.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.model.Movie;
import jp.co.weltalin.android.stream.common.ui.VisitedChecker;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoadListener;
import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.yjtop.R;

public class MovieView extends FrameLayout {

    Movie movie;
    MovieAdapter.movieClickListener listener;

    private NetworkImageView thumbnailView;
    VisitedTextView titleView;
    VisitedTextView subtitleView;

    private View liveView;
    private TextView timeView;
    private View liveLabelView;

    /**
     * One span per view, created after inflation and reused by every bind and click. Recoloring it
     * therefore changes the icon already shown in the subtitle.
     */
    ImageSpan icon;
    /**
     * Color from stream2_visitedtext_color, passed with the icon to MovieTextFormatter whenever
     * the icon state is set.
     */
    int iconColor;

    public MovieView(final Context context) {
        super(context);
    }

    public MovieView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (VisitedTextView) findViewById(R.id.movie_view_title);
        subtitleView = (VisitedTextView) findViewById(R.id.movie_view_subtitle);
        thumbnailView = (NetworkImageView) findViewById(R.id.stream2_image);

        icon = new ImageSpan(getContext(), R.drawable.stream2_ic_external_link, ImageSpan.ALIGN_BASELINE);
        iconColor = ContextCompat.getColor(getContext(), R.color.stream2_visitedtext_color);

        liveView = findViewById(R.id.stream2_divider);
        timeView = (TextView) findViewById(R.id.movie_view_time);
        liveLabelView = findViewById(R.id.stream2_section_divider);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                titleView.setVisited(true);
                subtitleView.setVisited(true);
                // For external links the span is switched to its visited state, and the subtitle
                // is invalidated because changing a span alone does not redraw the text.
                if (!isOwnHost(movie.url)) {
                    MovieTextFormatter.setIconState(icon, iconColor, true);
                    subtitleView.invalidate();
                }
                if (listener != null) {
                    listener.onMovieClick(movie);
                }
            }
        });
    }

    public void bind(final Movie movie, final ImageLoadListener imageLoadListener, final VisitedChecker visitedChecker) {
        final boolean visited = visitedChecker.isVisited(VisitedChecker.toKey(movie.url));

        this.movie = movie;
        titleView.setText(movie.title);
        titleView.setVisited(visited);
        subtitleView.setText(movie.subtitle);
        subtitleView.setVisited(visited);


        // Own-host URLs keep the plain subtitle. Other URLs go through MovieTextFormatter with the
        // shared icon and the current visited flag.
        if (isOwnHost(this.movie.url)) {
            subtitleView.setText(this.movie.subtitle);
        } else {
            subtitleView.setText(MovieTextFormatter.format(this.movie.subtitle, icon, iconColor, visited));
        }

        // contentType 0 shows imageUrl and hides the time label. Any other value shows
        // movieImageUrl and the duration, or "--:--" when the duration is empty.
        if (movie.contentType == 0) {
            thumbnailView.setImageUrl(movie.imageUrl, imageLoadListener);
            timeView.setVisibility(GONE);
        } else {
            if (TextUtils.isEmpty(movie.duration)) {
                timeView.setText("--:--");
            } else {
                timeView.setText(movie.duration);
            }
            thumbnailView.setImageUrl(movie.movieImageUrl, imageLoadListener);
            timeView.setVisibility(VISIBLE);

        }
    }

    /**
     * yesLive true hides both views. With yesLive false, liveView is shown and liveLabelView is
     * shown only when yesBefore is true. So (false, true) shows both and (false, false) shows only
     * liveView.
     */
    public void setLiveVisibility(final boolean yesLive, final boolean yesBefore) {
        liveView.setVisibility(yesLive ? GONE : VISIBLE);
        liveLabelView.setVisibility(yesLive || !yesBefore ? GONE : VISIBLE);
    }

    public void setOnStreamClickListener(final MovieAdapter.movieClickListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by substring on the parsed host, so any host that contains the fixed text,
     * subdomains included, counts as own host.
     */
    final boolean isOwnHost(String url) {
        final String host = Uri.parse(url).getHost();
        return host.contains("portal.example");
    }
}
