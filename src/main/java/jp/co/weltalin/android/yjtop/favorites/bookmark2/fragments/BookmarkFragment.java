/*
 * Shows the bookmarks of one folder in a RecyclerView. Bookmarks are loaded in pages of 100 from
 * the repository on the IO scheduler, and results are applied on the main thread. The first page
 * is requested by loadFirstPage once onActivityCreated has built the list. Later pages are
 * requested when the list cannot scroll further down or when the adapter asks for more. A drag
 * reorder is passed from the ItemTouchHelper callback to moveBookmark, which saves the move and
 * undoes it on screen if saving fails. The refresh, paging and move requests each keep their
 * Disposable in a field and in a shared CompositeDisposable, and a request of a kind starts only
 * once that kind's field reports disposed. Results from the add and edit screens come back through
 * onActivityResult and patch the adapter in place.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkRepository;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkError;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkList;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BookmarkPreferenceRepository;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.AddItemActivity;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter.BookmarkAdapter;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter.BookmarkDragCallback;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.ProgressDialogFragment;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.SelectActionFragment;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.view.BookmarkFavAddView;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.BookmarkTracking;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.FavoritesScreenModule;

/**
 * Listens for clicks on the add-favorite banner, which is set up only in the root folder (folderId
 * 0) and only when both the title and url arguments are non-empty.
 */
public class BookmarkFragment extends Fragment implements BookmarkFavAddView.OnFavAddClickListener {
    private static final String ARG_FOLDER_ID = "folder_id";
    private static final String ARG_FOLDER_TITLE = "folder_title";
    private static final String ARG_TITLE = "title";
    private static final String ARG_URL = "url";

    private final BookmarkRepository bookmarkOperations = new BookmarkRepository(DomainRegistry.getInstance());
    /**
     * Supplies the root id that is handed to the adapter when the root folder's first page
     * arrives.
     */
    private final BookmarkPreferenceRepository tracker
            = DomainRegistry.getInstance().getPreferenceRepositories().bookmark();

    /**
     * Collects view and click logs; onAttach gives it a parent screen when the host activity
     * provides one.
     */
    private final ServiceLogger<FavoritesScreenModule> trackingHolder = new ServiceLogger<>(new FavoritesScreenModule());

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * These start out already disposed so that the isDisposed guards let the first refresh, page
     * or move run; each observer's onSubscribe replaces them.
     */
    private Disposable refreshDisposable = Disposables.disposed();
    private Disposable pagingDisposable = Disposables.disposed();
    private Disposable moveDisposable = Disposables.disposed();

    private BookmarkAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout headerLayout;
    private TextView titleView;
    private BookmarkFavAddView favAddView;
    /**
     * Stays null until setupRecyclerView runs; loadNextPage treats null the same as an active drag
     * and defers the load.
     */
    BookmarkDragCallback dragController;
    private ItemTouchHelper touchHelper;
    private long folderId;
    private String folderTitle;
    private String title;
    private String url;

    // Set when a next-page load has to wait until the drag handling is done.
    private boolean loadPending;
    /**
     * Becomes true once the add banner is shown; trackScreen then also logs a view of the add
     * batch.
     */
    private boolean favAddShown;

    /**
     * Passes each completed drag from BookmarkDragCallback on to moveBookmark with both bookmarks
     * and both positions.
     */
    private BookmarkDragCallback.MoveListener createMoveListener() {
        return (fromBookmark, toBookmark, fromPosition, toPosition) -> {
            moveBookmark(fromBookmark, toBookmark, fromPosition, toPosition);
        };
    }

    /**
     * Dismisses the dialog tagged progress_dialog, the one showMovingProgress opens; it runs after
     * every move and on every pause.
     */
    private void showProgress() {
        ProgressDialogFragment.dismissProgressDialog(getFragmentManager(), "progress_dialog");
    }

    /**
     * onCreate reads the folder id and folder title back; setupFavAddView reads title and url only
     * for the root folder.
     */
    public static Fragment newInstance(long folderId, String folderTitle, String title, String url) {
        Fragment f = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FOLDER_ID, folderId);
        args.putString(ARG_FOLDER_TITLE, folderTitle);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        f.setArguments(args);
        return f;
    }

    /**
     * Casts the parent fragment, so this fragment must sit inside a BookmarkContainerFragment; any
     * other parent throws ClassCastException.
     */
    private void openFolderInContainer(Bookmark bookmark) {
        BookmarkContainerFragment containerFragment = (BookmarkContainerFragment) getParentFragment();
        containerFragment.openFolder(bookmark.keepId(), bookmark.title());
    }

    private void loadNextPage() {
        // Does nothing while a refresh or another page load is running, so a page request never
        // overlaps either one.
        if (!refreshDisposable.isDisposed() || !pagingDisposable.isDisposed()) {
            // ignore
        } else if (adapter == null || !adapter.hasMore()) {
            // ignore
        } else if (dragController == null || dragController.isDragging()) {
            loadPending = true;
        } else {
            // The current bookmark count is passed as the position to continue from, so after one
            // full page the next request follows on from the 100 bookmarks already held.
            bookmarkOperations.load(folderId, 100, getItemCount())
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .doFinally(this::disposePaging)
                    .subscribe(new MaybeObserver<BookmarkList>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored before any result arrives so the guard at the top of
                            // loadNextPage already sees this request as running.
                            pagingDisposable = d;
                            disposables.add(pagingDisposable);

                        }

                        @Override
                        public void onSuccess(BookmarkList bookmarkList) {
                            adapter.appendItems(bookmarkList);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            adapter.showLoadMoreError();
                        }
                    });
            // Cleared once the request is issued, so onMoveFinished does not start a second load
            // for the same deferral.
            loadPending = false;
        }
    }

    private void trackScreen() {
        // Runs on every resume, so each return to the screen logs the list view again.
        trackingHolder.logView(getTrackingContext().getClickBatches().linkListBatch());
        if (favAddShown) {
            trackingHolder.logView(getTrackingContext().getClickBatches().addBatch());
        }
    }

    private void setupRecyclerView() {
        (adapter = new BookmarkAdapter() {
            @Override
            protected void onItemClick(Bookmark bookmark) {
                trackingHolder.logClick(getTrackingContext().getClickEvents().favLinkList());
                // A folder opens inside the container, a valid link opens in the browser, and an
                // invalid link is ignored after the click is logged.
                if (bookmark.isFolder()) {
                    openFolderInContainer(bookmark);
                } else if (bookmark.isValid()) {
                    startActivity(BrowserIntents.createIntent(BookmarkFragment.this.getContext(), bookmark.url()));
                }
            }
            @Override
            protected void onItemLongClick(Bookmark bookmark, int position) {
                // The action dialog is added only while this fragment is attached and resumed; it
                // gets this fragment as its target so it can report back.
                if (getActivity() != null && isResumed()) {
                    Fragment menu = SelectActionFragment.newInstance(bookmark, position);
                    menu.setTargetFragment(BookmarkFragment.this, 0);
                    getFragmentManager().beginTransaction()
                            .add(menu, "select_action_dialog")
                            .commitAllowingStateLoss();
                }
            }
            @Override
            protected void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                if (touchHelper != null) {
                    touchHelper.startDrag(viewHolder);
                }

            }
            @Override
            protected void onLoadMore() {
                // Guards against a callback arriving when no adapter has been assigned.
                if (adapter == null) {
                    return;
                }
                adapter.showLoadMore();
                loadNextPage();
            }
        }).setFolderId(folderId);

        // The callback works on the adapter's rows and reports each finished move through
        // createMoveListener.
        dragController = new BookmarkDragCallback(adapter, createMoveListener());
        touchHelper = new ItemTouchHelper(dragController);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(touchHelper);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) returns false once the bottom is reached; the isLoading
                // check prevents repeated scroll events from issuing repeated requests.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!adapter.isLoading()) {
                        loadNextPage();
                    }
                }
            }
        });

        touchHelper.attachToRecyclerView(recyclerView);
        // Folder id 0 marks the root, which gets the add banner and the root screen event; any
        // other folder gets a header that leads back up.
        if (folderId == 0L) {
            setupFavAddView();
            ServiceLogger2.log(BookmarkTracking.BookmarkEvent.getRootScreenEvent());
        } else {
            setupFolderHeader();
            ServiceLogger2.log(BookmarkTracking.BookmarkEvent.getFolderScreenEvent());
        }
    }

    public long getFolderId() {
        return folderId;
    }

    public FavoritesScreenModule getTrackingContext() {
        return trackingHolder.getModule();
    }

    private void setupFavAddView() {
        // If the title or url is null or empty, the banner stays hidden and favAddShown stays
        // false.
        title = getArguments().getString(ARG_TITLE);
        url = getArguments().getString(ARG_URL);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return;
        }
        favAddView.setBookmark(url, title);
        favAddView.setOnFavAddClickListener(this);
        favAddView.animateIn();
        favAddView.setVisibility(View.VISIBLE);
        favAddShown = true;
        // The adapter is created before this method is called from setupRecyclerView, so this
        // branch normally runs.
        if (adapter != null) {
            adapter.showFavAdd();
        }
    }

    @Override
    public void onFavAdd(String url, String title) {
        FragmentActivity activity = getActivity();
        // this.title and this.url are assigned only in setupFavAddView, so outside the root folder
        // they remain null and the click does nothing.
        if (activity == null || this.title == null || this.url == null) {
            return;
        }
        trackingHolder.logClick(getTrackingContext().getClickEvents().favAdd());
        // Request code 1 is handled together with 2 in onActivityResult as an added bookmark.
        startActivityForResult(AddItemActivity.createIntent(activity, this.title, this.url, false), 1);
    }

    private void setupFolderHeader() {
        titleView.setText(folderTitle);
        // Clicking the header pops back to the parent folder, which again requires a
        // BookmarkContainerFragment parent.
        headerLayout.setOnClickListener(this::onFolderHeaderClick);
        headerLayout.setVisibility(View.VISIBLE);
    }

    private void onFolderHeaderClick(View v) {
        BookmarkContainerFragment containerFragment = (BookmarkContainerFragment) getParentFragment();
        containerFragment.popFolder();
    }

    private void disposeRefresh() {
        refreshDisposable.dispose();
    }

    private void disposePaging() {
        pagingDisposable.dispose();
    }

    /**
     * Returns without doing anything before setupRecyclerView has run or while a refresh is
     * already in flight; delete removes the finished disposable from the composite without
     * disposing it again.
     */
    void loadFirstPage() {
        if (adapter == null) {
            return;
        }
        if (!refreshDisposable.isDisposed()) {
            return;
        }
        disposables.delete(refreshDisposable);
        bookmarkOperations.load(folderId, 100, 0)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doFinally(this::disposeRefresh)
                .subscribe(new MaybeObserver<BookmarkList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        refreshDisposable = d;
                        disposables.add(refreshDisposable);
                    }

                    @Override
                    public void onSuccess(BookmarkList bookmarkList) {

                        // Only the root folder's adapter receives the root id and the sync state,
                        // including whether local bookmarks exist.
                        if (folderId == 0L) {
                            adapter.setRootId(tracker.getRootId());
                            adapter.setSyncStatus(bookmarkOperations.getSyncStatus(), bookmarkOperations.hasLocalBookmarks());
                        }
                        // The first page replaces the whole list rather than appending to it.
                        adapter.setItems(bookmarkList);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        adapter.showLoadError(true);
                    }
                });
    }

    /**
     * A BookmarkError supplies its own client message; a NetworkConnectionException and any other
     * throwable are mapped to string resources.
     */
    public static String getErrorMessage(Context c, Throwable e) {
        if (e instanceof BookmarkError) {
            return ((BookmarkError) e).getClientErrorMessage();
        }
        if (e instanceof BookmarkError.NetworkConnectionException) {
            return c.getString(2131886185);
        }
        return c.getString(2131886186);
    }

    /**
     * A drag that finishes while another move is still saving is dropped here, so at most one move
     * request is in flight.
     */
    private void moveBookmark(Bookmark from, Bookmark to, int fromPosition, int toPosition) {
        if (!moveDisposable.isDisposed()) {
            return;
        }
        disposables.delete(moveDisposable);
        bookmarkOperations.move(from, to)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe(this::showMovingProgress)
                .doFinally(this::onMoveFinished)
                .subscribe(new BookmarkActionObserver(this, toPosition, fromPosition));
    }

    private int getItemCount() {
        return adapter == null ? 0 : adapter.getBookmarkCount();
    }

    private void showMovingProgress(Disposable d) {
        ProgressDialogFragment.showProgressDialog(getFragmentManager(), "progress_dialog", getString(2131886192));
    }

    /**
     * Disposes the move so new moves are accepted, dismisses the dialog and ends the drag, then
     * runs any page load that was deferred during the drag.
     */
    private void onMoveFinished() {
        moveDisposable.dispose();
        showProgress();
        if (dragController != null) {
            // This is cancelled before the deferred load, because loadNextPage defers again while
            // isDragging reports true.
            dragController.cancel();
        }
        if (loadPending) {
            loadNextPage();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist first, because loadFirstPage returns early while it is null.
        setupRecyclerView();
        loadFirstPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        // If position is missing from the extras, Bundle.getInt returns 0.
        Bookmark bookmark = (Bookmark) extras.getSerializable("bookmark");
        int position = extras.getInt("position");
        switch (requestCode) {
            case 1:
            case 2:
                // An added bookmark is appended only when it belongs to this folder and no pages
                // remain; while more pages remain, nothing is appended.
                if (bookmark != null && folderId == bookmark.folderId() && !adapter.hasMore()) {
                    adapter.addItem(bookmark);
                }
                break;
            case 3:
            case 4:
                if (bookmark == null) {
                    break;
                }
                // An edited bookmark is updated in place if it is still in this folder; otherwise
                // it has moved elsewhere and its row is removed.
                if (folderId == bookmark.folderId()) {
                    adapter.updateItem(position, bookmark);
                } else {
                    adapter.removeItem(position);
                }
                break;
            case 5:
            case 6:
                // Removes the row at the returned position without checking the bookmark.
                adapter.removeItem(position);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Tracking gets a parent screen only when the host activity implements ScreenProvider.
        if (context instanceof ScreenProvider) {
            trackingHolder.setParentScreen(((ScreenProvider) context).getScreen());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, fields such as the adapter and folder id survive
        // configuration changes, and onCreate is not called again for them.
        setRetainInstance(true);
        folderId = getArguments().getLong(ARG_FOLDER_ID);
        folderTitle = getArguments().getString(ARG_FOLDER_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The banner and header are looked up here but made visible only later by setupFavAddView
        // or setupFolderHeader.
        View v = inflater.inflate(2131493251, container, false);
        recyclerView = v.findViewById(R.id.recyclerview_fragment);
        favAddView = v.findViewById(R.id.fav_add);
        headerLayout = v.findViewById(R.id.fav_additional_header);
        titleView = v.findViewById(R.id.folder_title);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes every in-flight request, which also leaves the three disposable fields
        // disposed, so requests can start again after the view is recreated.
        disposables.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any open move-progress dialog when the screen is paused.
        showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reports the result of one move and holds the positions needed to undo it on screen.
     */
    private static class BookmarkActionObserver implements CompletableObserver {

        final BookmarkFragment bookmarkFragment;
        final int toPosition;
        final int fromPosition;

        BookmarkActionObserver(BookmarkFragment bookmarkFragment, int toPosition, int fromPosition) {
            this.bookmarkFragment = bookmarkFragment;
            this.toPosition = toPosition;
            this.fromPosition = fromPosition;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Stored on the fragment so moveBookmark's guard rejects further moves until this one
            // finishes.
            bookmarkFragment.moveDisposable = d;
            bookmarkFragment.disposables.add(bookmarkFragment.moveDisposable);
        }

        @Override
        public void onComplete() {
            ServiceLogger2.log(BookmarkTracking.BookmarkEvent.getCompleteEvent());
        }

        @Override
        public void onError(Throwable e) {
            if (bookmarkFragment.adapter != null) {
                // The positions are passed swapped, so the row goes back from where it was dropped
                // to where it started.
                bookmarkFragment.adapter.rollbackMove(toPosition, fromPosition);
            }
            FragmentActivity activity = bookmarkFragment.getActivity();
            // The error toast is shown only when the fragment is still attached to an activity;
            // the on-screen undo above happens either way.
            if (activity == null) {
                return;
            }
            String msg = BookmarkFragment.getErrorMessage(activity, e);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
