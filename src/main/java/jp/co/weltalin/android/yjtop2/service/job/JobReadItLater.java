/*
 * Local job whose only override, load, has ReadItLaterProvider load the read-it-later articles;
 * everything else comes from TaskLocalJob.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.util.List;

import jp.co.weltalin.android.yjtop2.provider.ReadItLaterProvider;

public class JobReadItLater extends TaskLocalJob {
    private static final String TAG = JobReadItLater.class.getSimpleName();

    public JobReadItLater(List jobMessages, String filePath) {
        super(jobMessages, filePath);
    }

    @Override
    public void load() {
        ReadItLaterProvider.loadReadItLaterArticles();
    }


}
