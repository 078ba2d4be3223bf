/*
 * Lists up to 20 most-visited pages, opening a page in the browser on tap and asking to delete it
 * on long press, with an edit mode kept in a preference. Once the activity is created it builds
 * the adapter, starts a background delete of expired entries and loads the top entries; every
 * subscription goes into one CompositeDisposable cleared when the view is destroyed. Deletions are
 * confirmed through AlertDialogBuilder dialogs whose results return through onDialogResult, keyed
 * by request code 0 for one entry and 1 for all. The options menu shows an edit or a done item
 * depending on the stored edit mode, and views and clicks are logged through the screen module.
 */
package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.bookmark.MostVisitedService;
import jp.co.weltalin.android.common.YToast;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.BackPressHandler;
import jp.co.weltalin.android.yjtop.common.TabPagerAdapter;
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.model.MostVisited;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.EditModePreference;
import jp.co.weltalin.android.yjtop.favorites.history.HistoryActivity;

import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.BookmarkTracking;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.FavoritesScreenModule;

public class MostVisitedFragment extends Fragment implements BackPressHandler, AbstractDialogFragment.DialogResultListener {
    /**
     * clear rather than dispose is used on it, so it stays usable when a retained instance gets a
     * new view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Logger bound to the screen module that getPresenter returns, used for every view and click
     * log.
     */
    private final ServiceLogger<FavoritesScreenModule> presenterHolder = new ServiceLogger<>(new FavoritesScreenModule());
    /**
     * Edit mode is read from and written to this preference, so it persists beyond this fragment.
     */
    private final EditModePreference settings = DomainRegistry.getInstance().getPreferenceRepositories().getFavoritesPrefs().editModePreference();

    private MostVisitedAdapter adapter;
    private Unbinder unbinder;
    private MostVisitedService service = new MostVisitedService(DomainRegistry.getInstance());

    RecyclerView mRecyclerView;
    TextView mTextViewToHistory;

    public static class MostVisitedFragmentFactory implements TabPagerAdapter.PageFactory {
        @Override
        public Fragment createFragment() {
            return new MostVisitedFragment();
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent screen is set only when the host activity provides one.
        if (context instanceof ScreenProvider) {
            presenterHolder.setParentScreen(((ScreenProvider) context).getScreen());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes; options menu callbacks are turned
        // on.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            // 状態復元時はサービスを作り直す
            service = new MostVisitedService(DomainRegistry.getInstance());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_most_visited, container, false);

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    void onClickToHistory(View historyLink) {
        openHistory(historyLink);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the load result reaches showVisitedList, so setup runs
        // first.
        setupRecyclerView();
        observeVisitedCount();
        loadMostVisited();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The history batch view is logged on every resume, not just the first.
        presenterHolder.logView(getPresenter().getClickBatches().historyBatch());
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are cleared before unbinding, so no callback reaches views that are being
        // released.
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * @return Presenter
     */
    public FavoritesScreenModule getPresenter() {
        return presenterHolder.getModule();
    }

    private void loadMostVisited() {
        // Asks the service for at most 20 entries; the result is delivered on the main thread.
        Disposable disposable = service.selectTopVisited(20L)
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(this::showVisitedList);


        disposables.add(disposable);
    }

    private void showVisitedList(List<MostVisited> list) {
        adapter.setItems(list);
        // The loaded flag is set after the items, once the list is in place.
        adapter.setLoaded(true);
    }

    private void setupRecyclerView() {
        adapter = new MostVisitedAdapter(new MostVisitedAdapter.ItemListener() {
            @Override
            public void onClick(MostVisited visited, int postion) {
                presenterHolder.logClick(getPresenter().getClickEvents().linkVisit(visited.getUrl(), postion));
                startActivity(BrowserIntents.createIntent(getContext(), visited.getUrl()));
            }

            @Override
            public void onLongClick(MostVisited visited) {
                showDeleteVisitedDialog(visited.getId());
            }

            @Override
            public void onBind(MostVisited visited, int postion) {
                presenterHolder.logView(getPresenter().getClickBatches().linkVisitBatch(visited.getUrl(), postion));
            }
        });

        // The adapter starts in whatever edit mode the preference holds.
        adapter.setEditMode(settings.isEnable());

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
    }

    private void observeVisitedCount() {
        // Runs the expiry delete in the background without handling its outcome; it is only
        // tracked for disposal.
        Disposable disposable = service.deleteExpired()
                .subscribeOn(AppSchedulers.background())
                .subscribe();

        disposables.add(disposable);
    }

    private void openHistory(View historyLink) {
        startActivity(new Intent(getActivity(), HistoryActivity.class));
        presenterHolder.logClick(getPresenter().getClickEvents().history());
    }

    /**
     * Updates the preference and adapter, shows a start or end toast, and invalidates the menu so
     * onCreateOptionsMenu picks the matching menu.
     */
    private void updateEditMode(boolean isEdit) {
        settings.setEnable(isEdit);
        adapter.setEditMode(isEdit);

        YToast.showMes(getContext(), isEdit ? R.string.most_visited_edit_mode_start : R.string.most_visited_edit_mode_end);

        getActivity().invalidateOptionsMenu();
    }

    private void showDeleteVisitedDialog(Long id) {
        // A null id shows no dialog; otherwise the id rides in the dialog params under
        // "visited_id" and is read back in onDialogResult.
        if (id == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("visited_id", id);

        new AlertDialogBuilder(this)
                .title(R.string.label_most_visited)
                .message(R.string.most_visited_delete_confirmation_message)
                .positiveButton(R.string.yes)
                .negativeButton(R.string.no)
                .tag("delete_dialog")
                .requestCode(0)
                .params(bundle)
                .show(AlertDialogFragment.class);
    }

    private void showDeleteAllDialog() {
        // An empty list is deleted without asking; otherwise a confirmation with request code 1 is
        // shown.
        if (adapter.isListEmpty()) {
            deleteAllVisited();
        } else {
            new AlertDialogBuilder(this)
                    .title(R.string.label_most_visited)
                    .message(R.string.most_visited_delete_all_confirmation_message)
                    .positiveButton(R.string.yes)
                    .negativeButton(R.string.no)
                    .tag("delete_all_dialog")
                    .requestCode(1)
                    .show(AlertDialogFragment.class);
        }
    }

    private void deleteAllVisited() {
        service.deleteAll()
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onComplete() {
                        // Edit mode ends only after the delete succeeds; on failure a toast is
                        // shown and edit mode stays on.
                        updateEditMode(false);
                    }

                    @Override
                    public void onError(Throwable error) {
                        YToast.showMes(getContext(), R.string.most_visited_delete_failed);
                    }
                });
    }

    private void deleteVisited(long id) {
        service.deleteById(id)
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onComplete() {
                        // Reports success or failure with a toast.
                        YToast.showMes(getContext(), R.string.most_visited_delete_completed);
                    }

                    @Override
                    public void onError(Throwable error) {
                        YToast.showMes(getContext(), R.string.most_visited_delete_failed);
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The done menu is used while edit mode is on, the normal menu otherwise.
        inflater.inflate(settings.isEnable() ? R.menu.most_visited_done_menu : R.menu.most_visited_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.most_visited_edit_menu:
                ServiceLogger2.send(BookmarkTracking.BookmarkEvent.editMode(true));
                updateEditMode(true);
                return true;
            case R.id.most_visited_done_menu:
                ServiceLogger2.send(BookmarkTracking.BookmarkEvent.editMode(false));
                // Finishing edit mode goes through the delete-all path, which leaves edit mode
                // once deleteAllVisited completes.
                showDeleteAllDialog();
                getActivity().invalidateOptionsMenu();
                return true;
            default:
                // NOP
        }

        return super.onOptionsItemSelected(item);
    }

    // callback
    @Override
    public void onDialogResult(int code, int resultType, Bundle args) {
        // Only the positive button acts: code 0 deletes the id from the params, code 1 deletes
        // everything, and any other button or code is ignored.
        if (code == 0 && resultType == DialogInterface.BUTTON_POSITIVE) {
            deleteVisited(args.getLong("visited_id"));
        } else if (code == 1 && resultType == DialogInterface.BUTTON_POSITIVE) {
            deleteAllVisited();
        }
    }

    // callback
    @Override
    public void onDialogCancel(int code, Bundle args) {
        // NOP
    }
}
