/*
 * Shows the smart-tool screen with memory status and optimization, battery level and a
 * battery-saving entry, plus recommended-app ads, and hands some actions to a separate smart-tool
 * app. onCreate builds the helpers and binds views. Each onResume starts a fresh ad controller,
 * memory listener and battery receiver, and starts the ad load. onPause stops and clears all
 * three. Memory readings arrive through the listener and the host callback, and both end in
 * updateMemoryStatus. That method keeps the two most recent readings so the optimize toast can
 * show the gain. An interstitial-ad request runs first, and the recommend-app ads load only when
 * it ends.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.HeaderView;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.model.InterstitialAdContents;
import jp.co.weltalin.android.yjtop.domain.model.Response;
import jp.co.weltalin.android.yjtop.domain.model.SmartToolRecommendAppAd;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider;
import jp.co.weltalin.android.yjtop.toolaction.AppLauncher;

public class SmartToolActivity extends BaseActivity implements SmartToolHost, BatterySavingView.OnBatterySavingViewClickListener {

    /**
     * Fragment tags come from class simple names, so each add and findFragmentByTag pair must use
     * the same constant.
     */
    private final static String memoryOptimizeFragmentTag = MemoryOptimizeDialogFragment.class.getSimpleName();

    private final static String notificationFragmentTag = RecommendAdDialogFragment.class.getSimpleName();

    private final static String toastFragmentTag = OptimizeToastFragment.class.getSimpleName();

    /**
     * Holds the ad subscriptions so onDestroy can clear them all at once.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Starts as an already-disposed placeholder, so the first loadInterstitialAd call passes its
     * guard.
     */
    private Disposable subscription = Disposables.disposed();

    /**
     * Replaced on every resume and swapped for a NullActorContext on pause, so a controller is
     * never kept across a pause.
     */
    private YaActorContext adController;

    private MemoryMonitor memoryMonitor;

    /**
     * Together with currentMemoryStatus this forms a two-slot history. Each non-null reading
     * shifts current into previous.
     */
    private MemoryStatus previousMemoryStatus;

    private MemoryStatus currentMemoryStatus;

    private RecommendAdPresenter recommendAdPresenter;

    private NotificationPrefs appPreferences;

    private MemoryObserver.Listener memoryListener;

    private SmartToolLauncher smartToolLauncher;

    /**
     * Set only in onCreate and showRecommendAdDialog, so the recommend dialog can appear at most
     * once per activity instance.
     */
    private boolean notificationShown;

    private MemoryStatusView memoryStatusView;

    private MemoryProgressView memoryProgressView;

    private View optimizeAdLayout;

    private ImageView optimizeAdImage;

    private TextView optimizeAdText;

    private OptimizeAdLinkView optimizeAdLinkButton;

    private SmartToolTitleView optimizeAdTitleText;

    private BatteryStatusView batteryStatusView;

    private BatterySavingView batterySavingView;

    private View footerDownloadItem;

    private SmartToolDescriptionView footerItemText;

    private SmartToolTitleView footerTitleText;

    private SmartToolRelatedLinkView footerRelatedLinkButton;

    /**
     * Last reported percentage. It starts at 0, so a first broadcast that also computes 0 does not
     * update the view.
     */
    private int batteryLevel;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Missing extras default to level 0 and scale 100. With level 45 and scale 200,
            // integer math gives 45 * 100 / 200 = 22 percent.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int updatedLevel = level * 100 / scale;
            // Skips redrawing when the rounded percentage has not changed since the last
            // broadcast.
            if (updatedLevel == batteryLevel) {
                return;
            }
            batteryLevel = updatedLevel;
            batteryStatusView.setBatteryLevel(batteryLevel);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both slots get a first reading, so previousMemoryStatus is non-null before any update
        // arrives.
        previousMemoryStatus = MemoryMonitor.readMemoryInfo();
        currentMemoryStatus = MemoryMonitor.readMemoryInfo();

        Context context = getApplicationContext();
        appPreferences = new NotificationPrefs(context);
        memoryMonitor = new MemoryMonitor(context);
        memoryListener = createMemoryListener();
        smartToolLauncher = new SmartToolLauncher(this, getPackageManager());
        recommendAdPresenter = new RecommendAdPresenter(this, DomainRegistry.getInstance());

        notificationShown = false;

        setContentView(R.layout.activity_smart_tool);
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBatterySavingTag();
        // A new controller is built on each resume because onPause stops the old one and replaces
        // it.
        adController = ActorContextFactory.create(this, SmartToolPageParams.create());
        adController.start();
        adController.setRootView((ViewGroup) findViewById(R.id.smart_tool_content));

        // The listener is attached before update() so the reading that update() triggers reaches
        // this screen.
        memoryMonitor.setListener(memoryListener);
        memoryMonitor.update();
        registerBatteryReceiver();
        batterySavingView.refresh();

        // Both ad areas start hidden and are shown only when the ad listener from this load
        // delivers an ad with its image.
        hideOptimizeAd();
        hideFooterAd();
        loadInterstitialAd();

        Intent intent = getIntent();
        // Only launches built by createIntent carry from=true. Launches without an intent or with
        // from=false skip the one-time dialog.
        if (intent == null || !intent.getBooleanExtra("from", false)) {
            return;
        }
        // The shown flag is saved in preferences, so the notification explanation dialog appears
        // once across launches.
        if (!appPreferences.isNotificationDialogShown()) {
            new AlertDialogBuilder(SmartToolActivity.this)
                    .message(R.string.smart_tool_notification_dialog)
                    .positiveButton(R.string.ok)
                    .cancelable(false)
                    .tag("notification")
                    .show(AlertDialogFragment.class);
            appPreferences.setNotificationDialogShown(true);
        }
    }

    private void loadInterstitialAd() {
        // A new request starts only when the previous subscription reports itself disposed, so
        // requests do not overlap.
        if (!subscription.isDisposed()) {
            return;
        }
        // The old subscription is removed before the new one is added, so the composite does not
        // gather finished subscriptions.
        subscriptions.remove(subscription);
        subscription = recommendAdPresenter.fetchInterstitialAd()
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .subscribeWith(new ResultSubscriber<Response<InterstitialAdContents>>() {
                    @Override
                    public void onCompleted() {
                        // Recommended apps are loaded only after the interstitial ad request finished
                        recommendAdPresenter.loadRecommendApps(createAdListener());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors still trigger the recommend-app load, so the optimize and footer
                        // ads do not depend on the interstitial succeeding.
                        recommendAdPresenter.loadRecommendApps(createAdListener());
                    }

                    @Override
                    public void onNext(Response<InterstitialAdContents> response) {
                        // Stores the interstitial response in the presenter, where
                        // showRecommendAdDialog later checks for it and reads it.
                        recommendAdPresenter.setInterstitialAd(response);
                    }
                });
        subscriptions.add(subscription);
    }

    private void hideOptimizeAd() {
        optimizeAdLayout.setVisibility(View.GONE);
    }

    private void showOptimizeAd(SmartToolRecommendAppAd ad, Bitmap image) {
        // Shows nothing unless both the ad and its image arrived, so the layout is never visible
        // with a blank image.
        if (ad == null || image == null) {
            return;
        }
        LinkParams params = LinkParams.create("optmz",
                ad.getSlk(), "0");
        // The link is registered once per controller. Because the controller is rebuilt on each
        // resume, registration repeats after each resume.
        if (!adController.isRegistered(params.key)) {
            adController.registerLink(optimizeAdLinkButton, params);
        }
        optimizeAdLayout.setVisibility(View.VISIBLE);
        optimizeAdImage.setImageBitmap(image);
        optimizeAdLinkButton.bind(ad);
        optimizeAdText.setText(ad.getMessage());
        optimizeAdTitleText.setModel(ad);
    }

    private void hideFooterAd() {
        footerDownloadItem.setVisibility(View.GONE);
    }

    private void showFooterAd(SmartToolRecommendAppAd ad, Bitmap image) {
        if (ad == null || image == null) {
            return;
        }
        // Builds its link params the same way as the optimize ad, using the ad's slk and "0", but
        // binds them to the footer link button.
        LinkParams params = LinkParams.create("optmz",
                ad.getSlk(), "0");
        if (!adController.isRegistered(params.key)) {
            adController.registerLink(footerRelatedLinkButton, params);
        }
        footerDownloadItem.setVisibility(View.VISIBLE);
        footerRelatedLinkButton.bind(ad);
        footerItemText.bind(ad, image);
        footerTitleText.setModel(ad);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop comes before replacement so the old controller is shut down before the reference to
        // it is dropped.
        adController.stop();
        adController = new NullActorContext();
        memoryMonitor.setListener(null);
        dismissNotificationDialog();
        // Pairs with registerBatteryReceiver in onResume, so the receiver is registered only while
        // the screen is in the foreground.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    @Override
    public void updateMemoryStatus(MemoryStatus bem) {
        // Host updates pass false, which takes the branch in updateMemoryStatus that also shows
        // the optimize result toast.
        updateMemoryStatus(bem, false);
    }

    @Override
    public void onBatterySavingViewClick() {
        // The recommend dialog is attempted only while the device reports a network connection.
        if (ClientInfoProvider.isConnected(this)) {
            showRecommendAdDialog();
        }
    }

    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void openSmartTool() {
        try {
            // If the smart-tool app cannot be launched, the user is sent to its store page.
            smartToolLauncher.launch();
        } catch (ActivityNotFoundException e) {
            AppLauncher.INSTANCE.openStore(this, "jp.co.weltalin.android.ysmarttool");
        }
    }

    @Override
    public void openBatterySaving() {
        try {
            // Opens the battery screen through a deep link, with a route extra naming this button.
            // If nothing handles the link, it falls back to openSmartTool, which can fall back to
            // the store.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yjsmarttool://battery"));
            intent.putExtra("route", "yj_top_app_battery_saving_button");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openSmartTool();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed here, so Back behaves like the header back button.
        // All other events go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeScreen();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public YaActorContext getAdController() {
        return adController;
    }

    private void initViews() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The action bar's custom view is cast to HeaderView, which assumes the layout
            // installed that view.
            HeaderView header = (HeaderView) actionBar.getCustomView();
            header.setOnBackClickListener(createBackClickListener());
            header.setHeaderTitle(getResources().getString(R.string.smart_tool_title));
        }

        memoryStatusView = (MemoryStatusView) findViewById(R.id.smart_tool_memory_status);
        memoryProgressView = (MemoryProgressView) findViewById(R.id.smart_tool_memory_progress);

        View.OnClickListener clickListener = createOptimizeClickListener();
        View optimizeButton = findViewById(R.id.smart_tool_memory_optimize);
        optimizeButton.setOnClickListener(clickListener);

        // The switch shares the optimize click listener, but its id reaches the default branch
        // there. Toggling is handled by the checked-change listener.
        NotificationSwitchView checkBox = (NotificationSwitchView) findViewById(R.id.smart_tool_memory_notification);
        checkBox.setChecked(appPreferences.isNotificationEnabled());
        checkBox.setOnClickListener(clickListener);
        checkBox.setCheckedChangeListener(createNotificationCheckListener());

        optimizeAdLayout = findViewById(R.id.smart_tool_optimize_ad_layout);
        optimizeAdImage = (ImageView) findViewById(R.id.smart_tool_optimize_ad_image);
        optimizeAdText = (TextView) findViewById(R.id.smart_tool_optimize_ad_text);
        optimizeAdLinkButton = (OptimizeAdLinkView) findViewById(R.id.smart_tool_optimize_ad_link_button);
        optimizeAdTitleText = (SmartToolTitleView) findViewById(R.id.smart_tool_optimize_ad_title_text);

        batteryStatusView = (BatteryStatusView) findViewById(R.id.smart_tool_battery_status);
        batterySavingView = (BatterySavingView) findViewById(R.id.smart_tool_battery_saving);
        batterySavingView.setSmartToolLauncher(smartToolLauncher);
        batterySavingView.setOnBatterySavingViewClickListener(this);

        footerDownloadItem = findViewById(R.id.smart_tool_footer_item_download);
        footerItemText = (SmartToolDescriptionView) findViewById(R.id.smart_tool_footer_item_text);
        footerTitleText = (SmartToolTitleView) findViewById(R.id.smart_tool_footer_item_title_text);
        footerRelatedLinkButton = (SmartToolRelatedLinkView) findViewById(R.id.smart_tool_footer_related_link_button);
    }

    private void updateBatterySavingTag() {
        // Runs on every resume, so the tag follows any install or uninstall of the smart-tool app
        // made while the screen was away.
        if (smartToolLauncher.isInstalled()) {
            batterySavingView.setTag("sec:optmz;slk:save;install:yes");
        } else {
            batterySavingView.setTag("sec:optmz;slk:save;install:no");
        }
    }

    private void startMemoryOptimization() {
        // The optimize time is saved before the dialog and task start, so it is recorded even if
        // the task does not finish.
        appPreferences.setLastOptimizedTime(System.currentTimeMillis());

        MemoryOptimizeDialogFragment memoryOptimizeFragment = new MemoryOptimizeDialogFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(memoryOptimizeFragment, memoryOptimizeFragmentTag);
        transaction.commit();

        new OptimizeTask(getApplicationContext(), 5000).execute();
    }

    /**
     * A null status keeps both slots unchanged and just redraws the views with the current
     * reading, as onMemoryCleared does.
     */
    private void updateMemoryStatus(MemoryStatus bem, boolean hasOptimized) {
        if (bem != null) {
            previousMemoryStatus = currentMemoryStatus;
            currentMemoryStatus = bem;
        }
        memoryStatusView.setStatus(currentMemoryStatus);
        // Listener-driven updates pass true and stop here without a toast. Only the false path,
        // from the host, shows the result toast.
        if (hasOptimized) {
            memoryProgressView.setStatus(currentMemoryStatus, false);
            return;
        }
        memoryProgressView.setStatus(currentMemoryStatus, true);
        showOptimizeResultToast();
    }

    private void showOptimizeResultToast() {
        int result = 0;
        // Gain is current minus previous available memory. For example, 950 after and 800 before
        // gives 150. A drop, such as 700 after 800, is clamped to 0.
        if (previousMemoryStatus != null) {
            result = currentMemoryStatus.getAvailableMemory() - previousMemoryStatus.getAvailableMemory();
        }
        if (result < 0) {
            result = 0;
        }

        OptimizeToastFragment toastFragment = OptimizeToastFragment.newInstance(
                String.format(getString(R.string.smart_tool_optimize_toast), result));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(toastFragment, toastFragmentTag);
        transaction.commit();
    }

    private void showRecommendAdDialog() {
        if (notificationShown) {
            return;
        }
        // Needs an interstitial ad already stored by loadInterstitialAd. Otherwise the click does
        // nothing and the flag stays false, so a later click can still show it.
        if (!recommendAdPresenter.hasInterstitialAd()) {
            return;
        }
        RecommendAdDialogFragment notificationFragment = RecommendAdDialogFragment.newInstance(recommendAdPresenter.getInterstitialAd());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(notificationFragment, notificationFragmentTag);
        transaction.commit();
        notificationShown = true;
    }

    private void dismissNotificationDialog() {
        // Looks the dialog up by tag because no reference is kept. It may be absent if it was
        // never shown or was already closed.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(notificationFragmentTag);
        if (fragment == null) {
            return;
        }
        fragment.dismiss();
    }

    private void closeScreen() {
        // When launched through createIntent, the parent activity stack from the manifest is
        // started first, so leaving this screen returns into the app instead of leaving it.
        if (getIntent().getBooleanExtra("from", false)) {
            TaskStackBuilder.create(this)
                    .addParentStack(this)
                    .startActivities();
        }
        finish();
    }

    private HeaderView.OnBackClickListener createBackClickListener() {
        return new HeaderView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                closeScreen();
            }
        };
    }

    private View.OnClickListener createOptimizeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switch (view.getId()) {
                    case R.id.smart_tool_memory_optimize:
                        startMemoryOptimization();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private NotificationSwitchView.OnCheckedChangeListener createNotificationCheckListener() {
        return new NotificationSwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The on/off click is sent to the ad controller before the preference is saved and
                // the notification is shown or cancelled.
                setNotificationEnabled(isChecked);

                appPreferences.setNotificationEnabled(isChecked);
                if (isChecked) {
                    SmartToolNotification.show(getApplicationContext());
                } else {
                    SmartToolNotification.cancel(getApplicationContext());
                }
            }
        };
    }

    private RecommendAdPresenter.AdListener createAdListener() {
        return new RecommendAdPresenter.AdListener() {
            @Override
            public void onOptimizeAdLoaded(SmartToolRecommendAppAd recommendApp, Bitmap optimizeAdImage) {
                showOptimizeAd(recommendApp, optimizeAdImage);
            }

            @Override
            public void onFooterAdLoaded(SmartToolRecommendAppAd recommendApp, Bitmap footerItemImage) {
                showFooterAd(recommendApp, footerItemImage);
            }
        };
    }

    private void setNotificationEnabled(boolean isEnabled) {
        // Skips sending the click when no controller is set. After onPause the field holds a
        // NullActorContext, which is not null.
        if (adController == null) {
            return;
        }
        String value = isEnabled ? "on" : "off";
        Map<String, String> se = new HashMap<>();
        se.put("notice", value);
        adController.sendClick("optmz", se);
    }

    private MemoryObserver.Listener createMemoryListener() {
        return new MemoryObserver.Listener() {

            @Override
            public void onMemoryUpdated(MemoryStatus bem) {
                // Listener readings pass true, which updates both views without a toast.
                updateMemoryStatus(bem, true);
            }

            @Override
            public void onMemoryCleared() {
                updateMemoryStatus(null, true);
            }
        };
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SmartToolActivity.class);
        // In-app launches set from=false, so closeScreen does not rebuild a parent stack and the
        // notification dialog is skipped.
        intent.putExtra("from", false);
        activity.startActivity(intent);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SmartToolActivity.class);
        intent.setAction("jp.co.weltalin.android.yjtop.smarttool.ACTION_OPTIMIZE");
        // CLEAR_TOP with SINGLE_TOP reuses an instance that is already on top instead of stacking
        // a second copy of the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from", true);
        return intent;
    }

    /**
     * Registered on each resume and unregistered on each pause. For this action, registering also
     * delivers the current battery state to the receiver right away.
     */
    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }
}
