/*
 * Local job whose only work is the public load hook, which calls LookHardAtProvider.init; the
 * constructor passes both arguments straight to TaskLocalJob.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.util.List;

import jp.co.weltalin.android.yjtop2.provider.LookHardAtProvider;

public class JobLookHardAt extends TaskLocalJob{

    @SuppressWarnings("unused")
    private static final String TAG = JobLookHardAt.class.getSimpleName();

    public JobLookHardAt(List<Integer> sectionIds, String filePath) {
        super(sectionIds, filePath);
    }

    @Override
    public void load() {
        LookHardAtProvider.init();
    }

}
