/*
 * Hosts the bookmarks tab as child fragments in one container. It holds a root BookmarkFragment
 * for folder 0 with at most one folder BookmarkFragment added over it, or a NoLoginFragment while
 * the user is logged out. Both bookmark pages go on the child back stack, and popFolder uses the
 * stack depth to decide whether back closes a folder. The options menu with the add-folder item
 * shows only at the root. A login started from the no-login page is caught in onActivityResult and
 * completed in onResume, which logs it and opens the root.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.BackPressHandler;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.BookmarkNeedRecoveryCheckService;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.BookmarkSession;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.DefaultBookmarkSession;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.AddFolderDialogFragment;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.FolderDialogFragment;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.favorites.BookmarkTracking;

public class BookmarkContainerFragment extends Fragment implements BackPressHandler {

    /**
     * Package-visible and not final so it can be swapped; it supplies the login service and the
     * bookmark state whose changed flag popFolder reads.
     */
    BookmarkSession bookmarkSession = new DefaultBookmarkSession();

    /**
     * 0 while the root page is on top, otherwise the id of the open folder; openFolder uses it to
     * allow only one folder level.
     */
    private long currentFolderId;
    /**
     * Set by a successful login result and consumed in onResume, where the state is no longer
     * saved and openFolder can commit.
     */
    private boolean refreshOnResume;
    /**
     * Kept only so that an open menu can be closed when a folder page opens.
     */
    private Menu optionsMenu;

    public static BookmarkContainerFragment newInstance(final String title, final String url) {
        BookmarkContainerFragment f = new BookmarkContainerFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(2131493252, container, false);

        // After recreation the child pages are restored, so only the menu visibility and the
        // current folder id are worked out again.
        if (bookmarkSession.getLoginService().isLoggedIn()) {
            if (savedInstanceState == null) {
                // Whether an older version's save lost bookmarks is found out in the background;
                // the list offers their recovery once it is known.
                BookmarkNeedRecoveryCheckService.start(requireContext(), false);
                openFolder(0, "");
            } else {
                updateOptionsMenu();
            }
        } else {
            showNoLoginFragment();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(2131623936, menu);
        optionsMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Fragment fragment = findCurrentFragment();
        // The add-folder dialog targets the page now on top with request code 2, so its result
        // goes back to that page.
        if (itemId == R.id.add && fragment != null) {
            final FolderDialogFragment dialog = AddFolderDialogFragment.newInstance(Bookmark.newFolder(""), -1);
            dialog.setTargetFragment(fragment, 2);
            dialog.show(fragment.getFragmentManager(), "folder_dialog");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            // Runs once after a login from the no-login page: the completion is logged and the
            // root folder page is added.
            ServiceLogger2.send(BookmarkTracking.BookmarkEvent.loginCompleted());
            refreshOnResume = false;
            openFolder(0, "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // refreshOnResume is set only when the login service accepts the result for request code 7
        // and the user is now logged in.
        if (bookmarkSession.getLoginService().handleActivityResult(requestCode, 7)) {
            if (bookmarkSession.getLoginService().isLoggedIn()) {
                refreshOnResume = true;
            }
        }
    }

    @Override
    public boolean handleBackPressed() {
        return popFolder();
    }

    /**
     * Returns true when it closed a folder page. Example: root plus folder gives a count of 2, so
     * the folder is popped. A count of 1 is the root alone, and popping it would empty the
     * container, so the press is left to the activity.
     */
    public boolean popFolder() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        int backStackEntryCount = childFragmentManager.getBackStackEntryCount();
        // Only the root page is on the back stack.
        if (backStackEntryCount == 0 || backStackEntryCount == 1) {
            return false;
        }

        // If something changed inside the folder, the root reloads its first page before it shows
        // again; the flag is cleared only when the root page is found.
        if (bookmarkSession.getBookmarkState().isChanged()) {
            Fragment fragment = findRootFragment();
            if (fragment instanceof BookmarkFragment) {
                ((BookmarkFragment) fragment).loadFirstPage();
                bookmarkSession.getBookmarkState().setChanged(false);
            }
        }

        childFragmentManager.popBackStack();
        // Back at the root, the menu returns and currentFolderId goes back to 0 so that another
        // folder can be opened.
        setHasOptionsMenu(true);
        currentFolderId = 0;

        return true;
    }

    public void openFolder(final long folderId, final String title) {
        // Without an activity, or once the state is saved, a transaction may not be committed, so
        // the call is dropped.
        if (getActivity() == null || isStateSaved()) {
            return;
        }

        // Only one folder level is allowed: with folder 5 open, a request for folder 8 is ignored,
        // while a request for 0 still passes.
        if (currentFolderId != 0 && folderId != 0) {
            return;
        }

        currentFolderId = folderId;

        String tag;
        if (folderId == 0) {
            setHasOptionsMenu(true);
            tag = "bookmark_fragment_root";
        } else {
            if (optionsMenu != null) {
                optionsMenu.close();
            }
            setHasOptionsMenu(false);
            tag = "bookmark_fragment_folder";
        }

        Fragment f = BookmarkFragment.newInstance(folderId, title, getArguments().getString("title"), getArguments().getString("url"));

        // Pages are added, not replaced, so the root stays under a folder page, and each page goes
        // on the back stack that popFolder counts.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(R.id.container, f, tag)
                .addToBackStack(null);

        ft.commit();
    }

    private void requestLogin() {
        bookmarkSession.getLoginService().startLoginFromFragment(this, 7, null);
    }

    private Fragment findCurrentFragment() {
        Fragment fragment = findFolderFragment();
        if (fragment != null) {
            return fragment;
        }
        return findRootFragment();
    }

    private Fragment findFolderFragment() {
        return getChildFragmentManager().findFragmentByTag("bookmark_fragment_folder");
    }

    private Fragment findRootFragment() {
        return getChildFragmentManager().findFragmentByTag("bookmark_fragment_root");
    }

    /**
     * Not put on the back stack, so popFolder sees a count of 0 and never pops it; its listener
     * starts the login.
     */
    private void showNoLoginFragment() {
        final NoLoginFragment f = NoLoginFragment.newInstance();
        f.setListener(this::requestLogin);

        getChildFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(R.id.container, f, "bookmark_fragment_nologin")
                .commit();
    }

    /**
     * After a recreation, restores currentFolderId from whichever page is on top and shows the
     * menu only when that page is the root.
     */
    private void updateOptionsMenu() {
        Fragment fragment = findCurrentFragment();
        if (fragment instanceof BookmarkFragment) {
            currentFolderId = ((BookmarkFragment) fragment).getFolderId();
            setHasOptionsMenu(currentFolderId == 0);
        }
    }
}
