/*
 * List adapter that shows each search-result Address as one black text row holding its first
 * address line. Rows are inflated once and then reused through a ViewHolder kept in the view's
 * tag. addData appends a page after the earlier pages, so several pages build one list.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;

final class SearchAdapter extends ArrayAdapter<Address> {

	private static final Context sContext = YJAApplication.getAppContext();

	private final LayoutInflater mInflater = LayoutInflater
			.from(sContext);

	public SearchAdapter(){
		super(sContext, 0);
	}
	/**
	 * Items are added one at a time. An empty list adds nothing, and a null list would throw on
	 * iteration, so callers check for null first.
	 */
	public void addData(List<Address> list) {
		for (Address address : list) {
			add(address);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// convertView is null only for a fresh row. A recycled row already carries its holder in
		// the tag, so inflation is skipped.
		if (convertView == null) {
			TextView view = (TextView) mInflater.inflate(R.layout.list_weather_address_row, parent,
					false);
			holder = new ViewHolder();
			holder.textView = view;

			convertView = view;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Address address = getItem(position);
		holder.textView.setText(address.getAddressLine(0));
		holder.textView.setTextColor(Color.BLACK);
		
		return convertView;
	}

}
