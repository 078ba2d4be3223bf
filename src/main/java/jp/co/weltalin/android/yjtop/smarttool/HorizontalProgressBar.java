/*
 * A horizontal progress bar on a 0..10000 scale whose fill drawable can be swapped at runtime. It
 * reports each setProgress call to an optional listener.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/** A horizontal bar of 0..10000 whose filled part is the given drawable. */
public class HorizontalProgressBar extends ProgressBar {

    private ProgressChangeListener listener;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        // Max 10000 matches the Drawable level range, so progress 2500 clips the fill to a quarter
        // of its width.
        setMax(10000);
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setForegroundProgress(Drawable drawable) {
        // Keeps layer 0 of the current layered drawable as the track; any other kind of drawable
        // is dropped, and only the fill is shown.
        Drawable background = getProgressDrawable() instanceof LayerDrawable
                ? ((LayerDrawable) getProgressDrawable()).getDrawable(0) : null;
        // A ClipDrawable anchored at the start edge shows only the share of its width that its
        // level gives.
        Drawable fill = new ClipDrawable(drawable, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = background == null ? new LayerDrawable(new Drawable[]{fill})
                : new LayerDrawable(new Drawable[]{background, fill});
        // ProgressBar sets the level on the layer with id progress, so the fill, which is always
        // the last layer, carries that id.
        layers.setId(layers.getNumberOfLayers() - 1, android.R.id.progress);
        setProgressDrawable(layers);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (listener != null) {
            // Reports the value after the superclass clamps it to 0..10000, so 12000 is reported
            // as 10000, and reports on every call even when the value did not change.
            listener.onProgressChanged(getProgress());
        }
    }
}
