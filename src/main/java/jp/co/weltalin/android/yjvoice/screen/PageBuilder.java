/*
 * Builds a horizontal strip of pages from drawable names. build checks that a context and at least
 * one page image name are set, then buildLayout wraps each image in its own RelativeLayout and
 * appends it to one horizontal LinearLayout. Every page except the first gets a previous button
 * pinned to the image's left edge, and every page except the last gets a next button pinned to its
 * right edge, each only when its drawable name is non-empty. All buttons pass their touch events
 * to the single OnTouchListener held by the builder, so the setters must run before build, while
 * the listener may be set at any time before touches arrive.
 */
package jp.co.weltalin.android.yjvoice.screen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

class PageBuilder {
	/**
	 * Callback for button touches; its return value is handed back to the view, so the receiver
	 * decides whether the event is consumed.
	 */
	public interface OnTouchListener {
		public boolean onTouch(View view, MotionEvent event);
	}

	/**
	 * Read when a touch happens, not during build, so replacing it later also redirects buttons
	 * already built; while null, buttons report touches as unconsumed.
	 */
	private OnTouchListener touchListener = null;
	public void setTouchListener(final OnTouchListener listener) {
		this.touchListener = listener;
	}

	private Context context = null;
	/**
	 * Each setter only stores its argument and returns 0; nothing is checked until build.
	 */
	public int setContext(final Context context) {
		this.context = context;
		return 0;
	}

	/**
	 * Ordered drawable names; index i becomes the i-th page from the left.
	 */
	private List<String> pageImages = null;
	public int setPageImages(final List<String> images) {
		this.pageImages = images;
		return 0;
	}

	private String prevButtonImage = null;
	public int setPrevButtonImage(final String image) {
		this.prevButtonImage = image;
		return 0;
	}

	private String nextButtonImage = null;
	public int setNextButtonImage(final String image) {
		this.nextButtonImage = image;
		return 0;
	}

	/**
	 * Returns null rather than throwing when the context is missing or the list is null or empty,
	 * so callers must check the result; otherwise each call creates a new view tree.
	 */
	public LinearLayout build() {
		if (this.context == null) {
			return null;
		}

		if (this.pageImages == null || this.pageImages.size() < 1) {
			return null;
		}

		return this.buildLayout();
	}

	private LinearLayout buildLayout() {
		final LinearLayout layout = this.createRow();
		for (int i = 0; i < this.pageImages.size(); i++) {
			final RelativeLayout pageLayout = this.createPageLayout();

			// 重複しないIDを生成
			// idBase ~ idBase + 9を占有
			final int idBase = (i + 1) * 10;
			final int pageId = idBase;
			final int prevButtonId = idBase + 1;
			final int nextButtonId = idBase + 2;

			// The image is added first, so the buttons drawn after it appear on top of it.
			pageLayout.addView(this.createPageImage(pageId, this.pageImages.get(i)));
			// With three pages, page 0 gets only a next button, page 1 gets both and page 2 only a
			// previous button; a single page gets neither.
			if (i > 0) {
				if (this.prevButtonImage != null && !this.prevButtonImage.isEmpty()) {
					pageLayout.addView(this.createPrevButton(prevButtonId, this.prevButtonImage, pageId));
				}
			}
			if (i < this.pageImages.size() - 1) {
				if (this.nextButtonImage != null && !this.nextButtonImage.isEmpty()) {
					pageLayout.addView(this.createNextButton(nextButtonId, this.nextButtonImage, pageId));
				}
			}
			layout.addView(pageLayout);
		}

		return layout;
	}

	/**
	 * Horizontal orientation places the pages side by side; the FrameLayout params expect a
	 * FrameLayout parent.
	 */
	private LinearLayout createRow() {
		final FrameLayout.LayoutParams layoutParams =
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final LinearLayout layout = new LinearLayout(this.context);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return layout;
	}

	/**
	 * LinearLayout params because each page is a child of the horizontal row.
	 */
	private RelativeLayout createPageLayout() {
		final LinearLayout.LayoutParams layoutParams =
			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final RelativeLayout layout = new RelativeLayout(this.context);
		layout.setLayoutParams(layoutParams);
		return layout;
	}

	private ImageView createPageImage(final int pageId, final String imageName) {
		final RelativeLayout.LayoutParams layoutParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final ImageView image = new ImageView(this.context);
		image.setLayoutParams(layoutParams);
		image.setId(pageId);
		// The drawable is looked up by name when the page is built.
		image.setImageResource(this.getResourceId(imageName, "drawable"));
		return image;
	}

	private ImageButton createPrevButton(final int id, final String imageName, final int align) {
		final RelativeLayout.LayoutParams layoutParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centered vertically, with its left edge aligned to the page image's left edge, so the
		// button overlays the image instead of sitting beside it.
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, align);

		final ImageButton button = new ImageButton(this.context);
		button.setLayoutParams(layoutParams);
		button.setId(id);
		button.setBackgroundResource(this.getResourceId(imageName, "drawable"));
		button.setClickable(true);
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				if (PageBuilder.this.touchListener != null) {
					return PageBuilder.this.touchListener.onTouch(view, event);
				} else {
					return false;
				}
			}
		});
		return button;
	}

	private ImageButton createNextButton(final int id, final String imageName, final int align) {
		final RelativeLayout.LayoutParams layoutParams =
			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Mirror of the previous button: aligned to the image's right edge.
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, align);

		final ImageButton button = new ImageButton(this.context);
		button.setLayoutParams(layoutParams);
		button.setId(id);
		button.setBackgroundResource(this.getResourceId(imageName, "drawable"));
		button.setClickable(true);
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				if (PageBuilder.this.touchListener != null) {
					return PageBuilder.this.touchListener.onTouch(view, event);
				} else {
					return false;
				}
			}
		});
		return button;
	}

	/**
	 * Looks up a resource of the given type by name in the app's own package; getIdentifier yields
	 * 0 when no such resource exists.
	 */
	private int getResourceId(final String id, final String type) {
		return this.context.getResources().getIdentifier(id, type, this.context.getPackageName());
	}
}
