/*
 * Lists the four tablet orientations, upright and reversed for each.
 */
package jp.co.weltalin.android.yjtop.domain.model;

public enum TabletOrientation {

    PORTRAIT,
    PORTRAIT_REVERSE,
    LANDSCAPE,
    LANDSCAPE_REVERSE

}
