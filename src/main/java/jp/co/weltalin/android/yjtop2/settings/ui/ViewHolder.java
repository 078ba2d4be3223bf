package jp.co.weltalin.android.yjtop2.settings.ui;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Holds a row's views in its view tag so recycled rows skip the lookup.
 */
class ViewHolder {
	TextView textView;
	CheckBox checkBox;
}
