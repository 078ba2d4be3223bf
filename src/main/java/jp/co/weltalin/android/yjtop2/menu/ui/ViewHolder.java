/*
 * Caches a row's icon, title and accessory views in its tag.
 */
package jp.co.weltalin.android.yjtop2.menu.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

    ImageView iconImageView;

    TextView titleTextView;

    ImageView accessoryImageView;
}
