/*
 * Caches a search row's TextView in the row's tag for SearchAdapter.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.widget.TextView;

class LocationInputActivity$ViewHolder {
    TextView textView;
}
