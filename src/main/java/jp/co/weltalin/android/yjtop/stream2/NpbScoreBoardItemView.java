/*
 * Cell for one baseball game in a scoreboard grid. It shows home and away blocks, each with a team
 * color bar, name and score, plus a status line, or an empty placeholder instead. setData and
 * showEmpty are the two states, and each sets every visibility, so a reused cell can move between
 * them in any order. Score and status text come from NpbScoreFormatter.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.model.NpbScore;
import jp.co.weltalin.android.yjtop.R;

public class NpbScoreBoardItemView extends LinearLayout {

    private View homeContainer;
    private View homeColorBar;
    private TextView homeNameView;
    private TextView homeScoreView;

    private View awayContainer;
    private View awayColorBar;
    private TextView awayNameView;
    private TextView awayScoreView;

    private TextView statusView;
    private View emptyView;

    public NpbScoreBoardItemView(final Context context) {
        super(context);
    }

    public NpbScoreBoardItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NpbScoreBoardItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        homeContainer = findViewById(R.id.npb_scoreboard_item_home_container);
        homeColorBar = findViewById(R.id.npb_scoreboard_item_home_colorbar);
        homeNameView = (TextView) findViewById(R.id.npb_scoreboard_item_home_name);
        homeScoreView = (TextView) findViewById(R.id.npb_scoreboard_item_home_score);

        awayContainer = findViewById(R.id.npb_scoreboard_item_away_container);
        awayColorBar = findViewById(R.id.npb_scoreboard_item_away_colorbar);
        awayNameView = (TextView) findViewById(R.id.npb_scoreboard_item_away_name);
        awayScoreView = (TextView) findViewById(R.id.npb_scoreboard_item_away_score);

        statusView = (TextView) findViewById(R.id.npb_scoreboard_item_status);
        emptyView = findViewById(R.id.npb_scoreboard_item_empty);
    }

    /**
     * Both color bar backgrounds must be GradientDrawables or the cast fails. mutate() gives this
     * view its own drawable state, so setColor does not tint other views that share the same
     * background resource.
     */
    public void setData(final NpbScore data) {
        // These visibility resets undo an earlier showEmpty on the same view.
        homeContainer.setVisibility(VISIBLE);
        awayContainer.setVisibility(VISIBLE);
        statusView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);

        ((GradientDrawable)homeColorBar.getBackground().mutate()).setColor(data.homeColor);
        homeNameView.setText(data.homeTeamName);
        homeScoreView.setText(NpbScoreFormatter.format(data.homeScore));

        ((GradientDrawable)awayColorBar.getBackground().mutate()).setColor(data.awayColor);
        awayNameView.setText(data.awayTeamName);
        awayScoreView.setText(NpbScoreFormatter.format(data.awayScore));

        statusView.setText(NpbScoreFormatter.format(data));
    }

    /**
     * Hides both team blocks and the status, leaving only the placeholder, for a grid slot with no
     * game.
     */
    public void showEmpty() {
        homeContainer.setVisibility(GONE);
        awayContainer.setVisibility(GONE);
        statusView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }
}
