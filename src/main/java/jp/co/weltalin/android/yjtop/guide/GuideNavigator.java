package jp.co.weltalin.android.yjtop.guide;

/**
 * The guide's host as its pages see it: it moves on to the next page (past the last, the guide
 * ends) and logs the pages.
 */
public interface GuideNavigator {

    void goToNextPage();

    GuidePageLogger getPageLogger();
}
