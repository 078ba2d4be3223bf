package jp.co.weltalin.android.yjtop2.settings.ui;

import android.content.Context;
import android.widget.TimePicker;

import jp.co.weltalin.android.yjtop.uicommon.YJABaseTimeRollerPicker;
import jp.co.weltalin.android.yjtop.uicommon.YJABaseTimeRollerPicker.OnBaseTimeRollerPickerListener;

/**
 * Helper that connects the start time and end time roller pickers.
 */
public class ActiveTimePickerHelper {
    
    private YJABaseTimeRollerPicker mStartTimePicker;
    private YJABaseTimeRollerPicker mEndTimePicker;
    
    private TimePicker.OnTimeChangedListener mOnTimeChangedListener = null;
    
    //Update and pullback positions of the hour pickers
    private static final int UPDATE_ITEM_POSITION_FROM_TOP_FOR_HOUR = 5;
    private static final int UPDATE_ITEM_POSITION_FROM_BOTTOM_FOR_HOUR = 5;
    /**
     * Both pickers get the same update and pullback positions.
     */
    private static final int PULLBACK_ITEM_POSITION_FROM_TOP_FOR_HOUR = 24;
    private static final int PULLBACK_ITEM_POSITION_FROM_BOTTOM_FOR_HOUR = 24;
    
    /**
     * Reported for a picker that is null. castCurrentPositionItem also returns the same -1 when an
     * item cannot be read as an Integer.
     */
    public static final int INVALID_VALUE = -1;
    
    /**
     * Initialize roll pickers with the update/pullback positions and scroll listeners.
     */
    public ActiveTimePickerHelper(YJABaseTimeRollerPicker startHourPicker, YJABaseTimeRollerPicker endHourPicker){
        mStartTimePicker = startHourPicker;
        mEndTimePicker = endHourPicker;
        
        // Either picker may be null. Every method checks for this and skips that side or reports
        // INVALID_VALUE.
        if (mStartTimePicker != null) {

            mStartTimePicker.setUpdateAndPullbackPosition(
                UPDATE_ITEM_POSITION_FROM_TOP_FOR_HOUR,
                UPDATE_ITEM_POSITION_FROM_BOTTOM_FOR_HOUR,
                PULLBACK_ITEM_POSITION_FROM_TOP_FOR_HOUR,
                PULLBACK_ITEM_POSITION_FROM_BOTTOM_FOR_HOUR);

            // A scroll-state change on either picker reports both current values together.
            mStartTimePicker.setOnBaseTimeRollerPickerListener(new OnBaseTimeRollerPickerListener() {

                @Override
                public void onScrollStateChanged() {
                    
                    sendToOnTimeChangedListener();
                }
            });
        }

        if (mEndTimePicker != null) {

            mEndTimePicker.setUpdateAndPullbackPosition(
                UPDATE_ITEM_POSITION_FROM_TOP_FOR_HOUR,
                UPDATE_ITEM_POSITION_FROM_BOTTOM_FOR_HOUR,
                PULLBACK_ITEM_POSITION_FROM_TOP_FOR_HOUR,
                PULLBACK_ITEM_POSITION_FROM_BOTTOM_FOR_HOUR);

            mEndTimePicker.setOnBaseTimeRollerPickerListener(new OnBaseTimeRollerPickerListener() {

                @Override
                public void onScrollStateChanged() {
                    
                    sendToOnTimeChangedListener();
                }
            });
        }
        
    }
    
    /**Calling start time picker setArrayAdapter.
     */
    public void setStartTimeArrayAdapter(Context context, int stringArrayId, int layoutId) {

        if(mStartTimePicker != null){
            mStartTimePicker.setArrayAdapter(context, stringArrayId, layoutId);
        }
    }
    
    /**Calling end time picker setArrayAdapter
     */
    public void setEndTimeArrayAdapter(Context context, int stringArrayId, int layoutId) {

        if(mEndTimePicker != null){
            mEndTimePicker.setArrayAdapter(context, stringArrayId, layoutId);
        }
    }

    /** Calling start time picker setItemHeight.
     */
    public void setStartTimeItemHeight(int height){

        if(mStartTimePicker != null){
            mStartTimePicker.setItemHeight(height);
        }
    }
    
    /** Calling end time picker setItemHeight.
     */
    public void setEndTimeItemHeight(int height){
        
        if(mEndTimePicker != null){
            mEndTimePicker.setItemHeight(height);
        }
    }
    
    /**Listening an onTimeChanged activity, then send start time and end time.
     */
    public void sendToOnTimeChangedListener() {
        
        // Nothing is sent until a listener is set. The view argument passed to it is always null.
        if(mOnTimeChangedListener == null){
            return;
        }
        
        if(mStartTimePicker == null && mEndTimePicker == null){
            // 両方nullの場合は何もしない
        }else if(mStartTimePicker == null){
            //mStartTimePickerはnullの場合
            mOnTimeChangedListener.onTimeChanged(null, INVALID_VALUE, castCurrentPositionItem(mEndTimePicker.geCurrentPositionItem()));
        }else if(mEndTimePicker == null){
            //mEndTimePickerはnullの場合
            mOnTimeChangedListener.onTimeChanged(null, castCurrentPositionItem(mStartTimePicker.geCurrentPositionItem()), INVALID_VALUE);
        }else{
            mOnTimeChangedListener.onTimeChanged(null, castCurrentPositionItem(mStartTimePicker.geCurrentPositionItem()), castCurrentPositionItem(mEndTimePicker.geCurrentPositionItem()));
        }
    }
    
    /**Sending a current position item has been calibrated to int type.
     */
    private int castCurrentPositionItem(Object currentPosition){
        
        // Stays -1 when the item is null or its text cannot be read as an hour, because the
        // failure is swallowed.
        int time = -1;
        
        try{
            if(currentPosition instanceof Integer){
                time = (Integer)currentPosition;
            }else{
                time = Integer.parseInt(currentPosition.toString().substring(0, 2));
            }
        }catch(Exception e){
        }
        return time;
    }
    
    /**Setting start time without tapping when it is set by initial value.
     */
    public void setCurrentStartTime(int startTime){
        if(mStartTimePicker != null){
            mStartTimePicker.setCurrentItem(startTime);
        }
    }

    /**Setting end time without tapping when it is set by initial value.
     */
    public void setCurrentEndTime(int endTime){
        if(mEndTimePicker != null){
            mEndTimePicker.setCurrentItem(endTime);
        }
    }
    
    /**Getting a current position item of start time has been calibrated to int type.
     */
    public int getCurrentStartTime(){
        // The hour comes from the first two characters of the item's text, e.g. "07:00" gives 7.
        // Text shorter than two characters or not starting with digits throws. The listener path
        // reads the item the same way but reports -1 instead of throwing.
        return (mStartTimePicker == null) ? INVALID_VALUE : 
            Integer.parseInt(mStartTimePicker.geCurrentPositionItem().toString().substring(0, 2));
    }
    
    /**Getting a current position item of end time has been calibrated to int type.
     */
    public int getCurrentEndTime(){
        return (mEndTimePicker == null) ? INVALID_VALUE : 
            Integer.parseInt(mEndTimePicker.geCurrentPositionItem().toString().substring(0, 2));
    }
    
    /**Setting the listener notified when the time is changed.
     */
    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener onTimeChangedListener) {
          mOnTimeChangedListener = onTimeChangedListener;
    }
}
