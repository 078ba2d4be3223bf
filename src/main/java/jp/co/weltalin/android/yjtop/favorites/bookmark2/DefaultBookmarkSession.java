package jp.co.weltalin.android.yjtop.favorites.bookmark2;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;

/**
 * The session on the registry's login service, with one state per session.
 */
public class DefaultBookmarkSession implements BookmarkSession {

    private final BookmarkState bookmarkState = new BookmarkState();

    @Override
    public LoginService getLoginService() {
        return DomainRegistry.getInstance().getLoginService();
    }

    @Override
    public BookmarkState getBookmarkState() {
        return bookmarkState;
    }
}
