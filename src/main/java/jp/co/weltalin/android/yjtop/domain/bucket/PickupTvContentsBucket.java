/*
 * Enumerates the control and negative variants of one experiment as Bucket values. Each wraps a
 * BucketInfo from a shared experiment string and domain resource plus its own id and name.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum PickupTvContentsBucket implements Bucket {

    CONTROL(
        "A068",
        R.string.ab_control
    ),

    NEGATIVE(
        "A069",
        R.string.ab_negative
    ),

    ;

    private final BucketInfo delegate;

    /**
     * Only the id string and name resource differ between the two constants; the other two
     * arguments are the same for both.
     */
    PickupTvContentsBucket(String delegate, int nameResId) {
        this.delegate = new BucketInfo(
            "mfn_4133",
            delegate,
            R.string.ab_domain_pickup_tv_contents,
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
