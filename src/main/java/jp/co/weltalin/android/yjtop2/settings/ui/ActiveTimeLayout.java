package jp.co.weltalin.android.yjtop2.settings.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.uicommon.YJABaseTimeRollerPicker;

/**
 * Settings view with a start-hour roller and an end-hour roller. All reads and writes go through
 * ActiveTimePickerHelper.
 */
public class ActiveTimeLayout extends LinearLayout{
    
    private final int ITEM_HEIGHT_DIP = 36;
    
    private ActiveTimePickerHelper mActiveTimePickerHelper;
    private YJABaseTimeRollerPicker mStartHourRollPicker;
    private YJABaseTimeRollerPicker mEndHourRollPicker;

    public ActiveTimeLayout(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * attrs is passed on to super so that XML attributes are applied.
     */
    public ActiveTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    // initialize layout
    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this as its attached root, so the findViewById calls below
        // find the pickers inside this view.
        inflater.inflate(R.layout.yjacommon_rollerview_active_time, this, true);
        
        mStartHourRollPicker = (YJABaseTimeRollerPicker) findViewById(R.id.start_hour_picker);
        mEndHourRollPicker = (YJABaseTimeRollerPicker) findViewById(R.id.end_hour_picker);
        
        mActiveTimePickerHelper = new ActiveTimePickerHelper(mStartHourRollPicker, mEndHourRollPicker);
        
        mActiveTimePickerHelper.setStartTimeArrayAdapter(context, R.array.active_start_time_array, R.layout.yjacommon_rollerview_base_item_active_time);
        // Rows are 36 dp tall, e.g. 72 px at density 2.0.
        mActiveTimePickerHelper.setStartTimeItemHeight(getPxFromDip(context, ITEM_HEIGHT_DIP));
        
        // The end picker uses the same string array as the start picker, so both offer the same
        // hours.
        mActiveTimePickerHelper.setEndTimeArrayAdapter(context, R.array.active_start_time_array, R.layout.yjacommon_rollerview_base_item_active_time);
        mActiveTimePickerHelper.setEndTimeItemHeight(getPxFromDip(context, ITEM_HEIGHT_DIP));
    }

    /**（dpをpxに変換するメソッド）
     * @param context
     * @param dip
     * @return
     */
    protected int getPxFromDip(Context context, float dip) {
        // The result is truncated, not rounded: 36 dp at density 1.33 is 47.88, which becomes 47
        // px.
        float scaleDenstiy = context.getResources().getDisplayMetrics().density;
        int px = (int) (dip * scaleDenstiy);
        return px;
    }

    /**
     * Sets the callback that indicates the 'Start time'/'End time' has been adjusted by the user.
     * @param onTimeChangedListener the callback
     */
    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener onTimeChangedListener){
        mActiveTimePickerHelper.setOnTimeChangedListener(onTimeChangedListener);
    }
    
    /**
     * Getting a start hour.
     * @return The current start hour
     */
    public int getCurrentStartTime(){
        return  mActiveTimePickerHelper.getCurrentStartTime();
    }
  
    /**
     * Storing a start hour.
     * @param currentStartHour start hour
     */
    public void setCurrentStartTime(int currentStartHour){
        mActiveTimePickerHelper.setCurrentStartTime(currentStartHour);
    }

    /**
     * Getting an end hour.
     * @return The current end hour
     */
    public int getCurrentEndTime(){
        return mActiveTimePickerHelper.getCurrentEndTime();
    }
    
    /**
     * Storing an end hour.
     * @param currentEndHour end hour
     */
    public void setCurrentEndTime(int currentEndHour){
        mActiveTimePickerHelper.setCurrentEndTime(currentEndHour);
    }
}
