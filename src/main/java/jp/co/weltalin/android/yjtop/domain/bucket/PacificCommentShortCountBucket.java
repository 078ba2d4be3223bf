/*
 * Lists four variants of one experiment as enum constants, each wrapping its own BucketInfo, and
 * answers every Bucket method by delegating to that object.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum PacificCommentShortCountBucket implements Bucket {

    CONTROL("A352", R.string.pacific_comment_short_count_control),

    TEST1("A353", R.string.pacific_comment_short_count_test1),

    TEST2("A354", R.string.pacific_comment_short_count_test2),

    TEST3("A358", R.string.pacific_comment_short_count_test3),

    ;

    /**
     * Built once per constant in the constructor; the three getters only forward to it, so their
     * results come entirely from BucketInfo.
     */
    private final BucketInfo delegate;

    /**
     * All constants share the experiment id and experiment name resource; only code and nameRes
     * differ between them.
     */
    PacificCommentShortCountBucket(String code, int nameRes) {
        // The fifth constructor parameter is left at its default value.
        this.delegate = new BucketInfo("mfn_42447", code, R.string.pacific_comment_short_count_experiment, nameRes);
    }

    @Override
    public String getBucketId() {
        return delegate.getBucketId();
    }

    @Override
    public String getExperimentId() {
        return delegate.getExperimentId();
    }

    @Override
    public boolean getShouldFetch() {
        return delegate.getShouldFetch();
    }
}
