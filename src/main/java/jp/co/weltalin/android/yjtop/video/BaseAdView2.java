package jp.co.weltalin.android.yjtop.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.weltalin.android.ymlv.player.PlayerConfig;
import jp.co.weltalin.android.ymlv.player.VideoInfo;

/**
 * A view that plays one video ad: a subclass says when it is ready and makes the player and the video
 * for it; a tap on the view goes to the event listener with the current player.
 */
public abstract class BaseAdView2 extends FrameLayout {

    private AdPlayer player;
    private AutoPlayVideoEventListener eventListener;

    public BaseAdView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(v -> {
            if (eventListener != null && player != null) eventListener.onAdClick(this, player);
        });
    }

    protected abstract boolean supportsAutoPlay();

    /** Called when the previous player is dropped for a new one. */
    protected abstract void onReset();

    protected abstract boolean isReady();

    protected abstract AdPlayer createPlayer(PlayerConfig config);

    protected abstract VideoInfo createVideoInfo();

    public void setEventListener(AutoPlayVideoEventListener listener) {
        eventListener = listener;
        if (player != null) listener.onPlayerSet(player);
    }

    /** Replaces the player by one for the current ad; does nothing while the view is not ready. */
    public void setUpPlayer() {
        if (!isReady()) return;
        if (player != null) {
            player.release();
            onReset();
        }
        player = createPlayer(new PlayerConfig(supportsAutoPlay()));
        player.prepare(createVideoInfo());
        if (eventListener != null) eventListener.onPlayerSet(player);
    }

    public AdPlayer getPlayer() {
        return player;
    }
}
