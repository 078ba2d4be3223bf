package jp.co.weltalin.android.yjtop.guide;

/**
 * A guide page told when the pager shows it and when the pager leaves it.
 */
public interface GuidePageLifecycle {

    void onPageShown();

    void onPageHidden();
}
