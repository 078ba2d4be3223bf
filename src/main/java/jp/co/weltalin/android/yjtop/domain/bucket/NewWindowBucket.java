/*
 * Enumerates three variants of one experiment as Bucket values. Each wraps a BucketInfo that
 * shares one experiment string and domain resource, and the getters forward to it.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum NewWindowBucket implements Bucket {

    /**
     * NON_TARGET is the only constant in this enum that passes an empty id string to BucketInfo;
     * the other two pass A6 and A4.
     */
    NON_TARGET(
        "",
        R.string.ab_non_target
    ),

    CONTROL(
        "A6",
        R.string.ab_control
    ),

    NEGATIVE(
        "A4",
        R.string.ab_negative
    ),

    ;

    private final BucketInfo delegate;

    NewWindowBucket(String delegate, int nameResId) {
        this.delegate = new BucketInfo(
            "mfn_4274",
            delegate,
            R.string.ab_domain_new_window,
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
