/*
 * Heading row for a buzz section that shows an item's update time as hour and minute plus a
 * localized suffix, with a divider the caller can hide. Child views are looked up only after
 * inflation, so setData and setDividerHidden need the view to be built from its layout.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.co.weltalin.android.stream.common.model.BuzzItem;
import jp.co.weltalin.android.yjtop.R;

public class BuzzHeadingView extends FrameLayout {

    private View divider;
    private TextView timeView;

    public BuzzHeadingView(final Context context) {
        super(context);
    }

    public BuzzHeadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BuzzHeadingView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.buzz_heading_time);
        divider = findViewById(R.id.stream2_section_divider);
    }

    /**
     * A null item clears the time text rather than leaving text from an earlier binding.
     */
    public void setData(final BuzzItem item) {
        if (item == null) {
            timeView.setText("");
            return;
        }
        final String time = formatTime(item.updateTime);
        timeView.setText(time);
    }

    public void setDividerHidden(final boolean hidden) {
        divider.setVisibility(hidden ? GONE : VISIBLE);
    }

    /**
     * Parses a twelve-digit year-to-minute string and keeps only the hours and minutes. For
     * example, input ending in 1530 becomes "15:30" followed by the suffix resource. Text that
     * cannot be parsed yields an empty string instead of an exception, and new formatters are
     * built on every call.
     */
    private String formatTime(final String time) {
        final SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyyMMddHHmm");
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String result = "";
        try {
            result = timeFormat.format(datetimeFormat.parse(time)) + getResources().getString(R.string.stream2_time_update);
        } catch (ParseException ignored) {
        }
        return result;
    }
}
