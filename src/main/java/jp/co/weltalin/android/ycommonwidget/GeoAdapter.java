/*
 * Adapter that shows the address of each GeoFeature in items and asks its Refreshable listener for
 * more rows whenever the last row is bound, which gives scroll-driven paging. Callers append pages
 * with addItems, and clear swaps in an empty list and notifies observers.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ycommonwidget.common.GeoFeature;

public final class GeoAdapter extends BaseAdapter {
	/**
	 * Holds GeoFeature objects; getView casts each element to GeoFeature.
	 */
	protected List items = new ArrayList();
	private Context context;
	Refreshable listener = null;

	public GeoAdapter(Context context) {
		this.context = context;
	}
	
	public final void clear() {
		items = null;
		items = new ArrayList();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Observers are not notified here, so new rows appear only after a later notifyDataSetChanged.
	 */
	public final void addItems(ArrayList newitems) {
		this.items.addAll(newitems);
	}

	public final List getItems() {
		return items;
	}
	@Override
	public final int getCount() {
		return items.size();
	}
	@Override
	public final Object getItem(int position) {
		return null;
	}
	@Override
	public final long getItemId(int position) {
		return 0;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			try {
				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.ycommonwidget_settings_geo_adapter, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int count = items.size();
		// Rows are bound only when a view exists and position lies inside items, so an inflation
		// failure leaves the row unbound.
		if (view != null && count > position) {
			TextView txtTitle = (TextView) view.findViewById(R.id.ycommonwidget_TextViewTitle);
			if (txtTitle != null) {
				txtTitle.setText(((GeoFeature) items.get(position)).address);
			}
			
			// 最後の行が表示されたら続きを読み込ませる
			if (count - 1 == position && listener != null) {
				listener.refresh();
			}
		}
		
		return view;
	}
}
