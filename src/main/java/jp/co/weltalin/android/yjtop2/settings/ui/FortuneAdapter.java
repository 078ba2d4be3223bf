/*
 * Binds FortuneModel rows into list views inflated from fortune_layout, reusing convertView when
 * the list supplies one.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

class FortuneAdapter extends ArrayAdapter<FortuneModel> {

    private LayoutInflater mInflater;

    public FortuneAdapter(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if(convertView == null) {
            view = mInflater.inflate(R.layout.fortune_layout, null);
        }else {
            view = convertView;
        }

        FortuneModel model = this.getItem(position);

        ViewGroup vg = (ViewGroup)view;
        // The children are read by position, so the layout's first three children must be an
        // ImageView, a TextView and a CheckBox, in that order.
        ImageView icon = (ImageView)vg.getChildAt(0);
        TextView txt = (TextView)vg.getChildAt(1);
        CheckBox check = (CheckBox)vg.getChildAt(2);

        // A resource id of 0 or less, such as the -1 of the first row, clears the icon, so a
        // recycled view does not keep the previous row's image.
        if(model.imageResId > 0) {
            icon.setImageResource(model.imageResId);
        }else {
            icon.setImageDrawable(null);
        }
        txt.setText(model.name);

        check.setChecked(model.checked);

        return view;
    }
}
