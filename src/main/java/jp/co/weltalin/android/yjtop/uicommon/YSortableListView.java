/*
 * A ListView that lets the user drag a row to a new place, reporting start, move and drop to a
 * YSortableListViewListener and leaving the reordering to that listener. A touch down on a row
 * draws that row into a bitmap and shows it in a floating window that follows the finger's raw Y
 * until release or cancel. The same touches also go to a GestureDetector whose onScroll starts and
 * stops auto-scrolling when the finger moves toward the top or bottom fifth of the list. A
 * Runnable then moves the selection one row per tick, speeding up over time, and reports start and
 * finish to a YSortableListViewAutoScrollListener.
 */
package jp.co.weltalin.android.yjtop.uicommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class YSortableListView extends ListView implements GestureDetector.OnGestureListener {

    YSortableListViewAutoScrollListener mScrollListener = null;
    private YSortableListViewListener mListener = null;

    private ImageView mDragView = null;
    private WindowManager.LayoutParams mWindowParams = null;
    /**
     * Adapter position of the row being dragged, or -1 when no drag is active; every touch handler
     * checks it before acting.
     */
    private int mFrom = -1;
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    /**
     * List height from the last size change; onScroll uses it to size the edge bands.
     */
    private int mHeight = 0;
    /**
     * Holds the dragged row's full height, which puts the floating image one row height above the
     * finger.
     */
    private int mHCenter = 0;
    private int mStatusBarHeight = 0;
    private boolean mSortEnabled = true;
    private boolean mAutoScrollEnabled = true;
    private GestureDetector mGestureDetector = new GestureDetector(this);
    private int[] mScreenLocation = new int[2];
    /**
     * One auto-scroll tick. count is the number of ticks in the current run and p the position
     * last selected.
     */
    private Runnable mRunnable = new Runnable() {
        int count, p;
        @Override
        public void run() {
            // A run while a tick is pending (the finger came back into the band) takes its place.
            removeCallbacks(this);
            // On the first tick the run is dropped without any start notice when the list already
            // sits at the end it would scroll toward.
            if (count == 0) {
                p = getFirstVisiblePosition();
                if (mIsAutoScrollingUp && p == 0) {
                    mIsAutoScrollingUp = false;
                    return;
                } else if (mIsAutoScrollingDown && getLastVisiblePosition() == getCount() - 1) {
                    mIsAutoScrollingDown = false;
                    return;
                }
                notifyStartAutoScroll();
            }
            count++;
            // Flags cleared by onScroll or by a finished touch are only seen here, so scrolling
            // stops on the next tick, which then reports finish.
            if (mIsAutoScrollingDown) {
                if (p == getCount() - 1) {
                    notifyFinishAutoScroll();
                    return;
                }
                ++p;
                setSelection(p);
            } else if (mIsAutoScrollingUp) {
                if (p == 0) {
                    notifyFinishAutoScroll();
                    return;
                }
                --p;
                setSelection(p);
            } else {
                notifyFinishAutoScroll();
                return;
            }
            // count was raised before this check, so ticks 1 to 9 wait 200 ms, ticks 10 to 29 wait
            // 100 ms and later ticks 50 ms.
            if (count < 10) {
                postDelayed(this, 200);
            } else if (count < 30) {
                postDelayed(this, 100);
            } else {
                postDelayed(this, 50);
            }
        }
        private void notifyStartAutoScroll() {
            if(mScrollListener != null){
                mScrollListener.onStartAutoScroll();
            }
        }
        // Clears both flags and the counter, so the next onScroll trigger starts a new run from
        // the first tick.
        private void notifyFinishAutoScroll() {
            mIsAutoScrollingDown = false;
            mIsAutoScrollingUp = false;
            count = 0;
            if(mScrollListener != null){
                mScrollListener.onFinishAutoScroll();
            }
        }

    };

    boolean mIsAutoScrollingUp;
    boolean mIsAutoScrollingDown;

    public YSortableListView(Context context) {
        super(context);
    }

    public YSortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YSortableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSortableListener(YSortableListViewListener l) {
        mListener = l;
    }

    public void setOnAutoScrollListener(YSortableListViewAutoScrollListener l){
        mScrollListener = l;
    }

    public void setStatusBarHeight(int height) {
        mStatusBarHeight = height;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
        if (!mSortEnabled) {
            endDrag();
        }
    }

    public void setAutoScrollEnabled(boolean enabled){
        mAutoScrollEnabled = enabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final Rect rect = new Rect();
        // Only the height recorded here is read elsewhere, by onScroll.
        getGlobalVisibleRect(rect);
        mOffsetX = rect.left;
        mOffsetY = rect.top;
        mHeight = getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // With sorting off no drag or auto-scroll handling runs and every event goes to the normal
        // ListView handling.
        if (mSortEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handled = onTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                    handled = onTouchUp(event);
                    // Lifting or cancelling clears the auto-scroll flags so a pending tick ends
                    // the run instead of scrolling on.
                    mIsAutoScrollingUp = false;
                    mIsAutoScrollingDown = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    handled = onTouchMove(event);
                    break;
                default:
                    handled = onTouchOther(event);
                    mIsAutoScrollingUp = false;
                    mIsAutoScrollingDown = false;
                    break;
            }
            if (mAutoScrollEnabled) {
                mGestureDetector.onTouchEvent(event);
            }
        }
        // Touches the drag code does not claim, such as a down outside any row, keep normal list
        // scrolling and clicks.
        if (!handled) {
            return super.onTouchEvent(event);
        }
        return handled;
    }

    public boolean onTouchDown(MotionEvent event) {
        boolean handled = false;
        // pointToPosition gives an adapter position, or INVALID_POSITION (-1) when the point is
        // over no row, so no drag starts then.
        int dragfrom = pointToIndex(event);
        if (dragfrom >= 0) {
            startDrag(event, dragfrom);
            mFrom = dragfrom;
            if (mListener != null) {
                mListener.onStartDrag(mFrom);
            }
            handled = true;
        }
        return handled;
    }

    public boolean onTouchUp(MotionEvent event) {

        boolean handled = false;
        if (mFrom >= 0) {
            if (mListener != null) {
                // dragto can be -1 when released outside any row; getChildByIndex then yields
                // null, since getChildAt returns null for an out-of-range index.
                int dragto = pointToIndex(event);
                mListener.onDropped(mFrom, pointToIndex(event), getChildByIndex(dragto), event);

            }
            mFrom = -1;
            endDrag();
            handled = true;
        }


        return handled;
    }

    public boolean onTouchMove(MotionEvent event) {

        boolean handled = false;
        if (mFrom >= 0) {
            if (mListener != null) {
                int dragto = pointToIndex(event);
                mListener.onDragged(mFrom, dragto, getChildByIndex(dragto), event);
            }
            dragging(event);
            handled = true;
        }
        return handled;
    }

    public boolean onTouchOther(MotionEvent event) {

        boolean handled = false;
        // Only cancel or outside actions end a drag here; the drop is reported with the start
        // position as the target, so the row stays in place.
        if ((event == null || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) && mFrom >= 0) {
            if (mListener != null) {
                int dragto = pointToIndex(event);
                mListener.onDropped(mFrom, mFrom, getChildByIndex(dragto), event);
            }
            mFrom = -1;
            endDrag();
            handled = true;
        }
        return handled;
    }

    private void startDrag(MotionEvent event, int position) {
        // The layout params are built once and reused for every later drag.
        if (mWindowParams == null) {
            mWindowParams = new WindowManager.LayoutParams();
            mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
            mWindowParams.height = LayoutParams.WRAP_CONTENT;
            mWindowParams.width = LayoutParams.WRAP_CONTENT;
            // Not focusable and not touchable, so the floating image never takes the touches the
            // list needs to follow the drag.
            mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            mWindowParams.format = PixelFormat.TRANSLUCENT;
            mWindowParams.windowAnimations = 0;
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // clear the old drag image if there is one.
        if (mDragView != null) {
            // Removes any floating image still shown from an earlier drag before adding a new one.
            windowManager.removeView(mDragView);
            mDragView = null;
        }

        View item = getChildByIndex(position);

        //描画準備
        Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        //描画先をbitmapに設定
        canvas.setBitmap(bitmap);
        //viewを描画
        item.draw(canvas);

        mDragView = new ImageView(getContext());
        mDragView.setVisibility(View.VISIBLE);
        // The half-transparent white background shows through the transparent parts of the row
        // bitmap.
        mDragView.setBackgroundColor(Color.argb(128, 255, 255, 255));
        mDragView.setImageBitmap(bitmap);

        mHCenter = item.getHeight();
        getLocationOnScreen(mScreenLocation);
        mWindowParams.x = mScreenLocation[0];
        // Raw Y is in screen coordinates, while the window is placed below the status bar. For
        // example, rawY 600, status bar 50 and row height 100 put the image top at y 450.
        mWindowParams.y = (int) event.getRawY() - mStatusBarHeight - mHCenter;
        windowManager.addView(mDragView, mWindowParams);
    }

    /**
     * Keeps X fixed at the list's left edge, so the image slides only vertically.
     */
    private void dragging(MotionEvent event) {
        if (mDragView != null && mWindowParams != null) {
            mWindowParams.x = mScreenLocation[0];
            mWindowParams.y = (int) event.getRawY() - mStatusBarHeight - mHCenter;
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.updateViewLayout(mDragView, mWindowParams);
        }
    }

    private void endDrag() {
        if (mDragView != null) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mDragView);
            mDragView = null;
        }
    }

    /**
     * Maps an adapter position to a child index by subtracting the first visible position, since
     * only visible rows have child views.
     */
    private View getChildByIndex(int position) {
        int first = getFirstVisiblePosition();
        return getChildAt(position - first);
    }

    private int pointToIndex(MotionEvent event) {
        return pointToPosition((int) event.getX(), (int) event.getY());
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceY is the previous Y minus the current Y, so it is negative while the finger
        // moves down.
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        final int slop = vc.getScaledTouchSlop();
        // The edge band is one fifth of the height. For height 1000 and slop 16, a downward scroll
        // starts when y is above 800 and distanceY is below -8, and ends when the finger moves up
        // by more than 5 or y falls below 800.
        final int MARGIN = mHeight / 5;
        final int y = (int) e2.getY();

        if (!mIsAutoScrollingDown && y > mHeight - MARGIN && distanceY < -slop / 2) {
            mIsAutoScrollingDown = true;
            // run() is called directly here, so the first tick happens at once and later ticks are
            // posted.
            mRunnable.run();
        }
        if (!mIsAutoScrollingUp && y < MARGIN && distanceY > slop / 2) {
            mIsAutoScrollingUp = true;
            mRunnable.run();
        }
        // A turn of direction or leaving the band only clears the flag; the Runnable sees this on
        // its next tick.
        if (mIsAutoScrollingDown) {
            if (distanceY > slop / 3) {
                mIsAutoScrollingDown = false;
            } else if (y < mHeight - MARGIN) {
                mIsAutoScrollingDown = false;
            }
        }
        if (mIsAutoScrollingUp) {
            if (distanceY < -slop / 3) {
                mIsAutoScrollingUp = false;
            } else if (y > MARGIN) {
                mIsAutoScrollingUp = false;
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Can still report true briefly after the finger leaves the band, until the next tick clears
     * the run.
     */
    public boolean isAutoScrolling(){
        return  (mIsAutoScrollingUp || mIsAutoScrollingDown);
    }
}
