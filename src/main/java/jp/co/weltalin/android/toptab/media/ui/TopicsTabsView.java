/*
 * RadioGroup of tab buttons. After inflation, each child gets its id, label and position tag from
 * TopicsUtil by index, plus one shared click handler. That handler reports the tab-change type
 * through YJASrdService and forwards only clicks on the already checked tab to the button
 * listener. Checked-change events go through an internal listener that drops them when no listener
 * is set or during silentCheck.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import jp.co.weltalin.android.yjtop.service.YJASrdService;

public class TopicsTabsView extends RadioGroup {

    OnCheckedChangeListener mOnCheckedChangeListener;
    View.OnClickListener mOnButtonClickListener;
    boolean mSilenceCheckedChange = false;

    public TopicsTabsView(Context context) {
        super(context);
        initialize(context);
    }

    public TopicsTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        // Uses the superclass setter, because this class's own override only stores the outside
        // listener in a field.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mOnCheckedChangeListener == null || mSilenceCheckedChange) {
                    return;
                }
                mOnCheckedChangeListener.onCheckedChanged(group, checkedId);
            }
        });
    }

    protected void onFinishInflate () {
        super.onFinishInflate();

        android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {
            public void onClick(View child) {
                if (mOnButtonClickListener == null) {
                    return;
                }
                // CLICK_CHECKED is set by the button's performClick, which invokes this handler,
                // so it means the tab was already selected before the click.
                if (((TopicsTabsButton)child).getState() == TopicsTabsButton.State.CLICK_CHECKED) {
                    YJASrdService.sendRdsigHomeTopicsTabChange(YJASrdService.TOPTAB_HOME_TOPICS_TABCHANGE_TYPE_CURRENT);
                    mOnButtonClickListener.onClick(child);
                } else {
                    YJASrdService.sendRdsigHomeTopicsTabChange(YJASrdService.TOPTAB_HOME_TOPICS_TABCHANGE_TYPE_TAB);
                }
            }
        };
        int count = getChildCount();
        TopicsTabsButton child;
        for (int i = 0; i < count; i++) {
            // Every child must be a TopicsTabsButton, and the child count must not exceed the nine
            // SECTIONS entries. Otherwise the cast or the array lookup throws.
            child = (TopicsTabsButton)getChildAt(i);
            child.setId(TopicsUtil.getSectionResourceId(i));
            child.setText(TopicsUtil.getSectionString(i));
            child.setTag(Integer.valueOf(i));
            child.setOnClickListener(onClick);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * Layout requests raised by this group, or passed up from its buttons, stop here and do not
     * reach ancestor views.
     */
    public void requestLayout() {
        // Do nothing
    }

    // checks without notifying the checked change listener
    public void silentCheck(int id)
    {
        // The flag is cleared right after check() returns, so only the change fired during that
        // call is silenced.
        mSilenceCheckedChange = true;
        check(id);
        mSilenceCheckedChange = false;
    }

    public void silentCheckByPosition(int position)
    {
        silentCheck(TopicsUtil.getSectionResourceId(position));
    }

    public void check(int id)
    {
        super.check(id);
    }
}
