package jp.co.weltalin.android.stream.common.ui;

/**
 * Colour, thickness and padding of the selected-tab indicator that {@link SlidingTabStrip} draws.
 * SlidingTabLayout overrides the defaults from its XML attributes.
 */
class IndicatorStyle {
    int selectedIndicatorColor = 0xFF33B5E5;
    int selectedIndicatorThickness = 6;
    int selectedIndicatorPadding = 0;
}
