/*
 * Defines the five buckets of one experiment, a control and four tests, as enum constants. Each
 * constant wraps one BucketInfo built from a shared experiment id and title resource plus its own
 * code and title string, and every Bucket getter forwards to that object.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum CameraSearchBucket implements Bucket {
    /**
     * Adding a bucket means a new constant with its own code and string resource; the shared
     * experiment id keeps it in the same experiment.
     */
    CONTROL("A361", R.string.bucket_camera_search_control),
    TEST1("A362", R.string.bucket_camera_search_test1),
    TEST2("A363", R.string.bucket_camera_search_test2),
    TEST3("A364", R.string.bucket_camera_search_test3),
    TEST4("A365", R.string.bucket_camera_search_test4);

    private final BucketInfo $$delegate_0;

    CameraSearchBucket(String code, int titleRes) {
        // Only code and titleRes vary per constant.
        this.$$delegate_0 = new BucketInfo("mfn_43838", code, R.string.bucket_camera_search_title, titleRes);
    }

    @Override // experiment.Bucket
    public String getExperimentId() {
        return this.$$delegate_0.getExperimentId();
    }

    @Override // experiment.Bucket
    public String getBucketId() {
        // Returns whatever BucketInfo derives from the code.
        return this.$$delegate_0.getBucketId();
    }

    @Override // experiment.Bucket
    public boolean getShouldFetch() {
        return this.$$delegate_0.getShouldFetch();
    }
}
