/*
 * Fragment that shows one premium ad in one of four forms: an image ad, an auto-playing video, an
 * in-banner survey or a carousel. onAttach builds the screen logger. onCreateView binds the four
 * views, has adDataSource build the presenter around them and wires the click listeners. onStart
 * and onStop are forwarded to the presenter, onResume reloads the ad by its stored ID and onPause
 * cancels the load. The presenter calls back through the PremiumAdFragmentView methods to choose
 * the visible view and to log view events, and after onDestroyView the show and hide methods do
 * nothing.
 */
package jp.co.weltalin.android.yjtop.ads.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.ads.ui.view.CarouselPremiumAdView;
import jp.co.weltalin.android.yjtop.ads.ui.view.InBannerSurveyPremiumAdView;
import jp.co.weltalin.android.yjtop.ads.ui.view.PremiumAdView;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;
import jp.co.weltalin.android.yjtop.domain.model.AdData;
import jp.co.weltalin.android.yjtop.home.VideoPlayerHost;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.smartsensor.entity.module.PremiumAdScreen;
import jp.co.weltalin.android.yjtop.video.AdPlayer;
import jp.co.weltalin.android.yjtop.video.AutoPlayVideoEventListener;
import jp.co.weltalin.android.yjtop.video.AutoPlayVideoPremiumAdView;
import jp.co.weltalin.android.yjtop.video.BaseAdView2;

/**
 * Shows a premium advertisement.
 */
public class PremiumAdFragment extends Fragment implements PremiumAdFragmentView {

    /**
     * Filled by ButterKnife in onCreateView and set back to null by unbind in onDestroyView; the
     * show and hide methods check hasMissingAdViews before touching these fields.
     */
    @BindView(R.id.ad_premium_before_scrolled) PremiumAdView mPremiumAdView;
    @BindView(R.id.ad_premium_auto_playing) AutoPlayVideoPremiumAdView mAutoPlayVideoPremiumAdView;
    @BindView(R.id.ad_premium_in_banner_survey) InBannerSurveyPremiumAdView mInBannerSurveyPremiumAdView;
    @BindView(R.id.ad_premium_carousel) CarouselPremiumAdView mCarouselPremiumAdView;

    private PremiumAdPresenter adPresenter;
    /**
     * Supplies the presenter, the screen logger, the ad preferences and link opening. It is read
     * from onAttach onward, so a different module must be assigned before the fragment attaches.
     */
    PremiumAdModule adDataSource = new DefaultPremiumAdModule();

    private Unbinder unbinder;
    /**
     * Created in initAdListeners; stopVideo does nothing while it is still null.
     */
    private AutoPlayVideoEventListener videoTracker;
    /**
     * Created in onAttach, and every report method dereferences it, so reports must come after
     * attach.
     */
    private ServiceLogger<PremiumAdScreen> smartSensorCollector;

    /**
     * Toggles only the inner ad_layout container, separately from the root visibility that the
     * show and hide methods set. It does nothing when there is no view or the layout lacks that
     * id.
     */
    private void setViewVisibility(boolean visibility) {
        View view = getView();
        if (view == null) {
            return;
        }
        View adLayout = view.findViewById(R.id.ad_layout);
        if (adLayout == null) {
            return;
        }

        adLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * True before binding and after unbind clears the fields, which turns the show and hide calls
     * into no-ops outside the view's lifetime.
     */
    private boolean hasMissingAdViews() {
        return mPremiumAdView == null
                || mAutoPlayVideoPremiumAdView == null
                || mInBannerSurveyPremiumAdView == null
                || mCarouselPremiumAdView == null;
    }

    private void reportSmartSensorEvent() {
        smartSensorCollector.logClick(smartSensorCollector.getModule().clickEvent().create());
    }

    /**
     * The flag tells the kinds of click apart: false for the image ad's image and true for a click
     * on the auto-play video ad.
     */
    private void reportSmartSensorEventFlag(boolean value) {
        smartSensorCollector.logClick(smartSensorCollector.getModule().clickEvent().create(value));
    }

    @Override
    public void showInBannerSurveyAd() {
        View view = getView();
        if (view == null || hasMissingAdViews()) {
            return;
        }
        // Each show method makes exactly one of the four ad views visible along with the root,
        // while hideAd hides all four and the root.
        mPremiumAdView.setVisibility(View.GONE);
        mAutoPlayVideoPremiumAdView.setVisibility(View.GONE);
        mInBannerSurveyPremiumAdView.setVisibility(View.VISIBLE);
        mCarouselPremiumAdView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdLoadFailed() {
        hideAd();
    }

    @Override
    public void stopVideo() {
        if (videoTracker == null) return;
        videoTracker.stop();
    }

    @Override
    public void showPremiumAd() {
        View view = getView();
        if (view == null || hasMissingAdViews()) {
            return;
        }
        mPremiumAdView.setVisibility(View.VISIBLE);
        mAutoPlayVideoPremiumAdView.setVisibility(View.GONE);
        mInBannerSurveyPremiumAdView.setVisibility(View.GONE);
        mCarouselPremiumAdView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAd() {
        View view = getView();
        if (view == null || hasMissingAdViews()) {
            return;
        }
        mPremiumAdView.setVisibility(View.GONE);
        mAutoPlayVideoPremiumAdView.setVisibility(View.GONE);
        mInBannerSurveyPremiumAdView.setVisibility(View.GONE);
        mCarouselPremiumAdView.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
    }

    @Override
    public void showCarouselAd() {
        View view = getView();
        if (view == null || hasMissingAdViews()) {
            return;
        }
        mPremiumAdView.setVisibility(View.GONE);
        mAutoPlayVideoPremiumAdView.setVisibility(View.GONE);
        mInBannerSurveyPremiumAdView.setVisibility(View.GONE);
        mCarouselPremiumAdView.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAdLayout() {
        setViewVisibility(true);
    }

    @Override
    public void reportViewEvent(boolean value) {
        smartSensorCollector.logView(smartSensorCollector.getModule().viewEvent().create(value));
    }

    /**
     * 自動再生広告のプレイヤー取得
     *
     * @return 広告プレイヤー
     */
    public BaseAdView2 getAutoPlayVideoPremiumAdView() {
        return mAutoPlayVideoPremiumAdView;
    }

    /**
     * 広告イベント登録
     */
    void initAdListeners() {
        // Must run after binding, because it uses all four views without null checks; onCreateView
        // calls it right after ButterKnife.bind.
        mPremiumAdView.setOnPremiumAdClickListener(new PremiumAdView.OnPremiumAdClickListener() {
            @Override
            public void onImageClick(AdData data) {
                String url = data.getData().getLandingPageUrl();
                openAdUrl(url);

                // The click is logged even when openAdUrl returned early for lack of a context.
                reportSmartSensorEventFlag(false);
            }

            private void openAdUrl(String adUrl) {
                Context context = getContext();
                if (context == null) return;

                // The URL is recorded as visited, keyed through VisitedList.toKey, before the
                // browser opens.
                VisitedList.getInstance().add(VisitedList.toKey(adUrl));

                startActivity(BrowserIntents.createIntent(context, adUrl));
            }

            @Override
            public void onIconClick(AdData data) {
                Context context = getContext();
                if (context == null) return;

                // Icon clicks open through adDataSource and, unlike image clicks, are not logged.
                adDataSource.openLink(context, data.getData().getIIconUrl());
            }

            @Override
            public void onPrImageClick(AdData data) {
            }
        });

        // requireContext throws when the fragment is detached, but this runs from onCreateView
        // while attached. The subclass keeps the default click handling and adds a click log with
        // flag true.
        videoTracker = new AutoPlayVideoEventListener(requireContext(), "PREMIUM_AD_FRAGMENT", "list-all") {
            @Override
            public void onAdClick(BaseAdView2 adView, AdPlayer adPlayer) {
                super.onAdClick(adView, adPlayer);
                reportSmartSensorEventFlag(true);
            }
        };
        mAutoPlayVideoPremiumAdView.setEventListener(videoTracker);

        // Survey icon URLs open straight in the browser, with no click log and no visited-list
        // entry.
        mInBannerSurveyPremiumAdView.setOnIIconClickListener((url) -> {
            Context context = getContext();
            if (context == null) return;

            startActivity(BrowserIntents.createIntent(context, url));
        });

        mCarouselPremiumAdView.setOnCarouselClickListener(url -> {
            Context context = getContext();
            if (context != null) {
                adDataSource.openLink(context, url);
            }

            // Logged even when no context is available to open the link.
            reportSmartSensorEvent();
        });
    }

    @Override
    public View getIndicatorView() {
        // Looked up in the host activity rather than in this fragment's view; returns null when
        // detached.
        return getActivity() != null ? getActivity().findViewById(R.id.indicator) : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.smartSensorCollector = adDataSource.createScreenHolder();

        if (context instanceof ScreenProvider) {
            // When the host activity provides a screen, the logger records it as the parent
            // screen; otherwise no parent screen is set.
            this.smartSensorCollector.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_premium, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The presenter receives the bound views directly, so binding must happen first.
        adPresenter = adDataSource.createPresenter(this, mPremiumAdView, mAutoPlayVideoPremiumAdView, mInBannerSurveyPremiumAdView, mCarouselPremiumAdView);

        initAdListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Destroyed with the view because the presenter was built around this view's ad views, and
        // the next onCreateView builds a new one.
        adPresenter.destroy();

        if (mCarouselPremiumAdView != null) {
            mCarouselPremiumAdView.release();
        }

        androidx.fragment.app.FragmentActivity ac = getActivity();
        // The tracker is kept only when the host is a VideoPlayerHost that retains its player, so
        // the player outlives this view. Otherwise it is released.
        if (!(ac instanceof VideoPlayerHost) || !((VideoPlayerHost) ac).isVideoPlayerRetained()) {
            if (videoTracker != null) {
                videoTracker.release();
            }
        }

        // Unbinding nulls the four view fields. unbinder is then cleared so a second onDestroyView
        // does not call unbind again, which would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with refresh in onResume, so each return to the foreground starts a fresh load.
        adPresenter.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    @Override
    public void onStart() {
        // The presenter is told about the start before super.onStart runs and about the stop after
        // super.onStop runs.
        adPresenter.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        adPresenter.onStop();
    }

    @Override
    public void reportViewEvent() {
        smartSensorCollector.logView(smartSensorCollector.getModule().viewEvent().create());
    }

    @Override
    public void hideAdLayout() {
        setViewVisibility(false);
    }

    @Override
    public void refresh() {
        String adId = adDataSource.getAdPreferences().getPremiumAdId();
        // A null or empty ad ID, such as "" or null, hides the ad instead of starting a load.
        if (TextUtils.isEmpty(adId)) {
            hideAd();
        } else {
            adPresenter.load(adId);
        }
    }

    @Override
    public void showAutoPlayVideoAd() {
        View view = getView();
        if (view == null || hasMissingAdViews()) {
            return;
        }
        mPremiumAdView.setVisibility(View.GONE);
        mAutoPlayVideoPremiumAdView.setVisibility(View.VISIBLE);
        mInBannerSurveyPremiumAdView.setVisibility(View.GONE);
        mCarouselPremiumAdView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }
}
