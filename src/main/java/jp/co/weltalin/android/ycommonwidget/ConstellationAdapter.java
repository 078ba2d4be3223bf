/*
 * Adapter that renders Constellation items in list rows. Each row is inflated from the
 * constellations adapter layout, and its text shows the item's name while its image shows the
 * icon. Rows are recycled through convertView.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ConstellationAdapter extends ArrayAdapter {

	//System services
	private LayoutInflater inflater = null;

	public ConstellationAdapter(Context context, int textViewResourceId, ArrayList objects) {
		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflate without attaching; the parent list attaches the returned row itself.
			view = inflater.inflate(R.layout.ycommonwidget_constellations_adapter, parent, false);
		}
		// Items are cast to Constellation, so the list passed to the constructor must hold only
		// Constellation objects.
		Constellation item = (Constellation) getItem(position);

		TextView nameText = (TextView) view.findViewById(R.id.ycommonwidget_TextViewConstellationsItem);
		// A layout lacking either view is tolerated; only the views that are present get filled.
		if (nameText != null) {
			nameText.setText(item.getName());
		}
		ImageView iconImage = (ImageView) view.findViewById(R.id.ycommonwidget_ImageViewConstellationsItem);
		if (iconImage != null) {
			iconImage.setImageResource(item.getIconResId());
		}

		return view;
	}
}
