/*
 * Enumerates a control and three test variants of one experiment as Bucket values. Each wraps a
 * BucketInfo that shares one experiment string and domain resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum SerpYsaBucket implements Bucket {

    CONTROL(
        "A283",
        R.string.ab_control
    ),

    TEST1(
        "A284",
        R.string.serp_ysa_a284
    ),

    TEST2(
        "A285",
        R.string.serp_ysa_a285
    ),

    TEST3(
        "A286",
        R.string.serp_ysa_a286
    ),

    ;

    private final BucketInfo delegate;

    /**
     * Each constant supplies only its id string and name resource. The getters below return
     * whatever BucketInfo derives from the four arguments.
     */
    SerpYsaBucket(String delegate, int nameResId) {
        this.delegate = new BucketInfo(
            "mfn_24032",
            delegate,
            R.string.serp_ysa_mfn_24032,
            nameResId
        );
    }

    @Override
    public String getExperimentId() {
        return this.delegate.getExperimentId();
    }

    @Override
    public String getBucketId() {
        return this.delegate.getBucketId();
    }

    @Override
    public boolean getShouldFetch() {
        return this.delegate.getShouldFetch();
    }
}
