/*
 * Parses three build strings into enum values once, then derives a hyphen-joined flavor name and a
 * production-release check from them.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import java.util.Arrays;

public class BuildAttribute {

    private final BuildDistribution mDistribution;
    private final BuildEnvironment mEnvironment;
    private final BuildType mBuildType;

    public BuildAttribute(String distribution, String environment, String type) {
        mDistribution = BuildDistribution.from(distribution);
        mEnvironment = BuildEnvironment.from(environment);
        mBuildType = BuildType.from(type);
    }

    public String getFlavor() {

        // Joins the string forms of distribution, environment and type, in that order, with "-".
        return TextUtils.join("-", Arrays.asList(mDistribution, mEnvironment, mBuildType));
    }

    public boolean isProductionRelease() {

        // Putting the constant first yields false instead of throwing if either field is null.
        return BuildEnvironment.PRODUCTION.equals(mEnvironment) && BuildType.RELEASE.equals(mBuildType);
    }

}
