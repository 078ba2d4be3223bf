/*
 * Builds its row in code rather than from a layout: a full-width, content-height FrameLayout with
 * a default ProgressBar centred in it.
 */
package jp.co.weltalin.android.yjtop.stream2.all;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.weltalin.android.yjtop.domain.model.FontSizeType;

/** The topics headlines' row while they load: a progress ring across the list. */
public class TopicsLoadingViewHolder extends RecyclerView.ViewHolder {

    /**
     * Private, so instances come only from create.
     */
    private TopicsLoadingViewHolder(FrameLayout view) {
        super(view);
    }

    public static TopicsLoadingViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        // RecyclerView.LayoutParams are used because the frame is the list's direct child; the
        // full width lets the centring place the ring in the middle of the list.
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Wrap-content size with Gravity.CENTER centres the ring both ways inside the frame.
        frame.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new TopicsLoadingViewHolder(frame);
    }

    /** The ring keeps its size whatever the font size. */
    public void applyFontSize(FontSizeType fontSizeType, Boolean fontBold) {
    }
}
