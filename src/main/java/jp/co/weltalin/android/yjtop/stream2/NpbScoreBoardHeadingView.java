/*
 * Heading for a baseball scoreboard that shows a game's title, date and time. The date goes
 * through NpbScoreFormatter.format and the time through formatAlt. Children are found after
 * inflation, so setData needs an inflated view.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.model.NpbGame;
import jp.co.weltalin.android.yjtop.R;

public class NpbScoreBoardHeadingView extends LinearLayout {

    private TextView titleView;
    private TextView dateView;
    private TextView timeView;

    public NpbScoreBoardHeadingView(final Context context) {
        super(context);
    }

    public NpbScoreBoardHeadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NpbScoreBoardHeadingView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.npb_scoreboard_heading_title);
        dateView = (TextView) findViewById(R.id.npb_scoreboard_heading_date);
        timeView = (TextView) findViewById(R.id.npb_scoreboard_heading_time);
    }

    /**
     * The title is shown as is; only the date and time pass through the formatter, each with a
     * different method.
     */
    public void setData(final NpbGame game) {
        titleView.setText(game.title);
        dateView.setText(NpbScoreFormatter.format(game.date));
        timeView.setText(NpbScoreFormatter.formatAlt(game.time));
    }
}
