/*
 * Draws a row of page indicator dots into an offscreen bitmap and shows it as the view's
 * background, one dot per page, with the current page in the selected image. setPageCount resets
 * to page 0 and hides the view when there is only one page. setCurrentPage and taps move the
 * selection: each queues a redraw through drawIndicator and then records the page in updatePage,
 * which notifies the listener. Drawing and listener calls are posted to a main-thread handler, so
 * they run after the calling code returns. onMeasure forces the height to the indicator bitmap's
 * height, and the view redraws whenever its window gains focus.
 */
package jp.co.weltalin.android.yjvoice.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class PageControl extends ImageView {
	public interface OnPageChangeListener {
		public void onPageChanged(final int pageNumber);
	}

	private OnPageChangeListener pageChangeListener = null;
	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * Main-looper handler, so posted drawing and callbacks run on the UI thread whichever thread
	 * calls the setters.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PageControl(final Context context) {
		super(context);
		this.init(context);
	}

	public PageControl(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public PageControl(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	private Context context = null;

	/**
	 * cachedWidth is the width the buffer was made for, and 0 forces a new buffer on the next
	 * draw; pageHeight is the selected bitmap's height and is used both for the buffer and for the
	 * measured height.
	 */
	private int cachedWidth = 0;
	private int pageHeight = 0;
	private Bitmap selectedBitmap = null;
	private Bitmap unselectedBitmap = null;
	private Bitmap buffer = null;
	private Canvas canvas = null;

	private int pageCount = 1;
	private int currentPage = 0;

	private int init(final Context context) {
		this.context = context.getApplicationContext();
		// Starting with one page keeps the indicator hidden until a larger count is set.
		this.setPageCount(1);
		return 0;
	}

	/**
	 * Counts below 1 return -1 and change nothing. Otherwise the selection resets to 0 without
	 * notifying the listener, and drawing waits until the view has a width.
	 */
	public int setPageCount(final int pageCount) {
		if (pageCount < 1) {
			return -1;
		}
		this.pageCount = pageCount;
		this.currentPage = 0;

		if (this.pageCount > 1) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.INVISIBLE);
		}

		this.loadBitmaps();
		if (this.getWidth() > 0) {
			this.drawIndicator(this.currentPage);
		}
		return 0;
	}

	/**
	 * An out-of-range page returns -1, and the same page returns 0 without a redraw or a
	 * notification; before layout the page is still recorded and reported, only drawing is
	 * skipped.
	 */
	public int setCurrentPage(final int pageNumber) {
		if (pageNumber < 0 || this.pageCount <= pageNumber) {
			return -1;
		}
		if (this.currentPage != pageNumber) {
			if (this.getWidth() > 0) {
				this.drawIndicator(pageNumber);
			}
			this.updatePage(pageNumber);
		}
		return 0;
	}

	private void loadBitmaps() {
		this.selectedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.guide_page_s);
		this.unselectedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.guide_page_h);
		// Resetting the cached width makes the next draw allocate a buffer that matches the
		// reloaded bitmaps.
		this.cachedWidth = 0;
		this.pageHeight = this.selectedBitmap.getHeight();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private int setBackgroundBitmap(final Bitmap b) {
		// setBackground exists from API level 16; older levels use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			this.setBackgroundDrawable(new BitmapDrawable(b));
		} else {
			this.setBackground(new BitmapDrawable(this.context.getResources(), b));
		}
		return 0;
	}

	private void drawIndicator(final int selected) {
		// accessing width required UI thread, exec on UI thread.
		this.handler.post(new Runnable() {
			@Override
			public synchronized void run() {
				// The width is read again when the runnable runs, because layout may have changed
				// since it was posted.
				final int width = PageControl.this.getWidth();
				if (width > 0) {
					// setup buffer
					if (PageControl.this.cachedWidth != width) {
						PageControl.this.buffer =
							Bitmap.createBitmap(width, PageControl.this.pageHeight, Bitmap.Config.ARGB_8888);
						PageControl.this.canvas = new Canvas(PageControl.this.buffer);
						PageControl.this.cachedWidth = width;
					}

					// clear buffer
					PageControl.this.canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

					// draw indicators
					final int start = PageControl.this.cachedWidth / 2
							- PageControl.this.selectedBitmap.getWidth() * PageControl.this.pageCount / 2;
					int pos = start;
					for (int i = 0; i < PageControl.this.pageCount; i++) {
						if (i == selected) {
							PageControl.this.canvas.drawBitmap(PageControl.this.selectedBitmap, pos, 0.0f, null);
						} else {
							PageControl.this.canvas.drawBitmap(PageControl.this.unselectedBitmap, pos, 0.0f, null);
						}
						pos += PageControl.this.selectedBitmap.getWidth();
					}

					// draw
					PageControl.this.setBackgroundBitmap(PageControl.this.buffer);
				}
			}
		});
	}

	/**
	 * Checks again because onTouchEvent calls this directly; the posted listener receives the page
	 * passed here even if the selection changes before it runs.
	 */
	private void updatePage(final int pageNumber) {
		if (this.currentPage != pageNumber) {
			this.currentPage = pageNumber;
			if (this.pageChangeListener != null) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						PageControl.this.pageChangeListener.onPageChanged(pageNumber);
					}
				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Only ACTION_UP acts. Returning true for every event keeps the rest of the gesture,
		// including the up event, coming to this view.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {
				final float x = event.getX();
				final float y = event.getY();
				final float width = this.getWidth();

				// The finger must lift inside the view's height. Two pages: any tap switches
				// between them. Three or more: the left half steps back and the right half steps
				// forward, stopping at either end.
				if (0.0f <= y && y < this.getHeight() && this.pageCount >= 2) {
					if (this.pageCount < 3) {
						final int target = (this.currentPage == 0) ? 1 : 0;
						this.drawIndicator(target);
						this.updatePage(target);
					} else {
						if (x < width / 2.0f) {
							final int prev = this.currentPage - 1;
							if (0 <= prev) {
								this.drawIndicator(prev);
								this.updatePage(prev);
							}
						} else {
							final int next = this.currentPage + 1;
							if (next < this.pageCount) {
								this.drawIndicator(next);
								this.updatePage(next);
							}
						}
					}
				}
			}
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_MOVE:
			default:
		}

		return true;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int w = MeasureSpec.getSize(widthMeasureSpec);
		// Width comes from the parent's spec size; height is always the indicator height, whatever
		// the spec says.
		this.setMeasuredDimension(w, this.pageHeight);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		// Redrawing on focus covers setters that ran before the view had a width.
		if (hasWindowFocus) {
			this.drawIndicator(this.currentPage);
		}
	}
}
