/*
 * Renders one professional-baseball game as a compact row: an icon, a status label, two team-name
 * labels and two score labels, all inflated from a layout resource. setNPBGame copies the team
 * names into fields and calls resize, which picks the long or short names for the current width
 * type and reapplies fixed dimensions. It then fills the status and score text according to
 * statusId and installs a click handler. resize can be called again later with a new width type
 * and reuses the stored names, so the team labels show empty text until setNPBGame has run. The
 * click handler either opens team settings or records finished games and opens the game page in
 * the in-app browser.
 */
package jp.co.weltalin.android.toptab.pim.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.weltalin.android.toptab.pim.model.NPBGame;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil.WidthType;
import jp.co.weltalin.android.toptab.settings.ui.SettingNPBTeamActivity;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;

public class NPBGameView extends LinearLayout {
    /**
     * Game status codes compared with NPBGame.statusId; the same value also indexes the status
     * label string array, so that array's order must line up with these codes.
     */
    private static final int GAME_STATUS_BEFORE          = 0;
    private static final int GAME_STATUS_MIDDLE          = 1;
    private static final int GAME_STATUS_DELAY           = 2;
    private static final int GAME_STATUS_BREAK           = 3;
    private static final int GAME_STATUS_FINISH          = 4;
    private static final int GAME_STATUS_CANCELED_MIDDLE = 8;
    private static final int GAME_STATUS_CANCELED_BEFORE = 9;

    private View mIconView;
    private TextView mStatusLabel;
    private TextView mTopTeamLabel;
    private TextView mBottomTeamLabel;
    private TextView mTopScoreLabel;
    private TextView mBottomScoreLabel;

    /**
     * Team names kept from the last setNPBGame so resize can switch between the long and short
     * forms without the game object; they are empty strings until a game is bound.
     */
    private String mTopNameOne    = "";
    private String mTopNameShort  = "";
    private String mBottomNameOne = "";
    private String mBottomNameShort = "";

    public NPBGameView(Context context) {
        super(context);
        initialize(context);
    }

    public NPBGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NPBGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Inflates the row layout with this view as parent and caches its children; every constructor
     * calls it, so the label fields are set right after construction.
     */
    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_npb_game, this);
        mIconView = findViewById(R.id.view_npb_game_icon);
        mStatusLabel = (TextView)findViewById(R.id.label_npb_game_status);
        mTopTeamLabel = (TextView)findViewById(R.id.label_npb_game_top_team);
        mTopScoreLabel = (TextView)findViewById(R.id.label_npb_game_top_score);
        mBottomTeamLabel = (TextView)findViewById(R.id.label_npb_game_bottom_team);
        mBottomScoreLabel = (TextView)findViewById(R.id.label_npb_game_bottom_score);
    }

    public void setNPBGame(NPBGame game) {
        Resources r = getResources();
        // The width type taken from the context decides, through resize, whether the long or the
        // short team names are shown.
        WidthType inType = PimViewUtil.calcWidthType(getContext());

        // 保持
        mTopNameOne    = game.top.nameOne;
        mTopNameShort  = game.top.nameShort;
        mBottomNameOne = game.bottom.nameOne;
        mBottomNameShort = game.bottom.nameShort;

        // resize must come after the name assignments above, because it writes those stored names
        // into the team labels.
        resize(inType);

        // テキストカラー
        int textColor = r.getColor(R.color.text);
        int emphasisColor = r.getColor(R.color.text_emphasis);
        // Colours are reset to the normal text colour first because a view can be rebound; a
        // previous live or finished game could have left the status or a score in the emphasis
        // colour.
        mStatusLabel.setTextColor(textColor);
        mTopScoreLabel.setTextColor(textColor);
        mBottomScoreLabel.setTextColor(textColor);

        // 状態
        String[] statusLabels = r.getStringArray(R.array.npb_game_status_labels);
        // statusId is used directly as an array index; the before-game case below extends this
        // text and the in-progress case replaces it.
        mStatusLabel.setText(statusLabels[game.statusId]);

        // スコア
        switch (game.statusId) {
            // A statusId with no case in this switch leaves both score labels as an earlier bind
            // set them.
            case GAME_STATUS_BEFORE:
                // The start time is formatted as 24-hour HH:mm in the device's default time zone,
                // so an evening start appears as 18:00 on a second line under the status text.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String startTime = sdf.format(game.startDate);
                mStatusLabel.setText(mStatusLabel.getText() + "\n" + startTime);
                mTopScoreLabel.setText("-");
                mBottomScoreLabel.setText("-");
                break;
            case GAME_STATUS_MIDDLE: {
                mStatusLabel.setTextColor(emphasisColor);
                // A topBottom of 1 selects the first half-inning marker and any other value
                // selects the second; the label becomes the inning number, the inning character
                // and that marker, replacing the array text.
                String topBottom = (game.topBottom == 1) ? "表" : "裏";
                mStatusLabel.setText(game.inning  + "回" + topBottom);
                mTopScoreLabel.setText(String.valueOf(game.top.score));
                mBottomScoreLabel.setText(String.valueOf(game.bottom.score));
                break;
            }
            case GAME_STATUS_BREAK:
            case GAME_STATUS_CANCELED_MIDDLE:
                mTopScoreLabel.setText(String.valueOf(game.top.score));
                mBottomScoreLabel.setText(String.valueOf(game.bottom.score));
                break;
            case GAME_STATUS_FINISH:
                // Only the winning score is emphasised, so a 5 to 3 result colours the top score;
                // a tie leaves both scores in the normal colour.
                if (game.top.score > game.bottom.score) {
                    mTopScoreLabel.setTextColor(emphasisColor);
                } else if (game.top.score < game.bottom.score) {
                    mBottomScoreLabel.setTextColor(emphasisColor);
                }
                mTopScoreLabel.setText(String.valueOf(game.top.score));
                mBottomScoreLabel.setText(String.valueOf(game.bottom.score));
                break;
            // Delayed games and games cancelled before starting have no score, so both scores show
            // a dash, as for a game that has not started.
            case GAME_STATUS_DELAY:
            case GAME_STATUS_CANCELED_BEFORE:
                mTopScoreLabel.setText("-");
                mBottomScoreLabel.setText("-");
                break;
        }

        // アクセス
        final boolean gameIsFinished = game.statusId == GAME_STATUS_CANCELED_BEFORE
                || game.statusId == GAME_STATUS_CANCELED_MIDDLE
                || game.statusId == GAME_STATUS_FINISH;
        // These values are copied into finals so the listener captures this game's id and page
        // address; gameIsFinished is true for the finished status and for both cancelled statuses.
        final String gameId = game.id;
        final String url = "http://baseball.weltalin.co.jp/npb/game/" + game.id + "/index";
        // Each bind replaces the listener from any earlier bind.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YJASharedPreferencesHelper pref = YJASharedPreferencesHelper.getInstance();
                // A stored team id of -1 reports false and sends the tap to the team settings
                // screen; any other id reports true and opens the game page.
                if (pref.getNPBTeamId() == -1) {
                    YJASrdService.sendRdsigHomeNPB(false);
                    // The cast requires this view to have been created with an Activity context.
                    SettingNPBTeamActivity.startActivityFromHome((Activity) getContext());
                } else {
                    if (gameIsFinished) {
                        // Only finished or cancelled games are saved as the last read game; taps
                        // on games still in play save nothing.
                        pref.setNPBLastReadGame(gameId);
                    }
                    YJASrdService.sendRdsigHomeNPB(true);
                    YJATabBrowserActivity2.start((Activity) getContext(), url);
                }
            }
        });
    }

    /**
     * Horizontal width types show the long names and all others show the short ones; the dimension
     * resources applied afterwards do not depend on inType.
     */
    public void resize(WidthType inType) {
        if (inType.isHorizontal()) {
            // 横 (長名)
            mTopTeamLabel.setText(mTopNameOne);
            mBottomTeamLabel.setText(mBottomNameOne);
        } else {
            // 縦 (短名)
            mTopTeamLabel.setText(mTopNameShort);
            mBottomTeamLabel.setText(mBottomNameShort);
        }

        Resources r = getContext().getResources();

        // アイコン領域
        resizeIconParam(r);

        // 試合情報
        resizeStatusParam(r);

        // チーム情報
        resizeTeamParam(r);

        // スコア
        resizeScoreParam(r);
    }

    private void resizeIconParam(Resources r) {
        int offsetLeft  = r.getDimensionPixelSize(R.dimen.npb_game_label_margin_left);
        int offsetRight = r.getDimensionPixelSize(R.dimen.npb_game_icon_margin_right);
        LinearLayout.LayoutParams mIconLayoutParam = (LinearLayout.LayoutParams)mIconView.getLayoutParams();
        // The icon's left offset reuses the label left-margin dimension; the existing params
        // object is changed in place.
        mIconLayoutParam.setMargins(offsetLeft, 0, offsetRight, 0);
    }

    private void resizeStatusParam(Resources r) {
        int width = r.getDimensionPixelSize(R.dimen.npb_game_status_label_width);
        int height = r.getDimensionPixelSize(R.dimen.npb_game_common_height);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mStatusLabel.getLayoutParams();
        // The status label gets a fixed width and the height shared by the status, team and score
        // parts.
        lp.width = width;
        lp.height = height;
    }

    private void resizeTeamParam(Resources r) {
        int width = r.getDimensionPixelSize(R.dimen.npb_game_team_label_width);
        int height = r.getDimensionPixelSize(R.dimen.npb_game_common_height);
        // The size is read as a float already converted to pixels and applied with
        // COMPLEX_UNIT_PX, so density scaling is not applied a second time.
        float textSize = getResources().getDimension(R.dimen.npb_game_text_size_team);

        // Width and height are set on the container that holds both team labels, which is looked
        // up by id on each call.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)findViewById(R.id.layout_npb_game_team).getLayoutParams();
        lp.width = width;
        lp.height = height;
        mTopTeamLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBottomTeamLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void resizeScoreParam(Resources r) {
        int width = r.getDimensionPixelSize(R.dimen.npb_game_score_width);
        int height = r.getDimensionPixelSize(R.dimen.npb_game_common_height);
        float textSize = getResources().getDimension(R.dimen.npb_game_text_size_score);

        // As with the teams, the size is set on the container holding both score labels while the
        // text size goes on each label.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)findViewById(R.id.layout_npb_game_score).getLayoutParams();
        lp.width = width;
        lp.height = height;
        mTopScoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBottomScoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
