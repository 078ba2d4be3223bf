/*
 * Loads bookmark articles for display: the only work is the load hook, which calls
 * BookmarkProvider.loadBookmarkArticles, and the constructor hands both arguments straight to
 * TaskLocalJob.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.util.List;

import jp.co.weltalin.android.yjtop2.provider.BookmarkProvider;

public class JobBookmark extends TaskLocalJob{

    @SuppressWarnings("unused")
    private static final String TAG = JobBookmark.class.getSimpleName();

    public JobBookmark(List<Integer> sectionIds, String filePath) {
        super(sectionIds, filePath);
    }

    @Override
    protected void load() {
        BookmarkProvider.loadBookmarkArticles();

    }
}
