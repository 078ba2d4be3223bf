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

import beacon.Beacon;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import dialog.AlertDialogBuilder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.bookmark.MostVisitedService;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.BackPressHandler;
import jp.co.weltalin.android.yjtop.common.TabPagerAdapter;
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.model.MostVisited;
import jp.co.weltalin.android.yjtop.favorites.history.HistoryActivity;

import logger.EventLogger;
import logger.ServiceLogger;

import observer.CompletableCallback;

import preference.EditModePreference;

import presenter.BookmarkTracking;
import presenter.MostVisitedPresenter;

import screen.ScreenProvider;

import toast.ToastHelper;

/**
 * Most-visited tab: lists visited pages, deletes one or all, and toggles an edit mode stored in
 * EditModePreference.
 */
public class MostVisitedFragment extends Fragment implements BackPressHandler, AbstractDialogFragment.DialogResultListener {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final ServiceLogger<MostVisitedPresenter> presenterHolder = new ServiceLogger<>(new MostVisitedPresenter());
    private final EditModePreference settings = DomainRegistry.getInstance().preferences().editModePreference();

    private MostVisitedAdapter adapter;
    private MostVisitedService service = new MostVisitedService(DomainRegistry.getInstance());

    private RecyclerView recyclerView;
    private TextView historyLink;

    /**
     * Builds a fresh fragment each time the tab pager asks for a page.
     */
    public static class MostVisitedFragmentFactory implements TabPagerAdapter.PageFactory {
        @Override
        public Fragment createFragment() {
            return new MostVisitedFragment();
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The screen logger is attached only when the host implements ScreenProvider.
        if (context instanceof ScreenProvider) {
            presenterHolder.set(((ScreenProvider) context).getScreenLogger());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained instance: fields survive configuration changes, while views and the adapter are
        // rebuilt in each onActivityCreated.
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

        recyclerView = view.findViewById(R.id.most_visited_recycler_view);
        historyLink = view.findViewById(R.id.most_visited_history_text_view);
        historyLink.setOnClickListener(this::onHistoryClick);

        return view;
    }

    private void onHistoryClick(View historyLink) {
        openHistory(historyLink);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadMostVisited, whose result goes to adapter.setItems.
        setupRecyclerView();
        observeVisitedCount();
        loadMostVisited();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, so the history link view beacon repeats each time the tab comes
        // back.
        presenterHolder.logViewLink(getPresenter().viewLogs().historyLink(), historyLink);
    }

    @Override
    public void onDestroyView() {
        disposables.d();
        super.onDestroyView();
    }

    /**
     * @return Presenter
     */
    public MostVisitedPresenter getPresenter() {
        return presenterHolder.get();
    }

    private void loadMostVisited() {
        // 20 is the count passed to selectTopVisited; the result is handed to the adapter on the
        // main scheduler.
        Disposable disposable = service.selectTopVisited(20L)
                .A(AppSchedulers.background())
                .q(AppSchedulers.main())
                .w(this::showVisitedList);


        // Kept in disposables together with every other subscription of this fragment.
        disposables.b(disposable);
    }

    private void showVisitedList(List<MostVisited> list) {
        adapter.setItems(list);
    }

    private void setupRecyclerView() {
        adapter = new MostVisitedAdapter(new MostVisitedAdapter.Listener() {
            @Override
            public void onOpen(MostVisited visited, int postion) {
                // The click is logged with URL and list position before the browser opens.
                presenterHolder.logClick(getPresenter().clickLogs().item(visited.getUrl(), postion));
                startActivity(BrowserIntents.create(getContext(), visited.getUrl()));
            }

            @Override
            public void onDelete(MostVisited visited) {
                showDeleteVisitedDialog(visited.getId());
            }

            @Override
            public void onAddBookmark(MostVisited visited, int postion) {
                presenterHolder.logView(getPresenter().viewLogs().item(visited.getUrl(), postion));
            }
        });

        // Edit mode is restored from the stored preference, so it persists beyond this view.
        adapter.setEditMode(settings.isEnable());

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void observeVisitedCount() {
        Disposable disposable = service.deleteExpired()
                .F(AppSchedulers.background())
                .B();

        disposables.b(disposable);
    }

    private void openHistory(View historyLink) {
        startActivity(new Intent(getActivity(), HistoryActivity.class));
        presenterHolder.logClick(Beacon.of(historyLink));
    }

    /**
     * Preference, adapter and menu are updated together; invalidateOptionsMenu makes
     * onCreateOptionsMenu pick the menu for the new state.
     */
    private void updateEditMode(boolean isEdit) {
        settings.setEnable(isEdit);
        adapter.setEditMode(isEdit);

        ToastHelper.show(getContext(), isEdit ? R.string.most_visited_edit_mode_start : R.string.most_visited_edit_mode_end);

        getActivity().invalidateOptionsMenu();
    }

    private void showDeleteVisitedDialog(Long id) {
        // A null id is ignored; the id travels in the dialog params under "visited_id" and comes
        // back in onDialogResult.
        if (id == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("visited_id", id);

        // Request code 0 means a single delete and 1 means delete all; onDialogResult relies on
        // these values.
        new AlertDialogBuilder(this)
                .title(R.string.label_most_visited)
                .message(R.string.most_visited_delete_confirmation_message)
                .positive(R.string.yes)
                .negative(R.string.no)
                .tag("delete_dialog")
                .requestCode(0)
                .params(bundle)
                .show(AlertDialogFragment.class);
    }

    private void showDeleteAllDialog() {
        // With an empty list Done skips the confirmation; otherwise edit mode ends only after a
        // positive answer and a completed deleteAll.
        if (adapter.isEmpty()) {
            deleteAllVisited();
        } else {
            new AlertDialogBuilder(this)
                    .title(R.string.label_most_visited)
                    .message(R.string.most_visited_delete_all_confirmation_message)
                    .positive(R.string.yes)
                    .negative(R.string.no)
                    .tag("delete_all_dialog")
                    .requestCode(1)
                    .show(AlertDialogFragment.class);
        }
    }

    private void deleteAllVisited() {
        service.deleteAll()
                .F(AppSchedulers.background())
                .y(AppSchedulers.main())
                .a(new CompletableCallback() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.b(disposable);
                    }

                    @Override
                    public void onComplete() {
                        // Edit mode is left only when the delete completes; on failure it stays on
                        // and a toast is shown.
                        updateEditMode(false);
                    }

                    @Override
                    public void onError(Throwable error) {
                        ToastHelper.show(getContext(), R.string.most_visited_delete_failed);
                    }
                });
    }

    private void deleteVisited(long id) {
        service.deleteById(id)
                .F(AppSchedulers.background())
                .y(AppSchedulers.main())
                .a(new CompletableCallback() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.b(disposable);
                    }

                    @Override
                    public void onComplete() {
                        ToastHelper.show(getContext(), R.string.most_visited_delete_completed);
                    }

                    @Override
                    public void onError(Throwable error) {
                        ToastHelper.show(getContext(), R.string.most_visited_delete_failed);
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The done menu shows while editing and the edit menu otherwise, following the stored
        // flag.
        inflater.inflate(settings.isEnable() ? R.menu.most_visited_done_menu : R.menu.most_visited_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.most_visited_edit_menu:
                EventLogger.send(BookmarkTracking.BookmarkEvent.editMode(true));
                updateEditMode(true);
                return true;
            case R.id.most_visited_done_menu:
                EventLogger.send(BookmarkTracking.BookmarkEvent.editMode(false));
                showDeleteAllDialog();
                // Invalidated at once, before the dialog is answered; the flag is still set, so
                // the done menu remains until updateEditMode runs.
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
        // Only the positive button acts; any other result or code is ignored, so declining delete
        // all leaves edit mode on.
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
