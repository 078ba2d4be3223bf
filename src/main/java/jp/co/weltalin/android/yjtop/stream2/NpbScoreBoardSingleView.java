/*
 * Single-game scoreboard showing the away team's full name and score on top, the home team below,
 * and a status line. Each score has a marker that is shown only when the score is not -1. Children
 * come from onFinishInflate, so setData needs an inflated view.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.model.NpbScore;
import jp.co.weltalin.android.yjtop.R;

public class NpbScoreBoardSingleView extends LinearLayout {

    private TextView nameView;
    private View topMarker;
    private TextView scoreView;
    private TextView subtitleView;
    private View bottomMarker;
    private TextView valueView;
    private TextView statusView;

    public NpbScoreBoardSingleView(final Context context) {
        super(context);
    }

    public NpbScoreBoardSingleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NpbScoreBoardSingleView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.npb_scoreboard_single_name);
        scoreView = (TextView) findViewById(R.id.npb_scoreboard_single_score);
        topMarker = findViewById(R.id.npb_scoreboard_single_top_marker);
        subtitleView = (TextView) findViewById(R.id.npb_scoreboard_single_subtitle);
        valueView = (TextView) findViewById(R.id.npb_scoreboard_single_value);
        bottomMarker = findViewById(R.id.npb_scoreboard_single_bottom_marker);
        statusView = (TextView) findViewById(R.id.npb_scoreboard_single_status);
    }

    /**
     * Both markers are set on every call, so a reused view never keeps a marker from a previous
     * game. The scores go through NpbScoreFormatter.format even when they are -1 and the marker is
     * hidden.
     */
    public void setData(NpbScore data) {
        nameView.setText(data.awayTeamFullName);

        setVisibleIf(data.awayScore, topMarker);
        scoreView.setText(NpbScoreFormatter.format(data.awayScore));

        subtitleView.setText(data.homeTeamFullName);

        setVisibleIf(data.homeScore, bottomMarker);
        valueView.setText(NpbScoreFormatter.format(data.homeScore));

        statusView.setText(NpbScoreFormatter.format(data));
    }

    /**
     * 値が -1 のときは非表示、それ以外は表示する
     */
    private void setVisibleIf(int value, View view) {
        if (value == -1) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
        }
    }
}
