/*
 * Home-screen panel for local emergency information. A presenter-contract helper, created lazily
 * from the presenter module, loads the data and drives this fragment through its LocalEmgView
 * callbacks. onResume registers on the EventBus, posts a load-start message and asks the helper to
 * load, passing whether coarse location is granted and enabled; onPause unregisters and disposes
 * the helper. refreshView clears the contents container, hides the whole panel when there is no
 * data, and otherwise shows the update time and lets the helper call the show* methods that append
 * area views, a nationwide view and buttons. Visibility events from other views decide whether
 * bottom padding is added.
 */
package jp.co.weltalin.android.yjtop.localemg;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment;
import jp.co.weltalin.android.yjtop.common.location.DeviceLocationSetting;
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils;
import jp.co.weltalin.android.yjtop.databinding.FragmentLocalEmgBinding;
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForArea;
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForNationwide;
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgSet;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocalEmgPreference;
import jp.co.weltalin.android.yjtop.home.event.LoadEvent;
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage;
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult;
import jp.co.weltalin.android.yjtop.home.event.LocalEmgEvent;
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent;
import jp.co.weltalin.android.yjtop.home.event.ViewVisibilityEvent;
import jp.co.weltalin.android.yjtop.push.NotificationHelper;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.LocalEmgState;

import org.greenrobot.eventbus.ThreadMode;

public class LocalEmgFragment extends Fragment implements LocalEmgView {

    /**
     * Last set displayed; saved under "item", and null or empty hides the panel.
     */
    private LocalEmgSet localEmgSet;
    private EventBus eventBus;
    /**
     * Cached so padding is only touched when the computed need actually changes.
     */
    private boolean marginEnabled;
    private LocalEmgSettings settings;
    private LocalEmgPreference visibilityStore;
    private LocalEmgPresenterContract contentHelper;
    private ServiceLogger<LocalEmgState> stateSource;
    private FragmentLocalEmgBinding binding;
    /**
     * Set to "current", "set" or "tab" by the show methods and passed into button view logs; it
     * holds whatever the last show call wrote.
     */
    private String selectedTab;

    LayoutInflater layoutInflater;

    /**
     * Source of the helper, state logger, settings, expanded-state store and event bus.
     */
    LocalEmgModule presenter = new LocalEmgModule();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewVisibilityEvent event) {
        // Settings record which views are shown; padding is redone only on a change, e.g. false to
        // true adds the bottom padding.
        settings.update(event.getView(), event.isShown());

        final boolean enabled = settings.isMarginNeeded();
        if (marginEnabled != enabled) {
            marginEnabled = enabled;
            updateMargin(enabled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        if (eventBus != null) {
            eventBus.post(new LoadEventMessage(LoadEvent.Type.LOCAL_EMG));
        }
        getContentHelper().loadLocalEmg(hasLocationPermission());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocalEmgEvent event) {
        if (eventBus != null) {
            eventBus.post(new LoadEventMessage(LoadEvent.Type.LOCAL_EMG));
        }
        getContentHelper().loadLocalEmg(hasLocationPermission());
    }



    public LocalEmgFragment() {
        // Retaining keeps the instance, with its presenter, helper and loaded set, across
        // configuration changes while the view is rebuilt.
        setRetainInstance(true);
    }

    /**
     * Inflates a button into the contents; the listener sits on the text view, and showProgress,
     * hideProgress and onPushOptinSuccess later find it by the same id.
     */
    private void addButton(@StringRes int resource, @NonNull View.OnClickListener listener) {
        final ViewGroup parent = binding.contents;
        final View root = layoutInflater.inflate(R.layout.local_emg_button, parent, false);
        final TextView textView = root.findViewById(R.id.txt_local_emg_button_text);
        textView.setText(resource);
        textView.setOnClickListener(listener);
        parent.addView(root);
    }

    /**
     * A null view, produced when there is no context, is ignored; margin is reapplied after each
     * addition.
     */
    private void addContentView(@Nullable View view) {
        if (view == null) {
            return;
        }

        final ViewGroup parent = binding.contents;
        parent.addView(view);
        updateMargin(marginEnabled);
    }

    private void refreshView() {
        final ViewGroup parent = binding.contents;

        // ボタン・コンテンツの両方をリセットする
        parent.removeAllViews();

        if (localEmgSet == null || localEmgSet.isEmpty()) {
            // 内容が空の場合は何も表示しない
            binding.localEmgLayout.setVisibility(View.GONE);
            if (eventBus != null) {
                eventBus.post(ViewVisibilityEvent.hidden(ViewVisibilityEvent.View.LOCAL_EMG));
            }
            return;
        }

        binding.localEmgLayout.setVisibility(View.VISIBLE);
        if(eventBus != null) {
            eventBus.post(ViewVisibilityEvent.shown(ViewVisibilityEvent.View.LOCAL_EMG));
        }

        // 更新時刻の表示
        final long timeMillis = TimeUnit.SECONDS.toMillis(localEmgSet.updateTime());
        binding.updateTimeText.setText(DateFormat.format("M/d(E) k:mm", timeMillis));
        final LocalEmgPresenterContract helper = getContentHelper();
        // The helper calls back into the show* methods, which append to the contents cleared
        // above.
        helper.showLocalEmg(localEmgSet);
    }

    /**
     * A resource of 0 means no header, as used inside tabs; the id names which area the builder
     * renders. Returns null without a context.
     */
    private View createAreaView(LocalEmgForArea area, @LayoutRes int resource, boolean separatorEnabled, @NonNull String id) {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        final LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);

        if (resource != 0) {
            final View header = layoutInflater.inflate(resource, parent, false);
            final TextView textView = header.findViewById(R.id.text);
            textView.setText(area.areaName());
            parent.addView(header);
        }

        new AreaViewBuilder(layoutInflater, area, separatorEnabled, id, parent, context, getStateSource()).build();
        return parent;
    }

    private View createNationwideView(LocalEmgForNationwide nationwide) {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        final LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        new NationwideViewBuilder(layoutInflater, nationwide, parent, context, getStateSource()).build();
        return parent;
    }

    private TabHost.TabSpec createTabSpec(@NonNull View root, LocalEmgForArea area, @NonNull TabHost host, String id, @LayoutRes int layoutId, String tabId, @IdRes int indicatorId) {
        // The area content goes into the frame named by indicatorId inside root, and the indicator
        // shows the area name; the spec is tagged with tabId so it can be selected by tag.
        final FrameLayout contents = root.findViewById(indicatorId);
        contents.addView(createAreaView(area, 0, true, id), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final TabWidget widget = root.findViewById(android.R.id.tabs);
        final View indicator = layoutInflater.inflate(layoutId, widget, false);
        final TextView textView = indicator.findViewById(R.id.text);
        textView.setText(area.areaName());

        return host.newTabSpec(tabId)
                .setContent(indicatorId)
                .setIndicator(indicator);
    }

    private View createTabbedView(LocalEmgForArea area, LocalEmgForArea setArea) {
        final View root = layoutInflater.inflate(R.layout.local_emg_tab_container, binding.contents, false);

        final TabHost host = root.findViewById(android.R.id.tabhost);
        // A TabHost found by id must be set up before tabs are added.
        host.setup();

        // 現在地
        host.addTab(createTabSpec(root, area, host, "current", R.layout.local_emg_tab_indicator_pin, "current", R.id.content_pin));

        // 設定地
        host.addTab(createTabSpec(root, setArea, host, "set", R.layout.local_emg_tab_indicator_wrench, "set", R.id.content_wrench));

        final LocalEmgPresenterContract helper = getContentHelper();
        // The listener is attached only after the helper's initial tab is selected, so that
        // selection is neither forwarded nor logged as a user change.
        final String tab = helper.selectDisplayTab(area, setArea);
        if (tab != null) {
            host.setCurrentTabByTag(tab);
        }

        host.setOnTabChangedListener((id) -> onTabSelected(id));

        return root;
    }

    @NonNull
    private LocalEmgPresenterContract getContentHelper() {
        if (contentHelper == null) {
            contentHelper = presenter.createContentHelper(this ,requireContext());
        }

        return contentHelper;
    }

    @NonNull
    private ServiceLogger<LocalEmgState> getStateSource() {
        if (stateSource == null) {
            stateSource = presenter.createStateSource();
        }

        return stateSource;
    }

    /**
     * True only when coarse location is granted and device location is enabled; any failed check
     * returns false.
     */
    private boolean hasLocationPermission() {
        final String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION"};
        if (!PermissionUtils.hasPermissions(getContext(), permissions)) {
            return false;
        }

        final Context context = getContext();
        if (context == null) {
            return false;
        }

        return DeviceLocationSetting.checkLocationEnabled(context);
    }

    /**
     * Ignored when detached; otherwise the helper switches tab and the tab id is logged.
     */
    private void onTabSelected(@NonNull String id) {
        if (getContext() == null) {
            return;
        }

        getContentHelper().onTabChanged(id);
        ServiceLogger2.log(LocalEmgState.Action.tab(id));
    }

    private void onFilterClick(View view) {
        getContentHelper().toggleLocationPanel();
    }

    /**
     * Opt-in with no follow-up, whereas a current-area click passes a callback that opens the
     * notification settings.
     */
    private void onSetAreaClick(View view) {
        getContentHelper().postPushOptin(null);
        getStateSource().logClick(getState().clickLinks().setAreaButton());
    }

    private void onNationwideClick(Context context, View view) {
        startNotificationSettings(context);
        getStateSource().logClick(getState().clickLinks().nationwideButton());
    }

    private void onSettingsReturn(Context context) {
        startNotificationSettings(context);
    }

    private void onCurrentAreaClick(Context context, View view) {
        getContentHelper().postPushOptin(() -> onSettingsReturn(context));
        getStateSource().logClick(getState().clickLinks().currentAreaButton());
    }

    public static LocalEmgFragment newInstance() {
        return new LocalEmgFragment();
    }

    /**
     * Only the bottom padding changes: common_side_margin when enabled, 0 otherwise; the other
     * sides keep their current values.
     */
    private void updateMargin(boolean enabled) {
        if (binding.localEmgLayout == null) {
            return;
        }

        final int left = binding.localEmgLayout.getPaddingLeft();
        final int top = binding.localEmgLayout.getPaddingTop();
        final int right = binding.localEmgLayout.getPaddingRight();
        final int bottom = enabled ? getResources().getDimensionPixelOffset(R.dimen.common_side_margin) : 0;

        binding.localEmgLayout.setPadding(left, top, right, bottom);
    }

    private void startNotificationSettings(Context context) {
        startActivity(NotificationHelper.getNotificationSettingsIntent(context, false));
    }

    @Override
    public void onExpanded() {
        ServiceLogger2.log(LocalEmgState.Action.toggle("open"));
    }

    @Override
    public void showPushSettingAndOptinGuide() {
        final Context context = requireContext();
        addButton(R.string.local_emg_button_text_set, (view) -> onCurrentAreaClick(context, view));
        // Logs the button's view with the tab chosen by the last show call.
        getStateSource().logView(getState().viewLinks().currentAreaButton(selectedTab));
    }

    @Override
    public void onLocalEmgLoaded(LocalEmgSet set) {
        if (eventBus != null) {
            eventBus.post(LoadEventResult.success(LoadEvent.Type.LOCAL_EMG, set));
        }
    }

    @Override
    public void showPushSettingGuide() {
        final Context context = requireContext();
        addButton(R.string.local_emg_button_text_near, (view) -> onNationwideClick(context, view));
        getStateSource().logView(getState().viewLinks().nationwideButton(selectedTab));
    }

    @NonNull
    public LocalEmgState getState() {
        return getStateSource().getModule();
    }

    @Override
    public void showProgress() {
        final ViewGroup parent = binding.contents;
        final View enabled = parent.findViewById(R.id.txt_local_emg_button_text);
        final View disabled = parent.findViewById(R.id.progress_bar_local_emg_button);
        if (enabled == null || disabled == null) {
            return;
        }

        enabled.setVisibility(View.GONE);
        disabled.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNationwide(LocalEmgForNationwide nationwide) {
        final View view = createNationwideView(nationwide);
        addContentView(view);
    }

    @Override
    public void showOptinGuide() {
        addButton(R.string.local_emg_button_text_set, (view) -> onSetAreaClick(view));
        getStateSource().logView(getState().viewLinks().setAreaButton(selectedTab));
    }

    @Override
    public boolean isExpanded() {
        return binding.contents.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showCurrentAndRegion(LocalEmgForArea area, LocalEmgForArea setArea) {
        final View view = createTabbedView(area, setArea);
        addContentView(view);
        // Set after the view is added, so button logs made later see "tab".
        selectedTab = "tab";
    }

    @Override
    public void showCurrent(LocalEmgForArea area) {
        final View parent = createAreaView(area, R.layout.local_emg_item_area_header, false, "current");
        addContentView(parent);
        selectedTab = "current";
    }

    @Override
    public void hideProgress() {
        final ViewGroup parent = binding.contents;
        final View enabled = parent.findViewById(R.id.txt_local_emg_button_text);
        final View disabled = parent.findViewById(R.id.progress_bar_local_emg_button);
        if (enabled == null || disabled == null) {
            return;
        }

        enabled.setVisibility(View.VISIBLE);
        disabled.setVisibility(View.GONE);
    }

    @Override
    public void collapse() {
        // Hides the contents and stores the collapsed state so it persists.
        binding.toggleButton.setBackgroundResource(R.drawable.bg_button_closed);
        binding.toggleButton.setPadding(0, 0, 0, 0);
        binding.toggleIcon.setImageResource(R.drawable.local_emg_close);
        binding.contents.setVisibility(View.GONE);
        visibilityStore.setExpanded(false);
    }

    @Override
    public void showRegion(LocalEmgForArea area) {
        final View parent = createAreaView(area, R.layout.local_emg_item_area_header_set, false, "set");
        addContentView(parent);
        selectedTab = "set";
    }

    @Override
    public void onPushOptinFailure() {
        // Shown when opt-in fails; the dialog has only an OK button and no callback.
        new AlertDialogBuilder(this).title(R.string.local_emg_dialog_set_default_area_disabled_title)
                .message(R.string.local_emg_dialog_set_default_area_disabled_message)
                .positiveButton(R.string.local_emg_button_text_ok)
                .show(NoCallbackAlertDialogFragment.class);
    }

    @Override
    public void onCollapsed() {
        ServiceLogger2.log(LocalEmgState.Action.toggle("close"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Settings and the store are fetched on each attach and cleared on detach; the parent
        // screen is set only when the host provides one.
        settings = presenter.getSettings();
        visibilityStore = presenter.getVisibilityStore();

        if (context instanceof ScreenProvider) {
            getStateSource().setParentScreen(((ScreenProvider<?>) context).getScreen());
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        FragmentLocalEmgBinding binding = FragmentLocalEmgBinding.inflate(inflater, container, false);
        this.binding = binding;
        View view = binding.getRoot();
        // The bus and inflater are stored before refreshTabView and refreshView, since helper
        // callbacks inflate views with the inflater.
        eventBus = presenter.getEventBus();

        layoutInflater = inflater ;

        getContentHelper().refreshTabView();

        // After recreation the saved set and margin are restored; otherwise the margin comes from
        // the current settings.
        if (savedInstanceState != null) {
            localEmgSet = (LocalEmgSet) savedInstanceState.getSerializable("item");
            marginEnabled = savedInstanceState.getBoolean("margin");
        } else {
            marginEnabled = settings.isMarginNeeded();
        }
        refreshView();
        binding.toggleButton.setOnClickListener(this::onFilterClick);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the binding once the view is destroyed.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        settings = null;
        visibilityStore = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (eventBus != null) {
            eventBus.unregister(this);
        }

        getContentHelper().dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (eventBus != null) {
            eventBus.register(this);
            eventBus.post(new LoadEventMessage(LoadEvent.Type.LOCAL_EMG));
        }

        getContentHelper().loadLocalEmg(hasLocationPermission());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The set must be Serializable to survive here; it is restored in onCreateView.
        outState.putSerializable("item", localEmgSet);
        outState.putBoolean("margin", marginEnabled);
    }

    @Override
    public void showLocalEmgTabs(LocalEmgSet ets) {
        // Stores the set and rebuilds the panel from scratch.
        this.localEmgSet = ets;
        refreshView();
    }

    @Override
    public void showError(Throwable t) {
        // Posts the failure, then clears the set so the panel hides.
        if (eventBus != null) {
            eventBus.post(LoadEventResult.failure(LoadEvent.Type.LOCAL_EMG, t));
        }
        showLocalEmgTabs(null);
    }

    @Override
    public void onPushOptinSuccess() {
        final ViewGroup parent = binding.contents;
        final TextView button = parent.findViewById(R.id.txt_local_emg_button_text);
        if (button == null) {
            return;
        }

        button.setEnabled(false);
    }

    @Override
    public void expand() {
        binding.toggleButton.setBackgroundResource(R.drawable.bg_button_opened);
        binding.toggleButton.setPadding(0, 0, 0, 0);
        binding.toggleIcon.setImageResource(R.drawable.local_emg_open);
        binding.contents.setVisibility(View.VISIBLE);
        visibilityStore.setExpanded(true);
    }
}
