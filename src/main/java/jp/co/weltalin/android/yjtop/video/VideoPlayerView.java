package jp.co.weltalin.android.yjtop.video;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem;
import jp.co.weltalin.android.ymlv.PlayerManager;
import jp.co.weltalin.android.yvp.videoinfo.YvpVideoInfoClient;
import jp.co.weltalin.gyao.foundation.player.Player;
import jp.co.weltalin.gyao.foundation.player.VideoMarketPlayer;
import jp.co.weltalin.gyao.foundation.value.Media;
import jp.co.weltalin.gyao.foundation.value.VideoMarketMovieInfo;

/**
 * A feed or article view that plays one video in its player frame ({@code R.id.video_player_container}) on the
 * gyao player: a subclass says when it can play and makes the playback and ad requests. Play makes the player on
 * first use; pause, mute and unmute act on it; the end of the video goes to the indexed listener; detaching from the
 * window lets the player go. A layout that holds the mute ({@code R.id.video_mute_button}) and full-screen
 * ({@code R.id.video_full_screen_button}) buttons gets them: mute toggles the sound, full screen asks the screen's
 * listener for the other mode.
 */
public abstract class VideoPlayerView extends FrameLayout {

    /** Where the view's taps and ad events go. */
    public interface DataSource {
        void onAdLinkClick(String url);

        void onAdShown(YdnAdPlayRequest request, Player.Status state);

        void onInbannerClick(YdnAdData data, String url);

        void onOptOutUrl(YdnAdPlayRequest request, String url, Player.Status state);

        void onTextAreaClick(AdPlayRequest request, YdnAdData data, Player.Status state);

        void onPlayerAreaClick(VideoPlayerView view, AdPlayRequest request);
    }

    /** The view's log events. */
    public interface EventListener {
        void onAdEvent(VideoPlayerView view);

        void onLpAreaEvent(VideoPlayerView view);

        void onPlayerAreaEvent(VideoPlayerView view);

        void onTextAreaEvent(VideoPlayerView view);
    }

    /** Told when the video of the item at an index has played to its end. */
    public interface IndexedListener {
        void onPlaybackEnd(int index);
    }

    @Nullable
    protected DataSource dataSource;
    @Nullable
    protected EventListener eventListener;
    @Nullable
    private VideoEventListener videoEventListener;
    @Nullable
    private IndexedListener indexedListener;
    private int index;

    private Player player;
    private AdPlayRequest adPlayRequest;
    private Player.Status playbackState = Player.Status.BUFFERING;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final java.util.List<PlayerStateListener> playerListeners = new java.util.ArrayList<>();
    private int uiType;
    private boolean canAutoPlay;
    private boolean loadingVideoInfo;
    private boolean started;
    private boolean fullScreenIconState;

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View mute = findViewById(R.id.video_mute_button);
        if (mute != null) mute.setOnClickListener(v -> {
            if (isMuted()) unmute(); else mute();
            ((TextView) v).setText(isMuted() ? R.string.video_unmute : R.string.video_mute);
        });
        View fullScreen = findViewById(R.id.video_full_screen_button);
        if (fullScreen != null) fullScreen.setOnClickListener(v -> {
            if (videoEventListener != null && adPlayRequest != null) {
                videoEventListener.onFullScreenClick(this, adPlayRequest, !fullScreenIconState);
            }
        });
    }

    protected abstract boolean isPlayable();

    /** Marks the view's item visited; an ad's view has none. */
    protected void markVisited() {
    }

    protected abstract VideoPlaybackRequest createPlaybackRequest();

    protected abstract AdPlayRequest createAdPlayRequest(AdRequestContext context);

    protected boolean isContentVideo() {
        return false;
    }

    /** Called when the player has been let go. */
    protected void onPlayerReleased() {
    }

    /** Whether any of the view shows on the screen. */
    protected boolean isInScreen() {
        return isShown() && getGlobalVisibleRect(new Rect());
    }

    /** A tap on an ad's video: the screen's listener hears of it with the current play. */
    protected void onAdClick(View view) {
        if (videoEventListener != null && adPlayRequest != null) {
            videoEventListener.onAdClicked(this, adPlayRequest);
        }
    }

    public void setDataSource(@Nullable DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setEventListener(@Nullable EventListener listener) {
        eventListener = listener;
    }

    /** The screen's listener of the view's video: told when the view is set up, plays, fails and ends. */
    public void setEventListener(@Nullable VideoEventListener listener) {
        videoEventListener = listener;
    }

    public void setIndexedListener(@Nullable IndexedListener listener, int index) {
        indexedListener = listener;
        this.index = index;
    }

    @Nullable
    public AdPlayRequest getAdPlayRequest() {
        return adPlayRequest;
    }

    public Player.Status getPlaybackState() {
        return playbackState;
    }

    /**
     * Plays the video, making the player first; does nothing while the view cannot play. A content video's address
     * is asked of the video-info server first.
     */
    public void play() {
        if (loadingVideoInfo) return;
        if (player == null) {
            if (!isPlayable()) return;
            VideoPlaybackRequest request = createPlaybackRequest();
            if (request.getVideoUrl() == null && request.getVideoInfoParams() != null) {
                loadingVideoInfo = true;
                disposables.add(Single.fromCallable(() -> new YvpVideoInfoClient().fetch(request.getVideoInfoParams()))
                        .subscribeOn(AppSchedulers.io())
                        .observeOn(AppSchedulers.mainThread())
                        .subscribe(info -> {
                            loadingVideoInfo = false;
                            request.setVideoInfo(info);
                            if (request.getVideoUrl() != null) startPlayer(request);
                        }, error -> {
                            loadingVideoInfo = false;
                            if (videoEventListener != null) videoEventListener.onVideoInfoError(this, error.getMessage());
                        }));
                return;
            }
            if (request.getVideoUrl() == null) return;
            startPlayer(request);
            return;
        }
        player.start();
    }

    private void startPlayer(VideoPlaybackRequest request) {
        adPlayRequest = createAdPlayRequest(new AdRequestContext(request));
        player = new VideoMarketPlayer(getContext(),
                new Media(new VideoMarketMovieInfo(request.getVideoUrl(), request.getDurationMillis())),
                new Player.Info(), true);
        ((ViewGroup) findViewById(R.id.video_player_container)).addView(player.getView());
        disposables.add(player.getStatus().subscribe(this::onStatus));
        PlayerManager.getInstance().register(request.getContentsId(), request.getPageName(), this);
        player.prepare();
        player.start();
    }

    /** Sets the view up for its video: the screen's listener says whether it plays; without one it plays. */
    public void start() {
        started = false;
        if (videoEventListener != null) {
            videoEventListener.setupView(this);
        } else {
            play();
        }
    }

    /** Whether the view holds a player for its video (or is asking for the video's address). */
    public boolean isAttached() {
        return player != null || loadingVideoInfo;
    }

    /** Whether the view is at work on its video: asking for its address, loading or playing it. */
    public boolean isBusy() {
        return loadingVideoInfo || (player != null
                && (playbackState == Player.Status.BUFFERING || playbackState == Player.Status.PLAYING));
    }

    /** Whether the video was paused before its end (it goes on from there when played). */
    public boolean isSuspended() {
        return player != null && playbackState == Player.Status.PAUSED;
    }

    /** The full-screen button's state: true to leave full screen, false to enter it. */
    public void setFullScreenIconState(boolean leavesFullScreen) {
        fullScreenIconState = leavesFullScreen;
        TextView button = findViewById(R.id.video_full_screen_button);
        if (button != null) button.setText(leavesFullScreen ? R.string.video_exit_full_screen : R.string.video_full_screen);
    }

    /** Back to the video's beginning. */
    public void reset() {
        if (player != null) player.reset();
    }

    /** The stream item whose video the view plays; none here (an ad's view). */
    @Nullable
    public QuriosityItem getQuriosityItem() {
        return null;
    }

    public void setCanAutoPlay(boolean canAutoPlay) {
        this.canAutoPlay = canAutoPlay;
    }

    /** The player's controls: 0 the feed's. */
    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    /** Whether a tap opens the video's article screen: a content video. */
    public boolean isDetailAvailable() {
        return isContentVideo();
    }

    /** Whether the player is made and has its video. */
    public boolean isPrepared() {
        return player != null && playbackState != Player.Status.BUFFERING;
    }

    /** Tells [listener] once when the player is ready or fails. */
    public void addPlayerListener(PlayerStateListener listener) {
        playerListeners.add(listener);
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void mute() {
        if (player != null) player.mute();
    }

    public void unmute() {
        if (player != null) player.unmute();
    }

    public boolean isPlaying() {
        return player != null && playbackState == Player.Status.PLAYING;
    }

    public boolean isMuted() {
        return player != null && player.getInfo().isMuted();
    }

    /** Lets the player go; the next play makes a new one. */
    public void release() {
        disposables.clear();
        loadingVideoInfo = false;
        if (player == null) return;
        ((ViewGroup) findViewById(R.id.video_player_container)).removeView(player.getView());
        player.release();
        player = null;
        adPlayRequest = null;
        playbackState = Player.Status.BUFFERING;
        PlayerManager.getInstance().unregister(this);
        onPlayerReleased();
    }

    private void onStatus(Player.Status status) {
        playbackState = status;
        if (videoEventListener != null && adPlayRequest != null) {
            if (status == Player.Status.PLAYING && !started) {
                started = true;
                videoEventListener.onPlaybackStart(adPlayRequest, canAutoPlay);
            } else if (status == Player.Status.ERROR) {
                videoEventListener.onPlayerError(this, 0, null);
            } else if (status == Player.Status.COMPLETED) {
                videoEventListener.onPlaybackEnd(this, adPlayRequest);
            }
        }
        if (status != Player.Status.BUFFERING && !playerListeners.isEmpty()) {
            java.util.List<PlayerStateListener> listeners = new java.util.ArrayList<>(playerListeners);
            playerListeners.clear();
            for (PlayerStateListener listener : listeners) {
                if (status == Player.Status.ERROR) {
                    listener.onError(this, new YmlvErrorData(null));
                } else {
                    listener.onReady(this);
                }
            }
        }
        if (status == Player.Status.COMPLETED && indexedListener != null) {
            indexedListener.onPlaybackEnd(index);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
