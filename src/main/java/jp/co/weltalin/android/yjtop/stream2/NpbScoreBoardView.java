/*
 * Shows a baseball scoreboard card for one or two games from a single NpbScoreBoardData.
 * onFinishInflate looks up every child and registers this view on each ViewStub, so that onInflate
 * can replace each stub field with the view it inflates into. setData first runs
 * updateChildVisibility, which inflates the stubs it needs, and then binds the first game and, if
 * there is one, the second. Only the first two games are ever shown, and a click anywhere on the
 * card reports the current data to the container listener.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import jp.co.weltalin.android.stream.common.model.NpbGame;
import jp.co.weltalin.android.stream.common.model.NpbScoreBoardData;
import jp.co.weltalin.android.yjtop.R;

public class NpbScoreBoardView extends FrameLayout implements ViewStub.OnInflateListener {

    /**
     * Holds the most recent value passed to setData. It is null until then, and the container
     * click hands that null on.
     */
    NpbScoreBoardData scoreBoard;
    NpbScoreBoardClickListener containerClickListener;

    private View rootSection;
    private View footerSection;

    private View headingView;
    private View singleGameStub;
    private View firstRowsView;
    private View firstRowsExtraView;
    private View firstRowsExtraStub;
    private View secondHeadingStub;
    private View secondDivider;
    private View secondRowsStub;
    private View secondRowsExtraView;
    private View secondRowsExtraStub;

    public NpbScoreBoardView(Context context) {
        super(context);
    }

    public NpbScoreBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NpbScoreBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        rootSection = findViewById(R.id.cell_section);
        footerSection = findViewById(R.id.padding_bottom_view);

        headingView = findViewById(R.id.scoreboard_heading_view);

        // Each field ending in Stub is still a ViewStub at this point. The casts below need that,
        // so this lookup must run only once, right after layout inflation.
        singleGameStub = findViewById(R.id.scoreboard_singleview_stub);
        firstRowsView = findViewById(R.id.scoreboard_rows_view_0);
        firstRowsExtraView = findViewById(R.id.scoreboard_more_rows_container_0);
        firstRowsExtraStub = findViewById(R.id.scoreboard_more_rows_stub_0);

        secondHeadingStub = findViewById(R.id.scoreboard_heading_stub);
        secondDivider = findViewById(R.id.scoreboard_divider_view);
        secondRowsStub = findViewById(R.id.scoreboard_rows_stub_1);
        secondRowsExtraView = findViewById(R.id.scoreboard_more_rows_container_1);
        secondRowsExtraStub = findViewById(R.id.scoreboard_more_rows_stub_1);

        ((ViewStub) singleGameStub).setOnInflateListener(this);
        ((ViewStub) firstRowsExtraStub).setOnInflateListener(this);
        ((ViewStub) secondHeadingStub).setOnInflateListener(this);
        ((ViewStub) secondRowsStub).setOnInflateListener(this);
        ((ViewStub) secondRowsExtraStub).setOnInflateListener(this);

        // A click on the whole card sends the data that is currently bound, not a copy made at
        // bind time.
        this.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (containerClickListener != null) {
                    containerClickListener.onContainerClick(scoreBoard);
                }
            }
        });
    }

    /**
     * Preconditions: games must not be empty, and when the first game's type is 2 it needs at
     * least one entry. Calling this again rebinds the same child views.
     */
    public void setData(NpbScoreBoardData data) {
        scoreBoard = data;

        // Must run before the binding below. Setting a not-yet-inflated ViewStub to VISIBLE
        // inflates it, and onInflate then swaps the field to the real view. Binding first would
        // cast a ViewStub to a row or heading view.
        updateChildVisibility();

        NpbGame firstGame = scoreBoard.games.get(0);
        ((NpbScoreBoardHeadingView) headingView).setData(firstGame);

        // Type 2 shows a single view instead of the rows
        if (firstGame.type == 2) {
            ((NpbScoreBoardSingleView) singleGameStub).setData(firstGame.entries.get(0));
        } else {
            ((NpbScoreBoardRowView) firstRowsView).bindItems(firstGame.entries, 0);
            // With eight entries, both row views get the same list. The extra row view starts at
            // index 6. With exactly six entries, no extra view is bound.
            if (firstGame.entries.size() > 6) {
                ((NpbScoreBoardRowView) firstRowsExtraStub).bindItems(firstGame.entries, 6);
            }
        }

        // Bound whatever the first game's type. A third or later game is never bound.
        if (scoreBoard.games.size() > 1) {
            // The second heading and rows were made visible, and so inflated, by
            // updateChildVisibility because games.size() is greater than 1.
            NpbGame secondGame = scoreBoard.games.get(1);

            ((NpbScoreBoardHeadingView) secondHeadingStub).setData(secondGame);
            ((NpbScoreBoardRowView) secondRowsStub).bindItems(secondGame.entries, 0);

            if (secondGame.entries.size() > 6) {
                ((NpbScoreBoardRowView) secondRowsExtraStub).bindItems(secondGame.entries, 6);
            }
        }
    }

    /**
     * hideRoot true hides both sections. When hideRoot is false, the footer shows only if
     * showFooter is true. For example, (false, false) shows the root and hides the footer.
     */
    public void setSectionsVisible(boolean hideRoot, boolean showFooter) {
        rootSection.setVisibility(hideRoot ? GONE : VISIBLE);
        footerSection.setVisibility(hideRoot || !showFooter ? GONE : VISIBLE);
    }

    /**
     * Chooses which children are visible, using the same rules that setData uses for binding: type
     * 2 shows the single view, more than six entries adds the extra rows, and a second game adds
     * its heading, divider and rows. Stubs set to GONE stay uninflated.
     */
    private void updateChildVisibility() {
        if (scoreBoard.games.get(0).type == 2) {
            singleGameStub.setVisibility(VISIBLE);
            firstRowsView.setVisibility(GONE);
            firstRowsExtraView.setVisibility(GONE);
            firstRowsExtraStub.setVisibility(GONE);
        } else {
            // The threshold is the same 6 used in setData. Seven entries shows the extra container
            // and its stub, and six hides them.
            if (scoreBoard.games.get(0).entries.size() > 6) {
                singleGameStub.setVisibility(GONE);
                firstRowsView.setVisibility(VISIBLE);
                firstRowsExtraView.setVisibility(VISIBLE);
                firstRowsExtraStub.setVisibility(VISIBLE);
            } else {
                singleGameStub.setVisibility(GONE);
                firstRowsView.setVisibility(VISIBLE);
                firstRowsExtraView.setVisibility(GONE);
                firstRowsExtraStub.setVisibility(GONE);
            }
        }

        // An empty games list never gets here, because the get(0) above throws first.
        if (scoreBoard.games.size() == 1) {
            secondHeadingStub.setVisibility(GONE);
            secondDivider.setVisibility(GONE);
            secondRowsStub.setVisibility(GONE);
            secondRowsExtraView.setVisibility(GONE);
            secondRowsExtraStub.setVisibility(GONE);
        } else {
            if (scoreBoard.games.get(1).entries.size() > 6) {
                secondHeadingStub.setVisibility(VISIBLE);
                secondDivider.setVisibility(VISIBLE);
                secondRowsStub.setVisibility(VISIBLE);
                secondRowsExtraView.setVisibility(VISIBLE);
                secondRowsExtraStub.setVisibility(VISIBLE);
            } else {
                secondHeadingStub.setVisibility(VISIBLE);
                secondDivider.setVisibility(VISIBLE);
                secondRowsStub.setVisibility(VISIBLE);
                secondRowsExtraView.setVisibility(GONE);
                secondRowsExtraStub.setVisibility(GONE);
            }
        }
    }

    /**
     * Called once per stub, when it inflates. Each later call on that field then reaches the
     * inflated view, and so a repeat of setVisibility does not go to a detached stub.
     */
    @Override public void onInflate(ViewStub stub, View inflated) {
        switch (stub.getId()) {
            case R.id.scoreboard_singleview_stub:
                singleGameStub = inflated;
                break;

            case R.id.scoreboard_more_rows_stub_0:
                firstRowsExtraStub = inflated;
                break;

            case R.id.scoreboard_heading_stub:
                secondHeadingStub = inflated;
                break;

            case R.id.scoreboard_rows_stub_1:
                secondRowsStub = inflated;
                break;

            case R.id.scoreboard_more_rows_stub_1:
                secondRowsExtraStub = inflated;
                break;

            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns off click reporting.
     */
    public void setOnContainerClickListener(NpbScoreBoardClickListener listener) {
        containerClickListener = listener;
    }
}
