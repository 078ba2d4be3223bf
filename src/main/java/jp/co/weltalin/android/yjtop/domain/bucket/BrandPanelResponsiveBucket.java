/*
 * Defines the three buckets of one experiment as enum constants. Each constant builds one
 * BucketInfo from a shared experiment id and title resource plus its own code and title resource,
 * and answers every Bucket getter by delegating to it.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum BrandPanelResponsiveBucket implements Bucket {
    CONTROL("A375", R.string.bucket_brand_panel_responsive_control),

    TEST1("A376", R.string.bucket_brand_panel_responsive_test1),

    TEST2("A377", R.string.bucket_brand_panel_responsive_test2);

    private final BucketInfo $$delegate_0;

    BrandPanelResponsiveBucket(String code, int titleRes) {
        // The experiment id and title resource are fixed here, so constants differ only in code
        // and titleRes, and all three report the same experiment id.
        this.$$delegate_0 = new BucketInfo("mfn_46421", code, R.string.bucket_brand_panel_responsive_title, titleRes);
    }

    @Override // experiment.Bucket
    public String getExperimentId() {
        return this.$$delegate_0.getExperimentId();
    }

    @Override // experiment.Bucket
    public String getBucketId() {
        return this.$$delegate_0.getBucketId();
    }

    @Override // experiment.Bucket
    public boolean getShouldFetch() {
        // The enum adds no logic, so the result comes entirely from BucketInfo.
        return this.$$delegate_0.getShouldFetch();
    }
}
