package jp.co.weltalin.android.yjtop2.settings.ui;

import android.widget.TextView;

/**
 * Holds a row's TextView in its view tag so recycled rows skip the lookup.
 */
class ViewHolder {
	TextView textView;
}
