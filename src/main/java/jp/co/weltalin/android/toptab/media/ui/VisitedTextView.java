/*
 * TextView that adds a custom visited drawable state, so state-based drawables and color lists can
 * style it once setVisited(true) is called.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VisitedTextView extends TextView {

	private static final int[] STATE_VISITED = { R.attr.state_visited };
	private boolean mIsVisited;

	public VisitedTextView(Context context) {
		super(context);
	}

	public VisitedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VisitedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that merging STATE_VISITED fits in the array.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mIsVisited) {
			mergeDrawableStates(drawableState, STATE_VISITED);
		}
		return drawableState;
	}

	/**
	 * Does nothing when the value is unchanged; otherwise redraws and recomputes the drawable
	 * state.
	 */
	void setVisited(boolean visited) {
		if (mIsVisited != visited) {
			mIsVisited = visited;
			invalidate();
			refreshDrawableState();
		}
	}
}
