/*
 * Five ways instant search can be launched, held as plain constants with no fields.
 */
package jp.co.weltalin.android.yjtop.search.newinstantsearch;

public enum InstantSearchLaunchType {
    LAUNCH_SELECTION_TEXT, LAUNCH_CLIP_BOARD_TEXT, LAUNCH_DIRECT_LINK_TEXT, LAUNCH_UNIT_LINK_TEXT, LAUNCH_INSTS_SUGGEST;
}
