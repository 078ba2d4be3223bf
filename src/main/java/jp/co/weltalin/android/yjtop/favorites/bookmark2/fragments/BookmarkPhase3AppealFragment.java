/*
 * Shows a panel urging the user to move their bookmarks, in one of two layouts picked by the
 * "phase3_appeal_type" argument. On each resume it loads migration info off the main thread, fills
 * the title, message and button texts by layout and login state, and registers each button with
 * the link it logs. The main button starts login or runs the primary action, and the text link
 * switches account or dismisses the panel. A successful login sets startMigrationPending, which
 * the next onResume consumes to run the primary action once. onAttach must run before
 * onCreateView, because it obtains the login service that onCreateView reads.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.domain.auth.LoginListener;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.BookmarkMigrationInfoRepository;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.MigrationDialogFragment;
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.AppealScreenModule;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;

/**
 * ブックマーク移行アピール用のパーツ
 */
public class BookmarkPhase3AppealFragment
    extends Fragment {

    /**
     * The type must be "home" or "favorites", or onCreateView throws. startAtMigration runs the
     * primary action at first creation when logged in, and for favorites it also picks the dialog
     * entry point.
     */
    public static Fragment newInstance(String type, boolean startAtMigration) {
        Fragment fragment = new BookmarkPhase3AppealFragment();
        Bundle args = new Bundle();
        args.putString("phase3_appeal_type", type);
        args.putBoolean("start_migration", startAtMigration);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host context to learn that dismissAppeal removed this fragment.
     */
    public interface AppealListener {
        void onAppealClosed();
    }

    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.message)
    TextView mMessageView;

    @BindView(R.id.button)
    Button mButtonView;

    @BindView(R.id.text_link)
    Button mTextLinkView;

    private Unbinder unbinder;
    /**
     * Stays null when the host does not implement AppealListener; dismissAppeal checks for that.
     */
    private BookmarkPhase3AppealFragment.AppealListener listener;
    // 表示中のレイアウトID (2131492970: ホーム向け, 2131492968: お気に入り向け)
    private int appealType;
    private BookmarkMigrationInfoRepository infoRepository;
    /**
     * Starts as an already disposed Disposable, so disposing it before any subscription is
     * harmless.
     */
    private Disposable infoSubscription = Disposables.disposed();

    private LoginService accountRepository;
    private LoginListener loginCallback;

    private ServiceLogger<AppealScreenModule> screenHolder = new ServiceLogger<>(new AppealScreenModule());
    /** The link each button logs when tapped, as updateButtons registered it. */
    private final Map<View, LinkLog> viewLinks = new HashMap<>();

    /**
     * Set by first creation with start_migration or by a successful login, and cleared by onResume
     * before it runs the primary action.
     */
    private boolean startMigrationPending;
    /**
     * Account id saved by onClickLinkText before switchAccount, so the callback can tell whether
     * the same account was chosen.
     */
    private String pendingAccountName;

    /**
     * Not final, so it can be replaced before onAttach, which takes the login service and
     * repository from it.
     */
    protected AppealDependencies dependencies = new DefaultAppealDependencies();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof BookmarkPhase3AppealFragment.AppealListener) {
            listener = (BookmarkPhase3AppealFragment.AppealListener) context;
        }

        if (context instanceof ScreenProvider) {
            // Tracked links are then reported against the host's screen.
            screenHolder.attach(((ScreenProvider<?>) context).getScreen());
        }

        accountRepository = dependencies.getAuthManager();
        infoRepository = dependencies.getMigrationInfoRepository(context);

        // Shared by startLogin and switchAccount, so the same rules apply to both flows.
        loginCallback = new LoginListener() {
            @Override
            public void onLoginSuccess(SSOLoginTypeDetail detail, String serviceUrl) {
                // 同じアカウントに切り替えた場合は何もしない
                if (detail == SSOLoginTypeDetail.SELECT_ACCOUNT) {
                    // If the account picked is the one saved before switching, it returns without
                    // setting the flag, and the panel stays as it is.
                    if (accountRepository.getYid2().equals(pendingAccountName)) {
                        return;
                    }
                }
                // Otherwise it notifies the login update and defers the primary action to the next
                // onResume instead of running it inside the callback.
                accountRepository.notifyLoginUpdate();
                startMigrationPending = true;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Maps the type to a layout; any other value, including a missing key that yields null,
        // throws.
        String type = getArguments().getString("phase3_appeal_type");
        if ("home".equals(type)) {
            appealType = 2131492970;
        } else if ("favorites".equals(type)) {
            appealType = 2131492968;
        } else {
            throw new IllegalStateException("Unexpected type");
        }
        View v = inflater.inflate(appealType, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Only on first creation, so a fragment recreated from saved state does not start the
        // migration again from its argument.
        if (savedInstanceState == null) {
            if (getArguments().getBoolean("start_migration") && accountRepository.isLoggedIn()) {
                startMigrationPending = true;
            }
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
        // The keys are views of the destroyed layout; updateButtons refills the map on the next
        // onResume.
        viewLinks.clear();
    }

    @Override
    public void onPause() {
        super.onPause();

        // onResume subscribes again every time, so each pause drops the previous subscription.
        infoSubscription.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The repository is read on the io scheduler and the step words are applied to the views
        // on the main thread.
        infoSubscription = infoRepository.get()
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.main())
            .subscribe((info) -> {
                showInfo(info.getStepWords());
            });

        // Runs on every resume, so a change of login state is reflected in the registered links.
        updateButtons();
        if (startMigrationPending) {
            // Cleared before running, so the action happens once per request.
            startMigrationPending = false;
            runPrimaryAction();
        }
    }

    @OnClick(R.id.button)
    public void onClickButton(View v) {
        // Logs the link that updateButtons last registered for this view.
        screenHolder.track(viewLinks.get(v));
        if (accountRepository.isLoggedIn()) {
            runPrimaryAction();
        } else {
            // Not logged in: on success the callback sets startMigrationPending, and the action
            // runs at the next onResume.
            accountRepository.startLogin(getActivity(), 7, loginCallback);
        }
    }

    @OnClick(R.id.text_link)
    public void onClickLinkText(View v) {
        screenHolder.track(viewLinks.get(v));
        if (accountRepository.isLoggedIn()) {
            // Saves the current id, which onLoginSuccess compares against afterwards.
            pendingAccountName = accountRepository.getYid2();
            accountRepository.switchAccount(getActivity(), 8, loginCallback);
        } else {
            // Logged out, the text link only dismisses the panel; the favorites layout hides it in
            // that state.
            dismissAppeal();
        }
    }

    private void dismissAppeal() {
        // Removes this fragment first, then notifies the listener, if any.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();

        if (listener != null) {
            listener.onAppealClosed();
        }
    }

    private void updateButtons() {
        // Four cases by layout and login state; favorites while logged out registers only the main
        // button, matching showInfo hiding the text link.
        if (appealType == 2131492970) {
            if (accountRepository.isLoggedIn()) {
                registerView(getScreenModule().getAppealLinks().importButton(true), mButtonView);
                registerView(getScreenModule().getAppealLinks().continueOldLink(true), mTextLinkView);
            } else {
                registerView(getScreenModule().getAppealLinks().loginButton(true), mButtonView);
                registerView(getScreenModule().getAppealLinks().laterLink(true), mTextLinkView);
            }
        } else {
            if (accountRepository.isLoggedIn()) {
                registerView(getScreenModule().getAppealLinks().importButton(false), mButtonView);
                registerView(getScreenModule().getAppealLinks().continueOldLink(false), mTextLinkView);
            } else {
                registerView(getScreenModule().getAppealLinks().loginButton(false), mButtonView);
            }
        }
    }

    /** Logs the view of the link and keeps it as the one a tap on the view logs. */
    private void registerView(LinkLog link, View view) {
        // A later call for the same view replaces its earlier link, and each call logs the link as
        // shown again.
        viewLinks.put(view, link);
        screenHolder.send(link);
    }

    private void runPrimaryAction() {
        // Home launches the migration and removes the panel. Favorites shows the dialog instead;
        // for example, newInstance("favorites", true) gives entry point "home", and false gives
        // "fav".
        if (appealType == 2131492970) {
            FavoritesActivity.launchMigration(getActivity());
            dismissAppeal();
        } else {
            final boolean startAtMigration = getArguments().getBoolean("start_migration");
            final String entryPoint = startAtMigration ? "home" : "fav";
            MigrationDialogFragment.show(getFragmentManager(), "migration_dialog", 3, entryPoint);
        }
    }

    /**
     * The display name goes into the title for the home layout and into the button text for
     * favorites.
     */
    private void showInfo(String stepWords) {
        if (appealType == 2131492970) {
            if (accountRepository.isLoggedIn()) {
                mTitleView.setText(getString(R.string.bookmark_dp_2, accountRepository.getUserInfo().getDisplayName()));
                mMessageView.setText(stepWords);
                mButtonView.setText(R.string.bookmark_import_2);
                mTextLinkView.setText(R.string.bookmark_continue_old_bookmark);
            } else {
                mTitleView.setText(R.string.bookmark_padbh_4);
                mMessageView.setText(stepWords);
                mButtonView.setText(R.string.bookmark_common_button_login);
                mTextLinkView.setText(R.string.bookmark_common_1_link4);
            }
        } else {
            if (accountRepository.isLoggedIn()) {
                mTitleView.setText(R.string.bookmark_padbh_5);
                mMessageView.setText(stepWords);
                mButtonView.setText(getString(R.string.bookmark_import, accountRepository.getUserInfo().getDisplayName()));
                mTextLinkView.setText(R.string.bookmark_continue_old_bookmark);
                // Set explicitly because the logged-out branch hides it, and the state may change
                // between resumes.
                mTextLinkView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setText(R.string.bookmark_padbh_6);
                mMessageView.setText(stepWords);
                mButtonView.setText(R.string.bookmark_common_button_login);
                mTextLinkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The module held by screenHolder; updateButtons takes its link definitions from it.
     */
    public AppealScreenModule getScreenModule() {
        return screenHolder.getModule();
    }
}
