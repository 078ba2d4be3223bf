/*
 * Enumerates one experiment's variants as Bucket values. Each variant adds an exclusive flag and a
 * position number to a BucketInfo built from a shared experiment string and domain resource. The
 * Bucket getters forward to that BucketInfo, while getExclusive reads the flag stored on the
 * constant itself.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum BrandPanelInfeedBucket implements Bucket {

    /**
     * CONTROL is the only constant with position 0, and it is not exclusive; every other constant
     * uses position 3, 4 or 5.
     */
    CONTROL(
        "A180",
        R.string.ab_control,
        false,
        0
    ),

    /**
     * From here on, each position value (3, 4 and 5) has eight constants. They run in groups of
     * two exclusive then two non-exclusive, so exactly twelve of the twenty-four test constants
     * are exclusive.
     */
    TEST181(
        "A181",
        R.string.pb_infeed_a181,
        true,
        3
    ),

    TEST182(
        "A182",
        R.string.pb_infeed_a182,
        true,
        3
    ),

    TEST184(
        "A184",
        R.string.pb_infeed_a184,
        false,
        3
    ),

    TEST185(
        "A185",
        R.string.pb_infeed_a185,
        false,
        3
    ),

    TEST187(
        "A187",
        R.string.pb_infeed_a187,
        true,
        3
    ),

    TEST188(
        "A188",
        R.string.pb_infeed_a188,
        true,
        3
    ),

    TEST190(
        "A190",
        R.string.pb_infeed_a190,
        false,
        3
    ),

    TEST191(
        "A191",
        R.string.pb_infeed_a191,
        false,
        3
    ),

    TEST193(
        "A193",
        R.string.pb_infeed_a193,
        true,
        4
    ),

    TEST194(
        "A194",
        R.string.pb_infeed_a194,
        true,
        4
    ),

    TEST196(
        "A196",
        R.string.pb_infeed_a196,
        false,
        4
    ),

    TEST197(
        "A197",
        R.string.pb_infeed_a197,
        false,
        4
    ),

    TEST199(
        "A199",
        R.string.pb_infeed_a199,
        true,
        4
    ),

    TEST200(
        "A200",
        R.string.pb_infeed_a200,
        true,
        4
    ),

    TEST202(
        "A202",
        R.string.pb_infeed_a202,
        false,
        4
    ),

    TEST203(
        "A203",
        R.string.pb_infeed_a203,
        false,
        4
    ),

    TEST205(
        "A205",
        R.string.pb_infeed_a205,
        true,
        5
    ),

    TEST206(
        "A206",
        R.string.pb_infeed_a206,
        true,
        5
    ),

    TEST208(
        "A208",
        R.string.pb_infeed_a208,
        false,
        5
    ),

    TEST209(
        "A209",
        R.string.pb_infeed_a209,
        false,
        5
    ),

    TEST211(
        "A211",
        R.string.pb_infeed_a211,
        true,
        5
    ),

    TEST212(
        "A212",
        R.string.pb_infeed_a212,
        true,
        5
    ),

    TEST214(
        "A214",
        R.string.pb_infeed_a214,
        false,
        5
    ),

    TEST215(
        "A215",
        R.string.pb_infeed_a215,
        false,
        5
    ),

    ;

    private final BucketInfo delegate;

    /**
     * This is set once per constant at construction and is final, so getExclusive always returns
     * the same value for a given constant.
     */
    private final boolean exclusive;

    private final int position;

    /**
     * The exclusive and position arguments stay on the enum itself. Only the id string and name
     * resource go into the BucketInfo, alongside the fixed experiment string and domain resource.
     */
    BrandPanelInfeedBucket(String delegate, int nameResId, boolean exclusive, int position) {
        this.exclusive = exclusive;
        this.position = position;
        this.delegate = new BucketInfo(
            "mfn_15384",
            delegate,
            R.string.pb_infeed_mfn_15384,
            nameResId
        );
    }

    /**
     * Returns the flag given at construction; for example, it is true for TEST181 and false for
     * TEST184 and CONTROL.
     */
    public final boolean getExclusive() {
        return this.exclusive;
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
