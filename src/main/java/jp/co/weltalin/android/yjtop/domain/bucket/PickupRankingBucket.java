/*
 * Enumerates the control and target variants of one experiment as Bucket values. Each wraps a
 * BucketInfo built with a shared experiment string and domain resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum PickupRankingBucket implements Bucket {

    CONTROL(
        "A012",
        R.string.ab_control_pickup_ranking
    ),

    TARGET(
        "A013",
        R.string.ab_positive
    ),

    ;

    private final BucketInfo delegate;

    PickupRankingBucket(String delegate, int nameResId) {
        this.delegate = new BucketInfo(
            "mfn_2500",
            delegate,
            R.string.ab_domain_pickup_ranking,
            nameResId
        );
    }

    /**
     * All three getters forward to the delegate, so their results depend only on how BucketInfo
     * handles the four constructor arguments.
     */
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
