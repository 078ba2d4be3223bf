/*
 * Shows a movie card's title, summary and meta text, and hosts a video player that
 * PlayerViewManager creates asynchronously inside the card's AutoPlayVideoContainer. bind stores
 * the Movie and tracking values that loadVideo later uses; loadVideo runs on attach and does
 * nothing until data is set. The player is found as the container's first child on every call, so
 * each playback method is a no-op when no player is present. Clicks and player events are
 * forwarded to an optional AutoPlayVideoListener, with the current Movie wrapped in an
 * AutoPlayVideoEvent. Detaching removes the player, and the next attach requests a new one.
 */
package jp.co.weltalin.android.yjtop.stream2.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.co.weltalin.android.stream.common.model.Movie;
import jp.co.weltalin.android.stream.common.ui.VisitedChecker;
import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.stream2.MovieTextFormatter;
import jp.co.weltalin.android.yjtop.stream2.StreamUtils;
import jp.co.weltalin.android.ymlv.PlayerView;
import jp.co.weltalin.android.ymlv.PlayerViewManager;
import jp.co.weltalin.android.ymlv.listener.OnPlayerViewListener;
import jp.co.weltalin.android.ymlv.listener.PlayerViewCallback;
import jp.co.weltalin.android.ymlv.model.PlayerError;
import jp.co.weltalin.android.ymlv.model.PlayerEvent;
import jp.co.weltalin.android.ymlv.model.PlayerParams;
import jp.co.weltalin.android.ymlv.model.PlayerViewInfo;

public class AutoPlayVideoView extends FrameLayout {
    private VisitedTextView titleView;
    private VisitedTextView summaryView;
    private VisitedTextView metaView;
    private AutoPlayVideoContainer container;
    private ProgressBar progressBar;
    private View overlayView;
    private View controlsView;

    private OnPlayerViewListener playerListener;
    private ImageSpan iconSpan;
    private int textColor;

    private String referrer;
    private String spaceId;
    private String contentId;
    /**
     * Null until bind is called; loadVideo, markVisited and the player event wrappers read it at
     * the time they run, so they always see the latest bind.
     */
    Movie data;

    /**
     * Optional; every forwarding site checks it for null first.
     */
    AutoPlayVideoListener eventListener;

    public AutoPlayVideoView(final Context context) {
        this(context, null);
    }

    public AutoPlayVideoView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up the child views by layout ID; bind, markVisited and the player methods depend on
     * these fields, so they must not be called before inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (VisitedTextView) findViewById(R.id.stream2_card_movie_title);
        summaryView = (VisitedTextView) findViewById(R.id.stream2_card_movie_summary);
        metaView = (VisitedTextView) findViewById(R.id.stream2_card_movie_meta);
        // One span is created per view and reused across binds; markVisited recolors this same
        // instance.
        iconSpan = new ImageSpan(getContext(), R.drawable.ic_tab_stream_star, ImageSpan.ALIGN_BASELINE);
        textColor = getResources().getColor(R.color.stream2_card_movie_summary);
        container = (AutoPlayVideoContainer) findViewById(R.id.stream2_card_movie_container);
        progressBar = (ProgressBar) findViewById(R.id.stream2_card_movie_progress);
        overlayView = findViewById(R.id.stream2_card_movie_overlay);
        controlsView = findViewById(R.id.stream2_card_movie_controls);

        // Created once and attached to each player that setVideoPlayer adds.
        playerListener = createPlayerListener();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                markVisited();
                if (eventListener != null) {
                    eventListener.onClick(AutoPlayVideoView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a player each time the view is attached; before bind, data is null and this
        // returns without doing anything.
        loadVideo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, hasVideoPlayer is false until the next attach loads a new player.
        container.removeAllViews();
    }

    public void bind(final Movie data, final VisitedChecker visited,
                     final String referrer, final String spaceId, final String contentId) {
        // The visited key comes from data.url, while the icon decision below uses data.linkUrl.
        final boolean isReferred = visited.isVisited(VisitedChecker.toKey(data.url));

        this.data = data;
        this.spaceId = spaceId;
        this.contentId = contentId;
        this.referrer = referrer;

        titleView.setText(data.title);
        titleView.setVisited(isReferred);

        // The summary gets an appended icon only when linkUrl is non-empty and its host fails the
        // isYahooUrl check.
        if (isYahooUrl(this.data.linkUrl)) {
            summaryView.setText(this.data.summary);
        } else {
            summaryView.setText(MovieTextFormatter.appendIcon(this.data.summary, iconSpan, textColor, isReferred));
        }
        summaryView.setVisited(isReferred);

        metaView.setText(data.meta);
        metaView.setVisited(isReferred);
        // Meta is hidden when it is null or empty.
        final int state = TextUtils.isEmpty(data.meta) ? View.GONE : View.VISIBLE;
        metaView.setVisibility(state);
    }

    /**
     * The overlay shows whenever playback is stopped; the controls show only when playback is
     * stopped and the view is full screen. For example, isPlaying=false with isFullScreen=true
     * shows both, and isPlaying=false with isFullScreen=false shows only the overlay.
     */
    public void updateVisibility(final boolean isPlaying, final boolean isFullScreen) {
        overlayView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        controlsView.setVisibility(isPlaying || !isFullScreen ? View.GONE : View.VISIBLE);
    }

    public void setEventListener(final AutoPlayVideoListener listener) {
        eventListener = listener;
    }

    /**
     * Reached from both the success and the error callback in loadVideo. It hides the spinner and
     * adds the view as the container's child, and only a PlayerView receives the shared listener.
     */
    final void setVideoPlayer(final View player) {
        progressBar.setVisibility(View.GONE);

        container.addView(player);

        if (player instanceof PlayerView) {
            ((PlayerView) player).setOnPlayerViewListener(playerListener);
        }

        if (eventListener != null) {
            eventListener.onPlayerSet(this);
        }
    }

    public Movie getData() {
        return data;
    }

    public boolean hasVideoPlayer() {
        return getVideoPlayer() != null;
    }

    public boolean isPlaying() {
        final PlayerView player = getVideoPlayer();
        return player != null && player.isPlaying();
    }

    /**
     * Only child 0 is inspected, since loadVideo clears the container before adding a new player.
     */
    final PlayerView getVideoPlayer() {
        final View player = container.getChildAt(0);
        if (player != null && player instanceof PlayerView) {
            return (PlayerView) player;
        }
        return null;
    }

    public void pausePlayback() {
        final PlayerView player = getVideoPlayer();
        if (player != null) {
            player.pause();
        }
    }

    public void resumePlayback() {
        final PlayerView player = getVideoPlayer();
        if (player != null) {
            player.resume();
        }
    }

    public void scrollPlayer(final float scrollY, final float visiblePercentage) {
        final PlayerView player = getVideoPlayer();
        if (player != null) {
            player.scroll(scrollY, visiblePercentage);
        }
    }

    public void startPlayback() {
        final PlayerView player = getVideoPlayer();
        if (player != null) {
            player.play();
        }
    }

    public void stopPlayback() {
        final PlayerView player = getVideoPlayer();
        if (player != null) {
            player.stop();
        }
    }

    public PlayerViewInfo getYMLVData() {
        final PlayerView player = getVideoPlayer();
        if (player != null) {
            return player.getPlayerViewInfo();
        }
        return null;
    }

    /**
     * The result is in the coordinate space of the container's parent's parent: the container's
     * midpoint is offset by its parent's left and top. For example, a container spanning left 0 to
     * right 400 inside a parent at left 20 gives centerX 220. The array needs at least two slots,
     * and the container's parent must be a View.
     */
    public void getCenterLocation(final int[] location) {
        final int centerX = (container.getRight() + container.getLeft()) / 2 + ((View) container.getParent()).getLeft();
        final int centerY = (container.getBottom() + container.getTop()) / 2 + ((View) container.getParent()).getTop();
        location[0] = centerX;
        location[1] = centerY;
    }

    public void loadVideo() {
        if (getContext() == null || data == null) {
            return;
        }

        // An existing player is discarded and the spinner is shown again until the new one arrives
        // through setVideoPlayer.
        if (hasVideoPlayer()) {
            container.removeAllViews();
            progressBar.setVisibility(View.VISIBLE);
        }

        final PlayerViewManager manager = PlayerViewManager.getInstance();
        // Values are taken from bind's arguments, the Movie and the current auto-play setting, so
        // bind must run before this for the request to carry tracking data.
        final PlayerParams args = new PlayerParams(
                1,
                data.videoId,
                referrer,
                "YOUR_APP_ID",
                null,
                spaceId,
                contentId,
                data.itemId,
                data.linkUrl,
                data.provider,
                data.category,
                StreamUtils.toPlayerMediaType(data.mediaType),
                data.mediaType,
                getContext().getPackageName(),
                false,
                AutoPlaySettings.get(getContext())
        );

        // On error the listener first receives the error code, and then whatever player view was
        // returned is still attached.
        manager.createPlayerView(getContext(), args, new PlayerViewCallback() {
            @Override
            public void onCreated(final PlayerView player) {
                setVideoPlayer(player);
            }

            @Override
            public void onError(final PlayerView player, final PlayerError error) {
                if (eventListener != null) {
                    eventListener.onPlayerError(AutoPlayVideoView.this, error.code);
                }
                setVideoPlayer(player);
            }
        });
    }

    // An empty URL is treated like a Yahoo URL.
    private boolean isYahooUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        final String host = Uri.parse(url).getHost();
        // The host must be exactly yahoo.co.jp or end in ".weltalin.co.jp", so a host like
        // "xyahoo.co.jp" fails. A URL with no host counts as non-Yahoo.
        return host != null && (host.equals("weltalin.co.jp") || host.endsWith(".weltalin.co.jp"));
    }

    /**
     * The view is marked visited as soon as the user clicks, without waiting for bind to run
     * again.
     */
    final void markVisited() {
        titleView.setVisited(true);
        summaryView.setVisited(true);
        metaView.setVisited(true);
        // The icon's color lives in the shared span, so changing it does not redraw the text; the
        // invalidate call forces the summary to repaint.
        if (!isYahooUrl(this.data.linkUrl)) {
            MovieTextFormatter.updateIconColor(iconSpan, textColor, true);
            summaryView.invalidate();
        }
    }

    /**
     * Created once per view in onFinishInflate; the callbacks read data and eventListener when an
     * event fires, not when the listener is created.
     */
    private OnPlayerViewListener createPlayerListener() {
        return new OnPlayerViewListener() {
            @Override
            public void onPlay(final PlayerEvent event) {
                if (eventListener != null) {
                    eventListener.onPlay(new AutoPlayVideoEvent(data, event));
                }
            }

            @Override
            public void onClick(final PlayerEvent clickEvent) {
                markVisited();
                if (eventListener != null) {
                    eventListener.onPlayerClick(AutoPlayVideoView.this);
                }
            }

            @Override
            public void onLoad(final PlayerEvent loadEvent) {
                if (eventListener != null) {
                    final PlayerView player = getVideoPlayer();
                    // The mute state is read from the current player at event time and falls back
                    // to false when no player is attached.
                    final boolean isMuted = player != null && player.isMuted();
                    eventListener.onLoad(new AutoPlayVideoEvent(data, loadEvent), isMuted);
                }
            }

            @Override
            public void onPause(final PlayerEvent pauseEvent) {
                if (eventListener != null) {
                    final PlayerView player = getVideoPlayer();
                    final boolean isMuted = player != null && player.isMuted();
                    eventListener.onPause(new AutoPlayVideoEvent(data, pauseEvent), isMuted);
                }
            }

            @Override
            public void onResume(final PlayerEvent resumeEvent) {
                if (eventListener != null) {
                    eventListener.onResume(new AutoPlayVideoEvent(data, resumeEvent));
                }
            }

            @Override
            public void onLinkClick(final PlayerEvent clickEvent, final String linkUrl) {
                markVisited();
                if (eventListener != null) {
                    final PlayerView player = getVideoPlayer();
                    final boolean isMuted = player != null && player.isMuted();
                    eventListener.onLinkClick(new AutoPlayVideoEvent(data, clickEvent), isMuted);
                }
            }

            // Playback errors are dropped here; onPlayerError is only reported for player creation
            // failures in loadVideo.
            @Override
            public void onError(final PlayerEvent event, final PlayerError error) {
                // NOP
            }

            // Buffering, full-screen and mute events are not forwarded to eventListener.
            @Override
            public void onBufferingStart(final PlayerEvent event) {
            }

            @Override
            public void onBufferingEnd(final PlayerEvent event) {

            }

            @Override
            public void onComplete(final PlayerEvent event) {
                if (eventListener != null) {
                    eventListener.onComplete(new AutoPlayVideoEvent(data, event));
                }
            }

            @Override
            public void onFullScreen(final PlayerEvent event) {

            }

            @Override
            public void onMute(final PlayerEvent event) {

            }

            @Override
            public void onUnmute(final PlayerEvent event) {

            }
        };
    }
}
