/*
 * Fragment that shows the kisekae balloon and serves as the view for the theme and balloon
 * presenters that KisekaeModule builds in onCreate. The host calls setStateFlags while the
 * fragment is resumed, which stores the flags and has the balloon presenter check the current
 * skin. onBalloonChecked then either finishes loading at once or loads a balloon preview.
 * showBalloon and hideBalloon post ViewVisibilityEvents only when visibility actually flips, and a
 * balloon close or click is logged, hides the balloon and is recorded in balloonStore. Theme
 * updates reach the host activity through KisekaeListener when the activity implements it.
 */
package jp.co.weltalin.android.yjtop.kisekae;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.domain.model.Skin;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.KisekaeBalloonPreference;
import jp.co.weltalin.android.yjtop.home.HomeContentVisibility;
import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.KisekaeLogModule;

/**
 * ホーム着せ替え Fragment。
 */
public class KisekaeFragment extends Fragment implements KisekaeBalloonView.OnBalloonClickListener, HomeContentVisibility.BalloonVisibilityProvider, KisekaeThemeView {
    private KisekaeSettings skinRepository;
    private KisekaeBalloonPreference balloonStore;

    private KisekaeThemePresenter themePresenter;
    private KisekaeBalloonPresenter balloonPresenter;
    private ServiceLogger<KisekaeLogModule> balloonHolder;

    /** 着せ替えバルーン表示ビュー */
    private KisekaeBalloonView balloonView;

    KisekaeModule factory = new KisekaeModule();

    /**
     * These flags are written only by setStateFlags and read later by onBalloonChecked,
     * loadBalloonPreview, onResume and onLoadFinished; until the first write they are false.
     */
    boolean isExpired;
    boolean isStartup;
    private boolean isFromTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.balloonStore = factory.createBalloonStore();
        this.skinRepository = factory.getSkinRepository();
        this.themePresenter = factory.createThemePresenter(requireContext().getFilesDir(), this);
        this.balloonPresenter = factory.createBalloonPresenter(this, themePresenter);

        balloonHolder = factory.createLogger();
        // The parent screen is set only when the host is a ScreenProvider; otherwise the logger
        // has none.
        if (getActivity() instanceof ScreenProvider) {
            balloonHolder.setParentScreen(((ScreenProvider<?>) getActivity()).getScreen());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        balloonView = (KisekaeBalloonView) inflater.inflate(R.layout.current_wallpaper, container, false);

        return balloonView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The balloon presenter is destroyed together with the view, not with the fragment.
        balloonPresenter.destroy();
    }

    public KisekaeLogModule getBalloonComponent() {
        return balloonHolder.getModule();
    }

    @Override
    public void onPause() {
        super.onPause();

        balloonPresenter.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        // balloonView is set in onCreateView, which the lifecycle runs before onResume.
        balloonPresenter.resume(balloonView.isVisible(), isFromTop, balloonStore);

    }

    @Override
    public boolean isBalloonVisible() {
        // The null check covers calls made before onCreateView has inflated the view.
        return balloonView != null && balloonView.isVisible();
    }

    /**
     * Hides the balloon first, then records the close. Only a balloon that is not expired also
     * switches balloons off: closing a non-expired balloon X saves closed(false, X) and disables
     * balloons, while an expired one is only marked closed.
     */
    private void applyBalloonResult(boolean expired, String balloonId) {

        // 非表示
        hideBalloon();

        balloonStore.saveClosed(expired, balloonId);

        if (!expired) {
            balloonStore.setBalloonEnabled(false);
        }

    }

    @Override
    public void sendBalloonViewLog() {
        // Nothing is recorded or logged when the presenter holds no balloon. Otherwise the shown
        // state is saved and two view logs go out, one for the balloon and one for its close
        // control.
        Skin.Balloon balloon = balloonPresenter.getBalloon();

        if (balloon == null) {
            return;
        }

        balloonStore.saveShown(balloon.isExpire(), balloon.getId());
        balloonHolder.logView(getBalloonComponent().viewLogs().balloon(balloon.isExpire(), balloon.getId()));
        balloonHolder.logView(getBalloonComponent().viewLogs().close(balloon.isExpire(), balloon.getId()));
    }

    @Override
    public boolean isSkinAvailable() {
        return skinRepository.isAvailable();
    }

    @Override
    public void onBalloonChecked() {
        Context context = getContext();

        // When the preview is skipped or this is startup, the theme is updated only if no skin is
        // stored, and loading finishes without a balloon preview. Otherwise the preview loads only
        // while the fragment is attached to a context.
        if (KisekaeConfig.skipBalloonPreview || isStartup) {
            if (skinRepository.getSkin().isEmpty()) {
                updateThemeIfNeeded();
            }
            onLoadFinished();
        } else if (context != null) {
            loadBalloonPreview();
        }
    }

    private void loadBalloonPreview() {

        SkinWrapper skinWrapper = new SkinWrapper(
                skinRepository.getSkin(),
                skinRepository.getSkinName(),
                skinRepository.getSkinVersion(),
                skinRepository.getSkinUrl()
        );

        balloonPresenter.loadBalloon(isExpired, balloonStore.getLastBalloonId(), skinWrapper);
    }

    @Override
    public void updateThemeIfNeeded() {
        if (balloonStore.needsThemeUpdate()) {
            // The startup flag passed on is true exactly when no skin is stored.
            updateThemeVisibility(skinRepository.getSkin().isEmpty());
        }
    }

    public void updateThemeVisibility(boolean startup) {
        themePresenter.update(startup);
    }

    @Override
    public void onLoadFinished() {
        this.balloonPresenter.finishLoading(isFromTop, balloonStore);

        // Both this method and onThemeLoaded post KisekaeLoadedEvent; only onThemeLoaded also
        // notifies the host activity.
        factory.getEventBus().post(new KisekaeLoadedEvent());
    }

    @Override
    public void resetTheme() {
        themePresenter.reset();
    }

    @Override
    public void onThemeLoaded() {
        factory.getEventBus().post(new KisekaeLoadedEvent());
        notifyHostActivity();
    }

    /**
     * バルーン表示
     */
    @Override
    public void showBalloon() {
        // Visibility is read before bind so the view log and shown event fire only on a
        // hidden-to-shown change; a repeated call rebinds the balloon without logging again.
        boolean preVisible = balloonView.isVisible();

        Skin.Balloon balloon = balloonPresenter.getBalloon();

        if (balloon == null) {
            return;
        }

        balloonView.bind(balloon);
        balloonView.setOnBalloonClickListener(this);

        // 新たに表示された場合のみ表示ログを送信し、表示を通知する
        if (!preVisible) {
            sendBalloonViewLog();
            factory.getEventBus().post(ViewVisibilityEvent.shown(ViewVisibilityEvent.View.KISEKAE_BALLOON));
        }
    }

    /**
     * バルーン非表示
     */
    @Override
    public void hideBalloon() {
        // Read before hide so the hidden event fires only if the balloon was showing.
        boolean preVisible = balloonView.isVisible();

        balloonView.hide();

        // 表示中だった場合のみ非表示を通知する
        if (preVisible) {
            factory.getEventBus().post(ViewVisibilityEvent.hidden(ViewVisibilityEvent.View.KISEKAE_BALLOON));
        }
    }

    @Override
    public void clearSkin() {
        skinRepository.clear();
    }

    @Override
    public void startThemeDownload() {
        // Passing "home" as from makes the download activity go back to home when it finishes;
        // isVersionUp is false here and true in startVersionUpDownload.
        KisekaeThemeDownloadActivity.start(getActivity(), balloonPresenter.getDownloadUrl(), "home", false);
    }

    @Override
    public void notifyKisekaeStarted() {
        FragmentActivity activity = getActivity();

        if (activity instanceof KisekaeListener) {
            ((KisekaeListener) activity).onKisekaeStarted();
        }
    }

    @Override
    public void notifyKisekaeCanceled() {
        FragmentActivity activity = getActivity();

        if (activity instanceof KisekaeListener) {
            ((KisekaeListener) activity).onKisekaeCanceled();
        }
    }

    @Override
    public void startVersionUpDownload() {
        KisekaeThemeDownloadActivity.start(getActivity(), balloonPresenter.getDownloadUrl(), "home", true);
    }


    @Override
    public void onBalloonClose(boolean isExpire, String balloonId) {
        balloonHolder.logClick(getBalloonComponent().clickLogs().close(isExpire, balloonId));
        applyBalloonResult(isExpire, balloonId);
    }

    @Override
    public void onBalloonClick(String url, boolean isExpire, String balloonId) {
        balloonHolder.logClick(getBalloonComponent().clickLogs().balloon(isExpire, balloonId));
        // The result is recorded before the browser opens, and the browser opens only while the
        // fragment has a context.
        applyBalloonResult(isExpire, balloonId);

        Context context = getContext();
        if (context != null) {
            startActivity(BrowserIntents.createIntent(context, url));
        }
    }

    /**
     * Ignored unless the fragment is resumed; in that case the flags keep their previous values
     * and no balloon check runs.
     */
    public void setStateFlags(boolean isStartup, boolean isFromTop, boolean isExpired) {
        if (!isResumed()) {
            return;
        }

        this.isStartup = isStartup;
        this.isFromTop = isFromTop;
        this.isExpired = isExpired;
        this.balloonPresenter.checkBalloon(this.skinRepository.getSkin());
    }

    private void notifyHostActivity() {
        FragmentActivity activity = getActivity();

        if (activity instanceof KisekaeListener) {
            ((KisekaeListener) activity).onKisekaeUpdated();
        }
    }

    @Override
    public void onThemeApplied() {
        notifyHostActivity();
    }

    @Override
    public void startBasicThemeDownload() {
        // Builds the download URL from the demo string resource and the theme id "0000_basic"
        // instead of using the presenter's stored download URL.
        KisekaeThemeDownloadActivity.start(getActivity(), balloonPresenter.buildDownloadUrl("dummyUrl", getResources().getString(R.string.yjt_p1_as_pickup_download_kisekae_demo), "0000_basic"), "home", false);
    }
}
