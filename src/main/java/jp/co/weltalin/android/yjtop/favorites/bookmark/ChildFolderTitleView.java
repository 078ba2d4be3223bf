/*
 * A frame layout that shows a folder title in a child TextView, which it finds once its layout has
 * been inflated.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class ChildFolderTitleView extends FrameLayout {

    private TextView titleView;

    public ChildFolderTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChildFolderTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildFolderTitleView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain R.id.folder_title. Until this runs, titleView is null, and
        // setTitle throws NullPointerException.
        titleView = (TextView) findViewById(R.id.folder_title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
