/*
 * Fortune module with two states, a placeholder and a result panel, switched by showEmpty and
 * showResult. bind fills the result panel from a numeric level. That level picks both the title
 * text from a string array and the icon's drawable level, and bind also sets a description.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view.module;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class FortuneView extends BaseView {
    private View emptyView;
    private View resultView;
    private TextView title;
    private ImageView levelIcon;
    private TextView description;

    public FortuneView(Context context) {
        super(context);
    }

    public FortuneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FortuneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        emptyView = findViewById(R.id.lifetool_fortune_placeholder);
        resultView = findViewById(R.id.lifetool_fortune_result);
        title = (TextView) findViewById(R.id.lifetool_fortune_title);
        // The icon and description are searched for only within the result panel, so both must be
        // its descendants.
        levelIcon = (ImageView) resultView.findViewById(R.id.lifetool_fortune_level);
        description = (TextView) resultView.findViewById(R.id.lifetool_fortune_description);
    }

    public void showResult() {
        emptyView.setVisibility(GONE);
        resultView.setVisibility(VISIBLE);
        // This sets a fixed title; a later bind replaces it with the level text.
        title.setText(R.string.lifetool_fortune_fixed_title);
    }

    public void showEmpty() {
        emptyView.setVisibility(VISIBLE);
        resultView.setVisibility(GONE);
    }

    public void bind(int level, String desc) {
        String text = getLevelText(level);
        title.setText(text);
        // The cast requires the icon's drawable to be a LevelListDrawable; setLevel shows the item
        // whose range holds level.
        LevelListDrawable icon = (LevelListDrawable) levelIcon.getDrawable();
        icon.setLevel(level);
        description.setText(desc);
    }

    private String getLevelText(int level) {
        String[] texts = getResources().getStringArray(R.array.lifetool_fortune_dummy);
        // Out-of-range levels fall back to the first entry: with a five-entry array, level 7 or -1
        // yields texts[0].
        if (level >= 0 && level < texts.length) {
            return texts[level];
        } else {
            return texts[0];
        }
    }
}
