package jp.co.weltalin.android.yjtop.uicommon;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import jp.co.weltalin.android.common.YRollerListView;

/**
 *
 * 時間を選択するPicker
 */
public class YJABaseTimeRollerPicker extends YRollerListView {

    /**
     * Positions are divided and multiplied by UNIT; at 1 they are unchanged.
     */
    private int UNIT = 1;
    private int mUpdateItemPostionFromTop = 0;
    private int mUpdateItemPostionFromBottom = 0;
    private int mPullbackItemPositionFromTop = 0;
    private int mPullbackItemPositionFromBottom = 0;
    private int mCurrentPosition = 0;

    private OnBaseTimeRollerPickerListener mOnBaseTimeRollerPickerListener;

    /**
     * Interface definition for a callback to be invoked, upon update or pull
     * back current time.
     */
    public interface OnBaseTimeRollerPickerListener {

        /**
         * trigger when time changed.
         */
        void onScrollStateChanged();
    }

    /**
     * use Constructor.
     * 
     * @param context
     */
    public YJABaseTimeRollerPicker(final Context context) {
        super(context);
        // A transparent selector, so no highlight is drawn over the selected row.
        setSelector(new ColorDrawable(0));
    }

    /**
     * use Constructor.
     * 
     * @param context
     * @param attrs
     */
    public YJABaseTimeRollerPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setSelector(new ColorDrawable(0));
    }

    /**
     * use Constructor.
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public YJABaseTimeRollerPicker(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setSelector(new ColorDrawable(0));
    }

    /**
     * this time changed.
     * 
     */
    protected void onTimeChanged() {
        // getSelectedItemPosition is negative when nothing is selected, and the stored position is
        // then kept.
        if (getSelectedItemPosition() >= 0) {
            mCurrentPosition = getSelectedItemPosition() / UNIT;
        }
    }

    /**
     * Return the top position of the update item.
     * 
     * @return top position
     */
    public int getUpdateItemPostionFromTop() {
        return mUpdateItemPostionFromTop;
    }

    /**
     * Return the bottom position of the update item.
     * 
     * @return bottom position
     */
    public int getUpdateItemPostionFromBottom() {
        return mUpdateItemPostionFromBottom;
    }

    /**
     * Return the top position of the pull back item.
     * 
     * @return top position
     */
    public int getPullbackItemPostionFromTop() {
        return mPullbackItemPositionFromTop;
    }

    /**
     * Return the bottom position of the pull back item.
     * 
     * @return bottom position
     */
    public int getPullbackItemPostionFromBottom() {
        return mPullbackItemPositionFromBottom;
    }

    /**
     * Return the item of current position.
     * 
     * @return Item of current position.
     */
    public Object geCurrentPositionItem() {
        // Wraps the selected position into one cycle of the list. Example: 24 items, position 30
        // gives 30 % 24 = 6.
        // With nothing selected or an empty list, the stored position is kept.
        int cycle = getCount() / UNIT;
        if (getSelectedItemPosition() >= 0 && cycle > 0) {
            mCurrentPosition = (getSelectedItemPosition() % cycle) * UNIT;
        }
        return cycle > 0 ? getItemAtPosition(mCurrentPosition) : null;
    }

    /**
     * 
     * @param time
     */
    public void setCurrentItem(final int time) {
        // -1 means no label matched, and the position is then left unchanged.
        int currentItemPosition = -1;
        for (int i = 0; i < getCount(); i++) {
            String label = getItemAtPosition(i).toString();
            // Each label must start with a two-digit number. For example, a label starting "07"
            // gives 7, which is compared with time.
            int value = Integer.parseInt(label.substring(0, 2));
            if (value == time) {
                currentItemPosition = i;
                break;
            }
        }
        if (currentItemPosition >= 0 && currentItemPosition <= getCount()) {
            mCurrentPosition = currentItemPosition;
            setCurrentPosition();
        }
    }

    /**
     * set current item position of picker.
     */
    public void setCurrentPosition() {
        // Shifted by the pull-back count from the top, with an offset that centres the row.
        // Example: a 400 px view with 80 px rows gives (400 - 80) / 2 = 160.
        int position = mCurrentPosition;
        setSelectionFromTop(getPullbackItemPostionFromTop() + mCurrentPosition / 1,
                (getHeight() - getItemHeight()) / 2);
        mCurrentPosition = position;
    }

    /**
     * 配列リソースからアダプタをセットする.
     * 
     * @param context
     * @param arrayResId
     * @param textViewResId
     */
    public void setArrayAdapter(final Context context, final int arrayResId, final int textViewResId) {
        // The update and pull-back positions are passed to the list here, so
        // setUpdateAndPullbackPosition must be called before this.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, arrayResId, textViewResId);
        setUpdateItemPositionFromTop(mUpdateItemPostionFromTop);
        // The bottom count becomes an index from the top. Example: 24 items with 2 from the bottom
        // gives 22.
        setUpdateItemPositionFromBottom(adapter.getCount() - mUpdateItemPostionFromBottom);
        setPullBackItemPositionFromTop(mPullbackItemPositionFromTop);
        setPullBackItemPositionFromBottom(mPullbackItemPositionFromBottom);
        // A cache colour hint of 0 makes the list draw a transparent background while scrolling.
        setCacheColorHint(0);
        super.setAdapter(adapter);
    }

    /**
     * アダプタをセットする.
     * 
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    public void setArrayAdapter(final Context context, final int textViewResourceId, final CharSequence[] objects) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, textViewResourceId, objects);
        setUpdateItemPositionFromTop(mUpdateItemPostionFromTop);
        setUpdateItemPositionFromBottom(adapter.getCount() - mUpdateItemPostionFromBottom);
        setPullBackItemPositionFromTop(mPullbackItemPositionFromTop);
        setPullBackItemPositionFromBottom(mPullbackItemPositionFromBottom);
        setCacheColorHint(0);
        super.setAdapter(adapter);
    }

    /**
     * 
     * @param updatePostionFromTop
     * @param updatePostionFromBottom
     * @param pullbackPostionFromTop
     * @param pullbackPostionFromBottom
     */
    public void setUpdateAndPullbackPosition(final int updatePostionFromTop, final int updatePostionFromBottom,
            final int pullbackPostionFromTop, final int pullbackPostionFromBottom) {
        mUpdateItemPostionFromTop = updatePostionFromTop;
        mUpdateItemPostionFromBottom = updatePostionFromBottom;
        mPullbackItemPositionFromTop = pullbackPostionFromTop;
        mPullbackItemPositionFromBottom = pullbackPostionFromBottom;
    }

    /**
     * Not to be used in{@link YJABaseTimeRollerPicker} setAdapter is hidden.
     * 
     * @param adapter
     */
    @Override
    @Deprecated
    public void setAdapter(final ListAdapter adapter) {
    }

    /**
     * Attaches listeners to the class.
     * 
     * @param onBaseTimeRollerPickerListener OnBaseTimeRollerPickerListener.
     */
    public void setOnBaseTimeRollerPickerListener(final OnBaseTimeRollerPickerListener onBaseTimeRollerPickerListener) {
        mOnBaseTimeRollerPickerListener = onBaseTimeRollerPickerListener;
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centring offset depends on getHeight(), so the row is recentred once the size is
        // known. This is skipped while the adapter is missing or empty.
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            setCurrentPosition();
        }
    }

    @Override
    public void setSelectionFromTop(final int position, final int offset) {
        // Every selection change, including setCurrentPosition, refreshes mCurrentPosition and
        // then notifies the listener.
        super.setSelectionFromTop(position, offset);
        onTimeChanged();
        if (mOnBaseTimeRollerPickerListener != null) {
            mOnBaseTimeRollerPickerListener.onScrollStateChanged();
        }
    }
}
