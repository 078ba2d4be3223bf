/*
 * Enumerates the three variants of one experiment as Bucket values. Each constant wraps a
 * BucketInfo that shares one experiment string and one domain resource, and the three Bucket
 * getters forward to it.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum AllTabInFeedAdPositionBucket implements Bucket {

    CONTROL(
        "A297",
        R.string.ab_control
    ),

    UP_COMPARISON(
        "A298",
        R.string.alltab_infeed_ad_a298_top_for_comparison
    ),

    UP(
        "A299",
        R.string.alltab_infeed_ad_a299_top
    ),

    ;

    private final BucketInfo delegate;

    /**
     * Each constant supplies only its id string and its name resource. The other two BucketInfo
     * arguments are fixed here, so they are the same for every constant.
     */
    AllTabInFeedAdPositionBucket(String delegate, int nameResId) {
        this.delegate = new BucketInfo(
            "mfn_26231",
            delegate,
            R.string.alltab_infeed_ad_mfn_26231,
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
