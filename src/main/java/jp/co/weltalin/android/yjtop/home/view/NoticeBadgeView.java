/*
 * An image badge whose visibility follows an "on"/"off" state kept in BadgeStore. The view's id
 * selects which stored state applies: the retention notice id and the mail badge id each map to
 * their own entry, and any other id reads as "off". Construction creates the store and, outside
 * edit mode, shows the badge when its state is "on". dismiss writes "off" back and hides the
 * badge, while show only makes it visible without touching the store.
 */
package jp.co.weltalin.android.yjtop.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.home.BadgeStore;

public class NoticeBadgeView extends ImageView {

    private BadgeStore store;

    public NoticeBadgeView(Context context) {
        super(context);
        init(context);
    }

    public NoticeBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoticeBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public boolean hasId() {
        // update only re-reads the stored state for views that have an id assigned.
        return getId() != View.NO_ID;
    }

    public void update() {
        if (hasId()) {
            updateVisibility();
        }
    }

//-----------------------------
// Impl
//-----------------------------

    private void init(Context context) {
        // All constructors go through here, and the store is created only once per view.
        if (store == null) {
            store = new BadgeStore(context);
        }
        // The stored state is not read when a layout editor renders the view.
        if (!isInEditMode()) {
            updateVisibility();
        }
    }

    private void updateVisibility() {
        String state = getBadgeState();
        // Only the "on" case changes visibility; any other value leaves the current visibility as
        // it is.
        if (state.equals("on")) {
            setVisibility(View.VISIBLE);
        }
    }

    public String getBadgeState() {
        int id = getId();
        String state = "off";
        if (id == R.id.navigation_retention_notice) {
            state = store.getRetentionNoticeState();
        } else if (id == R.id.mailBadgeView) {
            state = store.getMailBadgeState();
        }
        return state;
    }

    public void dismiss() {
        int id = getId();
        if (id == R.id.navigation_retention_notice) {
            store.setRetentionNoticeState("off");
        } else if (id == R.id.mailBadgeView) {
            store.setMailBadgeState("off");
        }
        // GONE also removes the badge's space from the layout.
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

}
