/*
 * Shows storage usage as a 0 to 100 progress bar with a text message, inflating its own layout in
 * every constructor so it works whether built in code or from XML. Callers move it between three
 * states: a calculating message at zero, a used-of-total reading with the remaining space, and an
 * indeterminate bar.
 */
package jp.co.weltalin.android.yjtop.smarttool.ybackup.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.smarttool.ybackup.util.ByteSizeFormatter;

public class YBackupStorageProgressView extends FrameLayout {

    private TextView messageView;

    private ProgressBar progressBar;

    public YBackupStorageProgressView(final Context context) {
        super(context);
        initViews();
    }

    public YBackupStorageProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public YBackupStorageProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor calls this, so both fields are set before any public method can run. A max
     * of 100 makes the progress value a percentage.
     */
    private void initViews() {
        inflate(getContext(), R.layout.ybackup_storage_progress_view, this);
        messageView = (TextView) findViewById(R.id.ybackup_storage_progress_view_message);
        progressBar = (ProgressBar) findViewById(R.id.ybackup_storage_progress_view_progressbar);
        progressBar.setMax(100);
    }

    /**
     * Indeterminate mode is switched off first so that the zero value is actually drawn.
     */
    public void resetProgress() {
        progressBar.setIndeterminate(false);
        messageView.setText(R.string.ybackup_calculate_storage_size);
        progressBar.setProgress(0);
    }

    /**
     * Remaining space is clamped at zero, and the bar shows used as a truncated percentage of
     * total. Example: total 1000 and used 250 give remaining 750 and progress 25. Used 1200 gives
     * remaining 0 and progress 120, which ProgressBar clamps to its max of 100.
     */
    public void updateProgress(final long total, final long used) {
        progressBar.setIndeterminate(false);
        final String remainStr = ByteSizeFormatter.format(Math.max(0, total - used));
        final String totalStr = ByteSizeFormatter.format(total);
        messageView.setText(getContext().getString(R.string.ybackup_calculate_storage_size_text, remainStr, totalStr));
        progressBar.setProgress((int) (((float) used / (float) total) * 100));
    }

    /**
     * 進捗未確定のプログレスを表示する
     */
    public void showIndeterminate() {
        progressBar.setIndeterminate(true);
    }
}
