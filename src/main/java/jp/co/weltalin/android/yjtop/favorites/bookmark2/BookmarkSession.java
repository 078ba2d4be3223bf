package jp.co.weltalin.android.yjtop.favorites.bookmark2;

import jp.co.weltalin.android.yjtop.domain.auth.LoginService;

/**
 * What the bookmark pages share: the login state, and whether a folder page changed bookmarks
 * that the top list must load again.
 */
public interface BookmarkSession {

    LoginService getLoginService();

    BookmarkState getBookmarkState();

    class BookmarkState {
        private boolean changed;

        public boolean isChanged() {
            return changed;
        }

        public void setChanged(boolean changed) {
            this.changed = changed;
        }
    }
}
