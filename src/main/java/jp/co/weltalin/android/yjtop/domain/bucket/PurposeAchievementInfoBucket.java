/*
 * Defines the two buckets of one experiment as enum constants; each builds a BucketInfo from its
 * code and label resource, and the Bucket getters just forward to that object.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum PurposeAchievementInfoBucket implements Bucket {
    // Buckets of experiment mfn_35814
    NEGATIVE("A334", R.string.purpose_achievement_info_bucket_negative),
    CONTROL("A335", R.string.purpose_achievement_info_bucket_control);

    private final BucketInfo delegate;

    /**
     * Every constant gets the same experiment id and name resource, so only the code and label set
     * buckets apart.
     */
    PurposeAchievementInfoBucket(final String code, final int labelResourceId) {
        // The last constructor parameter keeps its default value
        this.delegate = new BucketInfo("mfn_35814", code, R.string.purpose_achievement_info_bucket_name, labelResourceId);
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
