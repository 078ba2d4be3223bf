package jp.co.weltalin.android.stream.common.ui;

/**
 * Gives the indicator and divider colours per tab position.
 */
public interface TabColorizer {

    int getIndicatorColor(int position);

    int getDividerColor(int position);
}
