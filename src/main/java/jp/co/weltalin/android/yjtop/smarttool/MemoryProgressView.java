/*
 * Shows free and used memory as a progress bar with two percentage labels. setStatus picks a
 * normal or red bar drawable from the status level, then pushes the free percentage, scaled by
 * 100, into the bar either directly or through a one-second animation. A listener attached at
 * inflation turns each progress value it receives back into a whole percentage and rewrites both
 * labels, so within this class the labels change only through that listener.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class MemoryProgressView extends RelativeLayout
{
    private HorizontalProgressBar progressBar;
    private TextView usedLabel;
    private TextView freeLabel;
    /**
     * The running progress animation, kept so that a new animated update can cancel it.
     */
    private ObjectAnimator animator;

    public MemoryProgressView(Context context)
    {
        super(context);
    }

    public MemoryProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MemoryProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // These lookups need a layout containing these ids; setStatus and the label setters use
        // the fields without checks, so they fail if called before inflation finishes.
        progressBar = (HorizontalProgressBar) findViewById(R.id.memory_progress);
        progressBar.setOnProgressChangeListener(createProgressListener());
        usedLabel = (TextView) findViewById(R.id.memory_used);
        freeLabel = (TextView) findViewById(R.id.memory_free);
    }

    public void setStatus(MemoryStatus status, boolean animate)
    {
        // Levels up to 2 get the normal drawable and any higher level gets the red one.
        int resId = (status.getLevel() <= 2) ? R.drawable.ic_memory_progress : R.drawable.ic_memory_progress_red;
        Drawable d = ContextCompat.getDrawable(getContext(), resId);
        progressBar.setForegroundProgress(d);

        int progress = toProgressValue(status.getFreePercent());
        if (animate) {
            animateProgress(progress);
        } else {
            progressBar.setProgress(progress);
        }
    }

    private void animateProgress(int progress)
    {
        // Cancelling first keeps two animations from writing progress at once; each new animation
        // restarts from 0 rather than from the current value.
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    final void setFreeText(int free)
    {
        final CharSequence freeText;
        // Values below 100 are padded to three digits with zeros drawn in white through HTML, so 5
        // shows as 空き: then a white 00 then 5%; the %% in the format yields a literal percent
        // sign.
        if (free < 10) {
            String fmt = "空き:<font color='#ffffff'>00</font>%d%%";
            freeText = Html.fromHtml(String.format(fmt, free));
        } else if (free < 100) {
            String fmt = "空き:<font color='#ffffff'>0</font>%d%%";
            freeText = Html.fromHtml(String.format(fmt, free));
        } else {
            String fmt = "空き:%d%%";
            freeText = String.format(fmt, free);
        }
        freeLabel.setText(freeText);
    }

    final void setUsedText(int used)
    {
        final CharSequence usedText;
        if (used < 10) {
            String fmt = "使用中:<font color='#ffffff'>00</font>%d%%";
            usedText = Html.fromHtml(String.format(fmt, used));
        } else if (used < 100) {
            String fmt = "使用中:<font color='#ffffff'>0</font>%d%%";
            usedText = Html.fromHtml(String.format(fmt, used));
        } else {
            String fmt = "使用中:%d%%";
            usedText = String.format(fmt, used);
        }
        usedLabel.setText(usedText);
    }

    private ProgressChangeListener createProgressListener()
    {
        return new ProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress)
            {
                int free = toPercent(progress);
                setFreeText(free);
                // Used is taken as the remainder, and because toPercent clamps to 0..100 both
                // labels stay in that range.
                setUsedText(100 - free);
            }
        };
    }

    private static int toProgressValue(int percent)
    {
        final int clamped;
        if (percent < 0) {
            clamped = 0;
        } else if (percent > 100) {
            clamped = 100;
        } else {
            clamped = percent;
        }
        // Clamps to 0..100 and then scales, so 37 becomes 3700 and 150 becomes 10000.
        return clamped * 100;
    }

    static int toPercent(int progress)
    {
        // Integer division drops the remainder, so 3799 maps back to 37; the result is clamped to
        // 0..100.
        final int i = (progress / 100);
        return (i < 0) ? 0 : ((i > 100) ? 100 : i);
    }
}
