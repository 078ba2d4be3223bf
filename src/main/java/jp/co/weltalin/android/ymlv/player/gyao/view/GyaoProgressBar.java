/*
 * A progress bar that forwards each max and progress value it receives to an optional second bar
 * so the two stay in step. The second bar is attached later through a setter, and only setMax(int)
 * and setProgress(int) are mirrored.
 */
package jp.co.weltalin.android.ymlv.player.gyao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class GyaoProgressBar extends ProgressBar {

    /**
     * Stays null until the setter runs, and until then updates affect this bar alone.
     */
    private ProgressBar duplicateProgressBar;

    public GyaoProgressBar(Context context) {
        super(context);
    }

    public GyaoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GyaoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDuplicateProgressBar(ProgressBar duplicateProgressBar) {
        this.duplicateProgressBar = duplicateProgressBar;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);

        if(duplicateProgressBar != null)
            duplicateProgressBar.setMax(max);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);

        if(duplicateProgressBar != null) {
            duplicateProgressBar.setProgress(progress);
        }
    }
}
