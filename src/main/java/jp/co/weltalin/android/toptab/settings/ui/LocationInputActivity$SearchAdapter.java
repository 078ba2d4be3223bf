/*
 * Holds geocoded addresses for the search result list and shows each one as a single TextView with
 * the address's first line in black. Row views are inflated once and reused, finding their
 * TextView through a LocationInputActivity$ViewHolder kept in the view's tag.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.yjtop.YJAApplication;

final class LocationInputActivity$SearchAdapter extends ArrayAdapter<Address> {

    /**
     * The application context, not an activity, backs both the adapter and its inflater, so the
     * adapter is built with no arguments.
     */
    private static final Context sContext = YJAApplication.getAppContext();

    private final LayoutInflater mInflater = LayoutInflater.from(sContext);

    public LocationInputActivity$SearchAdapter() {
        super(sContext, 0);
    }

    /**
     * Items are appended in list order; a null list throws NullPointerException, which is why
     * onLoaded checks for null before calling this.
     */
    public void addData(List<Address> addressList) {
        for (Address address: addressList) {
            add(address);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LocationInputActivity$ViewHolder holder;

        // 再利用
        if (convertView == null) {
            convertView = mInflater.inflate(2130903255, parent, false);

            holder = new LocationInputActivity$ViewHolder();
            holder.textView = (TextView) convertView;

            convertView.setTag(holder);
        } else {
            holder = (LocationInputActivity$ViewHolder) convertView.getTag();
        }

        final Address address = getItem(position);
        holder.textView.setText(address.getAddressLine(0));
        holder.textView.setTextColor(Color.BLACK);

        return convertView;
    }
}
