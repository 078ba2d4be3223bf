/*
 * Plays a detail-page video inside the shared video player. setVideo stores the video, title and
 * source, and the player's hook methods read them to build the ad request and the playback
 * request. setVideo must run with a non-null video before playback starts: until then both request
 * builders throw IllegalStateException and isPlayable reports false. The ad parameter string is
 * read once from the screen-size service when the view is built. An outside listener can be given
 * first say over each intercepted touch event.
 */
package jp.co.weltalin.android.yjtop.pacific.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.weltalin.android.yjtop.common.AdvertisingIdProvider;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.shannon.DetailVideo;
import jp.co.weltalin.android.yjtop.video.AdPlayRequest;
import jp.co.weltalin.android.yjtop.video.AdRequestContext;
import jp.co.weltalin.android.yjtop.video.VideoPlaybackRequest;
import jp.co.weltalin.android.yjtop.video.VideoPlayerView;

/**
 * Detail Page のビデオを表示する {@code VideoPlayerView}。
 */
public class DetailVideoContentView extends VideoPlayerView {

    /**
     * タッチイベントを横取りするためのリスナー。
     */
    public interface OnInterceptTouchListener {

        /**
         * タッチイベント
         *
         * @param ev {@link MotionEvent}
         * @return タッチイベントを消費するかどうか
         */
        boolean onInterceptTouch(@NonNull MotionEvent ev);
    }

    /**
     * Nullable; it is set only through setVideo, and a null here makes both request builders
     * throw.
     */
    private DetailVideo video;
    private String title;
    private String source;
    /**
     * Filled once in the constructor and passed unchanged into every playback request this view
     * builds.
     */
    private final String adParams;
    private OnInterceptTouchListener touchListener;

    public DetailVideoContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailVideoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read here and kept as a String, so every request from this view carries the value seen
        // at construction.
        adParams = DomainRegistry.getInstance().getScreenSizeService().getScreenSize();
    }

    /**
     * Left empty so this view adds no visit marking of its own when the player calls this hook.
     */
    @Override
    protected void markVisited() {
        // no-op
    }

    /**
     * 再生するビデオの設定。
     *
     * @param video ビデオ
     * @param title タイトル
     * @param source ソース
     */
    public void setVideo(@Nullable DetailVideo video, @NonNull String title, @NonNull String source) {
        // Passing null is allowed and puts the view back into the state where isPlayable is false.
        this.video = video;
        this.title = title;
        this.source = source;
    }

    @NonNull
    @Override
    protected AdPlayRequest createAdPlayRequest(@NonNull AdRequestContext playService) {
        if (video == null) {
            throw new IllegalStateException("no video.");
        }
        return new VideoRequest(video, playService);
    }

    @NonNull
    @Override
    protected VideoPlaybackRequest createPlaybackRequest() {
        if (video == null) {
            throw new IllegalStateException("no video.");
        }
        // An absent advertising ID is sent as an empty string rather than null.
        String advertisingId = new AdvertisingIdProvider(getContext()).getAdvertisingId();
        return new VideoPlaybackRequest(
                video.videoContentsId,
                title,
                "YOUR_APP_ID",
                advertisingId == null ? "" : advertisingId,
                null,
                adParams,
                video.videoImageUrl,
                null,
                video.videoTime,
                "toppage",
                source,
                getContext().getPackageName(),
                Integer.MAX_VALUE,
                9000,
                true,
                null
        );
    }

    @Override
    protected boolean isPlayable() {
        // Needs both a context and a video, so it stays false until setVideo supplies a non-null
        // video.
        return getContext() != null && video != null;
    }

    protected boolean isLoopEnabled() {
        return false;
    }

    @Override
    protected boolean isContentVideo() {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final DetailVideoContentView.OnInterceptTouchListener listener = touchListener;
        // The listener is copied to a local so that the check and the call use the same instance.
        // When it returns true, the event is taken from the children here. Otherwise, including
        // when no listener is set or the event is null, the player's own interception decides.
        if (listener != null && ev != null && listener.onInterceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * タッチイベントの制御に使用する {@link OnInterceptTouchListener} の設定。
     *
     * @param listener 設定するリスナー
     */
    public void setOnInterceptTouchListener(@NonNull OnInterceptTouchListener listener) {
        touchListener = listener;
    }
}
