/*
 * A bar that shows a page title with an add button and, on click, hands the stored URL and title
 * to a listener. setBookmark stores both values and shows the title; a click does nothing until a
 * listener and both values are set. animateIn waits for the next layout pass so the bar's height
 * is known, then slides it up from just below its resting place. The view consumes every touch it
 * receives so touches do not reach views underneath.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class BookmarkFavAddView extends RelativeLayout {

    public interface OnFavAddClickListener {
        void onFavAdd(String url, String title);
    }

    private final TextView titleView;
    private final Button addButton;

    private String pendingUrl;
    private String pendingTitle;

    private OnFavAddClickListener listener;

    public BookmarkFavAddView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarkFavAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.cell_bookmark_fav_add, this);

        titleView = view.findViewById(R.id.bookmark_fav_add_title);
        addButton = view.findViewById(R.id.bookmark_fav_add_button);
        addButton.setOnClickListener(this::onButtonClick);
    }

    private void onButtonClick(View view) {
        // A null URL or title counts as not set yet, so the listener is not called.
        if (listener != null && pendingUrl != null && pendingTitle != null) {
            listener.onFavAdd(pendingUrl, pendingTitle);
        }
    }

    /**
     * The listener runs on the next global layout, when getHeight is valid; e.g. a height of 120
     * starts the bar 120 px lower and eases it to 0 over 300 ms.
     */
    public void animateIn() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = getHeight();
                setTranslationY(h);
                animate()
                        .translationY(0)
                        .setDuration(300L)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                // Removed after the first layout so the slide runs once per animateIn call, not on
                // every later layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void setBookmark(String url, String title) {
        pendingUrl = url;
        pendingTitle = title;

        titleView.setText(title);
    }

    public View getButtonView() {
        return addButton;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 下のビューへタッチを通さない
        return true;
    }

    public void setOnFavAddClickListener(OnFavAddClickListener listener) {
        this.listener = listener;
    }
}
