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

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.domain.auth.AuthManager;
import jp.co.weltalin.android.yjtop.domain.auth.AuthStateListener;
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity;
import jp.co.weltalin.android.yjtop.favorites.MigrationInfoRepository;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.MigrationDialogFragment;
import jp.co.weltalin.android.yjtop.smartsensor.action.ActionEvent;
import jp.co.weltalin.android.yjtop.smartsensor.core.ScreenHolder;
import jp.co.weltalin.android.yjtop.smartsensor.provider.ScreenProvider;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.AppealScreenModule;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;

/**
 * ブックマーク移行アピール用のパーツ
 */
public class BookmarkPhase3AppealFragment
    extends Fragment {

    /**
     * type must be "home" or "favorites", or onCreateView throws. With startAtMigration and a
     * logged-in user, the primary action runs on the first resume.
     */
    public static Fragment newInstance(String type, boolean startAtMigration) {
        Fragment fragment = new BookmarkPhase3AppealFragment();
        Bundle args = new Bundle();
        args.putString("phase3_appeal_type", type);
        args.putBoolean("start_migration", startAtMigration);
        fragment.setArguments(args);
        return fragment;
    }

    public interface AppealListener {
        void onAppealClosed();
    }

    @BindView
    TextView mTitleView;

    @BindView
    TextView mMessageView;

    @BindView
    Button mButtonView;

    @BindView
    Button mTextLinkView;

    private Unbinder unbinder;
    private BookmarkPhase3AppealFragment.AppealListener listener;
    // 表示中のレイアウトID (2131492970: ホーム向け, 2131492968: お気に入り向け)
    private int appealType;
    private MigrationInfoRepository infoRepository;
    private Disposable infoSubscription = Disposables.a();

    private AuthManager accountRepository;
    private AuthStateListener loginCallback;

    private ScreenHolder<AppealScreenModule> screenHolder = new ScreenHolder<>(new AppealScreenModule());

    /**
     * Set by the login callback or on first creation. It is consumed in onResume, so the action
     * always runs while resumed.
     */
    private boolean startMigrationPending;
    /**
     * User id before an account switch, used to spot a switch back to the same account.
     */
    private String pendingAccountName;

    /**
     * Read in onAttach, so a replacement must be assigned before the fragment attaches.
     */
    protected AppealDependencies dependencies = new DefaultAppealDependencies();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof BookmarkPhase3AppealFragment.AppealListener) {
            listener = (BookmarkPhase3AppealFragment.AppealListener) context;
        }

        if (context instanceof ScreenProvider) {
            screenHolder.attach(((ScreenProvider) context).getScreenSensor());
        }

        accountRepository = dependencies.getAuthManager();
        infoRepository = dependencies.getMigrationInfoRepository(context);

        loginCallback = new AuthStateListener() {
            @Override
            public void onLogin(SSOLoginTypeDetail detail) {
                // 同じアカウントに切り替えた場合は何もしない
                if (detail == SSOLoginTypeDetail.LOGIN_ANOTHER_ACCOUNT) {
                    // Switching to the same account triggers neither a refresh nor the action.
                    if (accountRepository.getUserId().equals(pendingAccountName)) {
                        return;
                    }
                }
                accountRepository.refreshLoginState();
                // The action is only flagged here; onResume runs it.
                startMigrationPending = true;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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

        // Only on first creation, so recreating the fragment does not start the action again.
        if (savedInstanceState == null) {
            if (getArguments().getBoolean("start_migration") && accountRepository.isLoggedIn()) {
                startMigrationPending = true;
            }
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The info subscription lives only while resumed and is made again in onResume.
        infoSubscription.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();

        infoSubscription = infoRepository.getMigrationInfo()
            .b(AppSchedulers.io())
            .a(AppSchedulers.main())
            .d((info) -> {
                showInfo(info.getStepWords());
            });

        updateButtons();
        if (startMigrationPending) {
            // Cleared before running so the action runs once per trigger.
            startMigrationPending = false;
            runPrimaryAction();
        }
    }

    @OnClick
    public void onClickButton(View v) {
        screenHolder.send(ActionEvent.fromView(v));
        if (accountRepository.isLoggedIn()) {
            runPrimaryAction();
        } else {
            // A completed login comes back through loginCallback.
            accountRepository.login(getLifecycleActivity(), 7, loginCallback);
        }
    }

    @OnClick
    public void onClickLinkText(View v) {
        screenHolder.send(ActionEvent.fromView(v));
        if (accountRepository.isLoggedIn()) {
            pendingAccountName = accountRepository.getUserId();
            accountRepository.switchAccount(getLifecycleActivity(), 8, loginCallback);
        } else {
            // The favorites layout hides this link when logged out, so only the home layout
            // reaches here.
            dismissAppeal();
        }
    }

    /**
     * Removes this fragment, then tells the host activity if it is a listener.
     */
    private void dismissAppeal() {
        FragmentTransaction ft = getFragmentManager().b();
        ft.d(this);
        ft.b();

        if (listener != null) {
            listener.onAppealClosed();
        }
    }

    private void updateButtons() {
        // Links each button to its analytics event. The favorites layout registers no link while
        // logged out because the link is hidden.
        if (appealType == 2131492970) {
            if (accountRepository.isLoggedIn()) {
                screenHolder.registerView(getScreenModule().getAppealLinks().importButton(true), mButtonView);
                screenHolder.registerView(getScreenModule().getAppealLinks().continueOldLink(true), mTextLinkView);
            } else {
                screenHolder.registerView(getScreenModule().getAppealLinks().loginButton(true), mButtonView);
                screenHolder.registerView(getScreenModule().getAppealLinks().laterLink(true), mTextLinkView);
            }
        } else {
            if (accountRepository.isLoggedIn()) {
                screenHolder.registerView(getScreenModule().getAppealLinks().importButton(false), mButtonView);
                screenHolder.registerView(getScreenModule().getAppealLinks().continueOldLink(false), mTextLinkView);
            } else {
                screenHolder.registerView(getScreenModule().getAppealLinks().loginButton(false), mButtonView);
            }
        }
    }

    private void runPrimaryAction() {
        // Home launches migration and closes the appeal. Favorites keeps the appeal and shows the
        // migration dialog; the entry point is "home" when started from the start_migration
        // argument.
        if (appealType == 2131492970) {
            FavoritesActivity.launchMigration(getLifecycleActivity());
            dismissAppeal();
        } else {
            final boolean startAtMigration = getArguments().getBoolean("start_migration");
            final String entryPoint = startAtMigration ? "home" : "fav";
            MigrationDialogFragment.show(getFragmentManager(), "migration_dialog", 3, entryPoint);
        }
    }

    /**
     * Text depends on layout and login state. The favorites layout also shows or hides the link
     * here.
     */
    private void showInfo(String stepWords) {
        if (appealType == 2131492970) {
            if (accountRepository.isLoggedIn()) {
                mTitleView.setText(getString(R.string.bookmark_dp_2, accountRepository.getDisplayName()));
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
                mButtonView.setText(getString(R.string.bookmark_import, accountRepository.getDisplayName()));
                mTextLinkView.setText(R.string.bookmark_continue_old_bookmark);
                mTextLinkView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setText(R.string.bookmark_padbh_6);
                mMessageView.setText(stepWords);
                mButtonView.setText(R.string.bookmark_common_button_login);
                mTextLinkView.setVisibility(View.GONE);
            }
        }
    }

    public AppealScreenModule getScreenModule() {
        return screenHolder.getModule();
    }
}
