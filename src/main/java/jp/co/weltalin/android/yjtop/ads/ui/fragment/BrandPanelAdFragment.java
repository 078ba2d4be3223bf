/*
 * Hosts one brand-panel ad slot that holds four alternative ad views (image, auto-play video,
 * in-banner survey, carousel) plus a responsive ad view, a separator and a content view, all
 * looked up in onCreateView. An AdManager supplies the logger, the controller, the shared view
 * model, the ad unit config and URL opening. The controller is given this fragment as its contract
 * together with the views, and it loads ads by unit id. Each show method makes one view visible,
 * hides the others and records in the shared view model whether the video ad is on screen. Clicks,
 * in-banner feedback and carousel page changes go to URL opening and to the logger's beacons.
 */
package jp.co.weltalin.android.yjtop.ads.ui.fragment;

import jp.co.weltalin.android.ads.data.YdnAdData;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.ads.YJFeedbackInbannerView;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.ads.ui.view.BrandPanelAdView;
import jp.co.weltalin.android.yjtop.ads.ui.view.CarouselBrandPanelAdView;
import jp.co.weltalin.android.yjtop.ads.ui.view.InBannerSurveyBrandPanelAdView;
import jp.co.weltalin.android.yjtop.ads.ui.view.InBannerSurveyPremiumAdView;
import jp.co.weltalin.android.yjtop.common.ui.VisitedList;
import jp.co.weltalin.android.yjtop.home.HomeSharedViewModel;
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.BrandPanelAdScreenModule;
import jp.co.weltalin.android.yjtop.stream2.ads.AdClickListener2;
import jp.co.weltalin.android.yjtop.stream2.ads.InBannerClickListener;
import jp.co.weltalin.android.yjtop.video.AdPlayRequest;
import jp.co.weltalin.android.yjtop.video.AutoPlayVideoBrandPanelAdView;
import jp.co.weltalin.android.yjtop.video.VideoEventListener;
import jp.co.weltalin.android.yjtop.video.VideoPlayerView;

/**
 * ブランドパネル広告を表示させるためのフラグメント。
 */
public class BrandPanelAdFragment extends Fragment implements BrandPanelAdContract {

    /**
     * Package-private and not final, so code in the same package can replace it; it must be in
     * place before onAttach, which first uses it.
     */
    AdManager adManager = new DefaultAdManager();

    protected BrandPanelAdView brandPanelAdView;
    protected AutoPlayVideoBrandPanelAdView autoPlayAdView;
    protected InBannerSurveyBrandPanelAdView inBannerSurveyAdView;
    protected CarouselBrandPanelAdView carouselAdView;
    /**
     * Toggled through setSeparatorVisible, not by separatorView itself.
     */
    View responsiveAdView;

    protected View separatorView;

    /**
     * Only read after getView() has been checked for null.
     */
    private View contentView;
    private VideoEventListener videoListener;

    private ServiceLogger<BrandPanelAdScreenModule> presenter;

    /**
     * Starts true, so every show method is a no-op until onCreateView clears it; onDestroyView
     * sets it again.
     */
    private boolean destroyed = true;

    private boolean isDestroyed() {
        return destroyed;
    }

    private BrandPanelAdPresenterContract adController;
    private HomeSharedViewModel sharedViewModel ;

    /**
     * Reports false when no view exists, so showCarouselAd then shows the separator.
     */
    private boolean isContentVisible() {
        View view = getView();
        if (view == null) {
            return false;
        }

        return contentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideContent() {
        setContentVisible(false);
    }

    /**
     * Logs a click beacon for the given carousel page number.
     */
    private void moveToPage(int page) {
        presenter.logClick(presenter.getModule().getBeaconFactory().indexBeacon(page));
    }

    /**
     * Logs the carousel info beacon when the carousel ad itself is clicked.
     */
    private void moveToNextPage() {
        presenter.logClick(presenter.getModule().getBeaconFactory().carouselInfoBeacon());
    }

    private void setContentVisible(boolean visible) {
        View view = getView();
        if (view == null) {
            return;
        }

        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void logMovieAdClick(BrandPanelAdScreenModule.BrandPanelAdType type) {
        presenter.logClick(presenter.getModule().getBeaconFactory().typeBeacon(type));
    }

    /**
     * Logged as a click with the delete beacon when an in-banner feedback view is created.
     */
    private void logInBannerAdImpression(BrandPanelAdScreenModule.BrandPanelAdType type) {
        presenter.logClick(presenter.getModule().getBeaconFactory().deleteBeacon(type));
    }

    /**
     * Toggles responsiveAdView, not separatorView, which callers set separately; the null check
     * covers a layout without that id.
     */
    private void setSeparatorVisible(boolean visible) {
        if (responsiveAdView != null) {
            responsiveAdView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The result tells callers whether the URL was handed on; it is false when the fragment is
     * detached, so no URL is marked visited.
     */
    private boolean openAdUrlInApp(String url) {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        adManager.openUrl(context, url);
        return true;
    }

    /**
     * Unlike the other show methods, this hides all four specific views and shows only the
     * responsive ad view.
     */
    @Override
    public void showBrandPanelAd() {
        final View view = getView();
        if (view == null || isDestroyed()) {
            return;
        }
        brandPanelAdView.setVisibility(View.GONE);
        autoPlayAdView.setVisibility(View.GONE);
        inBannerSurveyAdView.setVisibility(View.GONE);
        carouselAdView.setVisibility(View.GONE);

        setSeparatorVisible(true);
        separatorView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);

        sharedViewModel.setIsBrandPanelVideoAdShown(false);
    }

    /**
     * The separator is shown only while the content view is hidden.
     */
    @Override
    public void showCarouselAd() {
        final View view = getView();
        if (view == null || isDestroyed()) {
            return;
        }

        brandPanelAdView.setVisibility(View.GONE);
        autoPlayAdView.setVisibility(View.GONE);
        inBannerSurveyAdView.setVisibility(View.GONE);
        carouselAdView.setVisibility(View.VISIBLE);
        setSeparatorVisible(false);
        separatorView.setVisibility(isContentVisible() ? View.GONE : View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        sharedViewModel.setIsBrandPanelVideoAdShown(false);
    }

    /**
     * Also hides the root view, which leaves the slot empty; loadAd calls this when no ad unit id
     * is configured.
     */
    @Override
    public void hideAllAds() {
        final View view = getView();
        if (view == null || isDestroyed()) {
            return;
        }

        brandPanelAdView.setVisibility(View.GONE);
        autoPlayAdView.setVisibility(View.GONE);
        inBannerSurveyAdView.setVisibility(View.GONE);
        carouselAdView.setVisibility(View.GONE);

        setSeparatorVisible(false);
        separatorView.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        sharedViewModel.setIsBrandPanelVideoAdShown(false);
    }

    @Override
    public void onHideAllAds() {
       hideAllAds();
    }


    /**
     * Null until onCreateView has run.
     */
    public VideoPlayerView getAutoPlayAdView() {
        return autoPlayAdView;
    }

    /**
     * The only show method that sets the shared video flag to true.
     */
    @Override
    public void showAutoPlayAd() {
        final View view = getView();
        if (view == null || isDestroyed()) {
            return;
        }

        brandPanelAdView.setVisibility(View.GONE);
        autoPlayAdView.setVisibility(View.VISIBLE);
        inBannerSurveyAdView.setVisibility(View.GONE);
        carouselAdView.setVisibility(View.GONE);
        setSeparatorVisible(false);
        separatorView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        sharedViewModel.setIsBrandPanelVideoAdShown(true);
    }

    /**
     * Called from onCreateView after the views and controller exist; requireContext throws if the
     * fragment is detached.
     */
    void setupAdListeners() {
        brandPanelAdView.setAdClickListener(new AdClickListener2() {
            @Override
            public void onBannerClick(YdnAdData data) {
                // The visit is recorded only when the URL was opened, but the IMAGE click is
                // logged either way.
                if (openAdUrlInApp(data.getLandingPageUrl())) {
                    VisitedList.getInstance().add(VisitedList.toKey(data.getLandingPageUrl()));
                }
                logMovieAdClick(BrandPanelAdScreenModule.BrandPanelAdType.IMAGE);
            }

            @Override
            public void onUrlClicked(String linkUrl) {
                if (openAdUrlInApp(linkUrl)) {
                    VisitedList.getInstance().add(VisitedList.toKey(linkUrl));
                }
            }

            // The panel's image has no info icon, mute menu or opt-out of its own.
            @Override
            public void onInfoClicked(YdnAdData data) {
            }

            @Override
            public void onMuteClicked(YdnAdData data, String muteText) {
            }

            @Override
            public void onOptOutClicked(String optoutUrl) {
            }
        });

        // in-bannerの画像広告
        brandPanelAdView.setInbannerClickListener(new InBannerClickListener() {
            @Override
            public void onUrlClick(String url) {
                openAdUrlInApp(url);
            }

            // Goes through loadAd, so an empty unit id hides the slot instead of reloading.
            @Override
            public void onRefresh() {
                loadAd();
            }

            // The feedback view is added to the ad view before initViews is called.
            @Override
            public void onFeedbackViewCreated(YJFeedbackInbannerView ad) {
                logInBannerAdImpression(BrandPanelAdScreenModule.BrandPanelAdType.IMAGE);
                brandPanelAdView.addView(ad);
                ad.initViews();
            }

            @Override
            public void onCanceled() {
                brandPanelAdView.removeInbanner();
            }
        });

        // 動画広告
        videoListener = new VideoEventListener(requireContext(), "BRAND_PANEL_AD_FRAGMENT", "list-all") {
            @Override
            public void onAdClicked(VideoPlayerView videoPlayerView, AdPlayRequest adPlayRequest) {
                // The base handling runs first, then the MOVIE click is logged.
                super.onAdClicked(videoPlayerView, adPlayRequest);

                logMovieAdClick(BrandPanelAdScreenModule.BrandPanelAdType.MOVIE);
            }
        };
        autoPlayAdView.setEventListener(videoListener);
        autoPlayAdView.setInbannerClickListener(new InBannerClickListener() {
            @Override
            public void onUrlClick(String url) {
                // Only the video path guards against a null URL.
                if (url == null) {
                    return;
                }
                openAdUrlInApp(url);
            }

            @Override
            public void onRefresh() {
                loadAd();
            }

            @Override
            public void onFeedbackViewCreated(YJFeedbackInbannerView ad) {
                logInBannerAdImpression(BrandPanelAdScreenModule.BrandPanelAdType.MOVIE);
                autoPlayAdView.addView(ad);
                ad.initViews();
            }

            @Override
            public void onCanceled() {
                autoPlayAdView.removeFeedbackViews();
            }
        });
        // One listener is shared by the video and survey views, and both open the URL in the app.
        InBannerSurveyPremiumAdView.OnIconClickListener adClickListener = this::openAdUrlInApp;
        autoPlayAdView.setOnIIconClickListener(adClickListener);
        inBannerSurveyAdView.setOnIIconClickListener(adClickListener);
        //カルーセル広告
        carouselAdView.setOnCarouselClickListener(new CarouselBrandPanelAdView.OnCarouselClickListener() {
            @Override
            public void onCarouselItemClick(String url, int pageNumber) {
                // The URL is opened first and then the page-index beacon is logged for the tapped
                // page.
                openAdUrlInApp(url);
                moveToPage(pageNumber);
            }

            @Override
            public void onAdClick(String url) {
                openAdUrlInApp(url);
                moveToNextPage();
            }
        });
    }

    /**
     * Shows the content view without checking the destroyed flag.
     */
    @Override
    public void showSeparatorlessLayout() {
        setContentVisible(true);
        separatorView.setVisibility(View.GONE);
    }

    /**
     * For count 3 this logs index views 1, 2 and 3 and then the carousel info view, four logs in
     * all; with count 0 only the info view is logged.
     */
    @Override
    public void reportPageCount(int count) {
        for (int i = 1; i <= count; i++) {
            presenter.logView(presenter.getModule().getLogFactory().indexLog(i));
        }
        presenter.logView(presenter.getModule().getLogFactory().carouselInfoLog());
    }

    @Override
    public void loadAd() {
        String adUnitId = adManager.getConfig().getAdUnitId();
        // A null or empty unit id both lead to hideAllAds.
        if (TextUtils.isEmpty(adUnitId)) {
            hideAllAds();
        } else {
            adController.loadAd(adUnitId);
        }
    }

    @Override
    public void reportImageAdShown(BrandPanelAdScreenModule.BrandPanelAdType type) {
        presenter.logView(presenter.getModule().getLogFactory().typeLog(type));
    }

    @Override
    public void showBrandPanelAdOnly() {
        final View view = getView();
        if (view == null || isDestroyed()) {
            return;
        }

        brandPanelAdView.setVisibility(View.VISIBLE);
        autoPlayAdView.setVisibility(View.GONE);
        inBannerSurveyAdView.setVisibility(View.GONE);
        carouselAdView.setVisibility(View.GONE);

        setSeparatorVisible(false);
        separatorView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        sharedViewModel.setIsBrandPanelVideoAdShown(false);
    }

    /**
     * videoListener is non-null only once setupAdListeners has run, so a call before that does
     * nothing.
     */
    @Override
    public void pauseVideoAd() {
        if (videoListener == null) {
            return;
        }

        autoPlayAdView.pause();
    }

    @Override
    public View findAnchorView() {
        // Returns null while the fragment has no activity.
        return getActivity() != null ? getActivity().findViewById(R.id.scrollable_content_container) : null;
    }

    @Override
    public void notifyInBannerAdShown(BrandPanelAdScreenModule.BrandPanelAdType type) {
        presenter.logView(presenter.getModule().getLogFactory().deleteLog(type));
    }

    @Override
    public void showInBannerSurveyAd() {
        final View view = getView();
        if (view == null || isDestroyed()) {
            return;
        }

        brandPanelAdView.setVisibility(View.GONE);
        autoPlayAdView.setVisibility(View.GONE);
        inBannerSurveyAdView.setVisibility(View.VISIBLE);
        carouselAdView.setVisibility(View.GONE);
        setSeparatorVisible(false);
        separatorView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        sharedViewModel.setIsBrandPanelVideoAdShown(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The logger exists from attach onward; the parent screen is set only when the host
        // provides one.
        presenter = adManager.createLogger();
        if (context instanceof ScreenProvider) {
            presenter.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view =
                inflater.inflate(R.layout.fragment_brand_panel_ad_new, container, false);
        brandPanelAdView = view.findViewById(R.id.brand_panel_ad);
        autoPlayAdView = view.findViewById(R.id.auto_play_ad_view);
        inBannerSurveyAdView = view.findViewById(R.id.in_banner_survey_ad_view);
        carouselAdView = view.findViewById(R.id.carousel_ad_view);
        responsiveAdView = view.findViewById(R.id.ydn_ad_view);
        separatorView = view.findViewById(R.id.brand_panel_ad_separator);
        contentView = view.findViewById(R.id.brand_panel_ad_content);
        // Cleared before the controller is created, so show calls made during setup take effect.
        destroyed = false;
        // The controller receives this fragment and every ad view, so the views must be found
        // first.
        adController = adManager.createController(this, brandPanelAdView, autoPlayAdView, inBannerSurveyAdView, carouselAdView, responsiveAdView);
        sharedViewModel = adManager.getSharedViewModel(requireActivity()) ;
        setupAdListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Set first, so show calls that arrive during teardown are ignored.
        destroyed = true;
        super.onDestroyView();
        adController.cancel();
        if (carouselAdView != null) {
            carouselAdView.reset();
        }
        FragmentActivity activity = getActivity();
        // The video listener is released unless the host is only being made again (its views kept).
        if (activity == null || !activity.isChangingConfigurations()) {
            // Release happens only if the listeners were ever set up.
            if (videoListener != null) {
                autoPlayAdView.release();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending loads are cancelled before the controller is paused.
        adController.cancel();
        adController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad is reloaded on every resume, after the cancel done in onPause.
        loadAd();
        adController.onResume();
    }

    @Override
    public void onStart() {
        // The controller starts before super.onStart, while onStop tells it only after
        // super.onStop.
        adController.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        adController.onStop();
    }
}
