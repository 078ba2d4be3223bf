/*
 * Binds each EditContentItem to a row with a checkbox, a label and a drag handle image, reusing
 * rows through a ViewHolder kept in the view tag. The checkbox writes straight into the item's
 * selected flag, and a touch on the handle turns on sorting in the parent list, which the editing
 * screen turns off again after each drop. Rows whose title and service are both null are drawn
 * blank, which is how the drag placeholder appears.
 */
package jp.co.weltalin.android.yjtop2.editcontents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.uicommon.YSortableListView;
import jp.co.weltalin.android.yjtop2.model.EditContentItem;

public class EditContentsAdapter extends ArrayAdapter {
	private LayoutInflater mInflater;
	private int mRes;
	
	public EditContentsAdapter(Context context, int resource, int textViewResourceId,
    		List objects) {
        super(context, resource, textViewResourceId, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRes = resource;
    }

    @Override
    public EditContentItem getItem(int position) {
        return (EditContentItem) super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final EditContentItem item = getItem(position);
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mRes, null);

            holder = new ViewHolder();
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Listeners are set again on every bind because a recycled row may have served another
        // position; this one is attached before setChecked below, so that call writes the item's
        // own value back unchanged.
        holder.cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getItem(position).selected = isChecked;
            }
        });
		  holder.iv.setOnTouchListener(new OnTouchListener(){
          @Override
          public boolean onTouch(View v, MotionEvent event) {
              // The cast assumes this adapter is only attached to a YSortableListView.
              if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	  ((YSortableListView)parent).setSortEnabled(true);
              }
              // Returning false leaves the touch unconsumed, so it goes on to the normal handling
              // that starts the drag.
              return false;
          }
          
		  });

        if (item.title == null && item.service == null) {
            holder.tv.setText("");
            // INVISIBLE rather than GONE keeps the controls' space, so the placeholder row keeps
            // the layout of a normal row.
            holder.cb.setVisibility(View.INVISIBLE);
            holder.iv.setVisibility(View.INVISIBLE);
        } else {
            holder.tv.setText(item.title + " - " + item.service);
            holder.cb.setChecked(item.selected);
            holder.cb.setVisibility(View.VISIBLE);
            holder.iv.setVisibility(View.VISIBLE);

        }

        return convertView;
    }

    /*package*/ static class ViewHolder {
        CheckBox cb;
        TextView tv;
        ImageView iv;
    }
}
