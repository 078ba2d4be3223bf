/*
 * Enumerates a control and three plan variants of one experiment as Bucket values. Each builds a
 * BucketInfo from a shared experiment string and domain resource and forwards the getters to it.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum TabSort2Bucket implements Bucket {

    /**
     * This control uses all_tab_ab_control rather than the ab_control resource that most other
     * control constants in this package use.
     */
    CONTROL(
        "A287",
        R.string.all_tab_ab_control
    ),

    PLAN_A_MODAL(
        "A288",
        R.string.all_tab_ab_plan_a_modal
    ),

    PLAN_A_NO_MODAL(
        "A289",
        R.string.all_tab_ab_plan_a_no_modal
    ),

    PLAN_B(
        "A290",
        R.string.all_tab_ab_plan_b
    ),

    ;

    private final BucketInfo delegate;

    TabSort2Bucket(String delegate, int nameResId) {
        this.delegate = new BucketInfo(
            "mfn_24373",
            delegate,
            R.string.all_tab_mfn_24373,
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
