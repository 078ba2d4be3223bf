/*
 * A seek bar that registers itself as its own platform listener and passes each change event on to
 * two separately held listeners. The public setter is overridden to store a listener instead of
 * replacing this registration, and a second setter fills the other slot. Either slot may be null,
 * and a null slot is skipped.
 */
package jp.co.weltalin.android.ymlv.player.gyao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * GyaoSeekBar<br>
 * <pre>
 *     SeekBar の変更イベントを setOnSeekBarChangeListenerImpl で設定したリスナー、
 *     setOnSeekBarChangeListener で設定したリスナーの順に通知する。
 * </pre>
 *
 */
public class GyaoSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnSeekBarChangeListener userListener;
    private OnSeekBarChangeListener internalListener;

    public GyaoSeekBar(Context context) {
        super(context);
        // Calls the base setter directly because the overridden one only stores this as
        // userListener and would never register with the platform.
        super.setOnSeekBarChangeListener(this);
    }

    public GyaoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(this);
    }

    public GyaoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(this);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
       // Replaces any earlier user listener. Passing null stops user notifications while internal
       // ones continue.
       this.userListener = listener;
    }

    public void setOnSeekBarChangeListenerImpl(OnSeekBarChangeListener listener) {
        this.internalListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(internalListener != null)
            internalListener.onProgressChanged(seekBar, progress, fromUser);
        if(userListener != null)
            userListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(internalListener != null)
            internalListener.onStartTrackingTouch(seekBar);
        if(userListener != null)
            userListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(internalListener != null)
            internalListener.onStopTrackingTouch(seekBar);
        if(userListener != null)
            userListener.onStopTrackingTouch(seekBar);
    }
}
