/*
 * A horizontally scrolling row of radio buttons for choosing a search type. Building the view
 * inflates the button layout into it and makes it the click listener of every mapped button. A
 * click is turned into a type number and passed to the registered OnSwitchTypeListener, while
 * check() goes the other way and selects the button for a given type. Both directions share the
 * one static ID-to-type table.
 */
package jp.co.weltalin.android.yjtop.search;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import jp.co.weltalin.android.yjtop.R;

public class YJAVerticalSearchLayout
extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Maps button ID to search type. The values must match the keys in YJASearchUtils so that
     * check() and onSwitch use the same numbers.
     */
    private static final SparseIntArray sSearchTypes;
    private OnSwitchTypeListener mListener;
    private RadioGroup mSearchItemGroup;

    static {
        sSearchTypes = new SparseIntArray();
        sSearchTypes.put(R.id.web, 1);
        sSearchTypes.put(R.id.image, 2);
        sSearchTypes.put(R.id.smallapp, 3);
        sSearchTypes.put(R.id.question, 4);
        sSearchTypes.put(R.id.realtime, 5);
        sSearchTypes.put(R.id.news, 6);
        sSearchTypes.put(R.id.auction, 7);
    }

    public YJAVerticalSearchLayout(Context context) {
        super(context);
        init(context);
    }

    public YJAVerticalSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YJAVerticalSearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every ID in sSearchTypes must exist in the inflated layout, because the result of
     * findViewById is used without a null check.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views and returns this view itself, which
        // is why the cast to HorizontalScrollView holds.
        HorizontalScrollView topView =
            (HorizontalScrollView)inflater.inflate(R.layout.yjasearch_vertical_items, this);
        mSearchItemGroup = (RadioGroup)topView.findViewById(R.id.search_items);

        int size = sSearchTypes.size();
        for (int i = 0; i < size; i++) {
            int id = sSearchTypes.keyAt(i);
            View button = topView.findViewById(id);
            button.setOnClickListener(this);
        }
    }

    /**
     * Only changes the selection; onSwitch is fired by clicks, not by this call.
     */
    public void check(int type) {
        int id = getButtonIdByType(type);
        mSearchItemGroup.check(id);
    }

    public void setOnSwitchTypeListener(OnSwitchTypeListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set. A view ID that is missing from the map
        // yields 0, the SparseIntArray default.
        if (mListener != null) {
            int type = getTypeByButtonId(v.getId());
            mListener.onSwitch(type);
        }
    }

    private int getTypeByButtonId(int r) {
        return sSearchTypes.get(r);
    }

    /**
     * Searches the values one by one. An unknown type falls back to index 0, the smallest button
     * ID in the sorted map, so some button always ends up checked.
     */
    private int getButtonIdByType(int t) {
        int index = sSearchTypes.indexOfValue(t);
        if (index < 0) {
            index = 0;
        }
        return sSearchTypes.keyAt(index);
    }

    public interface OnSwitchTypeListener {
        /**
         * Receives the type number mapped to the clicked button.
         */
        public void onSwitch(int newSearchType);
    }
}
