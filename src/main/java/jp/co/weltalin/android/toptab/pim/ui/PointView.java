/*
 * Shows the user's point balance, or a not-logged-in message, inside the personal-info area and
 * reacts to data-store updates. A store listener created at construction calls update, which shows
 * a loading dash when an update starts and the stored balance when it completes. update also
 * chooses the click action from the login state. bindStoreChange and unbindStoreChange attach and
 * detach that listener, so updates reach the view only between those calls. resizeWidth sets
 * margins, gravity and the orientation of the balance block from the width type, both on attach
 * and on width change.
 */
package jp.co.weltalin.android.toptab.pim.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.home.ui.ToptabHomeActivity;
import jp.co.weltalin.android.toptab.pim.model.PointBalance;
import jp.co.weltalin.android.toptab.pim.provider.PointProvider;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil.WidthType;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

public class PointView extends LinearLayout implements ToptabModule {
    private static final String TAG = PointView.class.getSimpleName();

    /**
     * LOADING shows a dash in place of the balance; DONE reads the balance from PointProvider.
     */
    enum Status {
        LOADING,
        DONE
    }

    /**
     * The last status passed to update, kept so that onResume without prepare redraws the same
     * state.
     */
    private Status mStatus;

    private LinearLayout mPointEnableView;
    private TextView mPointValueView;
    private TextView mPointDisableView;
    private ForegroundStoreChangeListener mStoreChangeListener;

    public PointView(Context context) {
        super(context);
        initialize(context);
    }

    public PointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Inflating with this view as root returns the view itself, so the gravity and orientation
        // set here apply to the PointView.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_pim_point, this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(HORIZONTAL);

        mStatus = Status.LOADING;

        mPointEnableView = (LinearLayout) layout.findViewById(R.id.layout_point_enable);
        mPointValueView = (TextView) layout.findViewById(R.id.pim_point_score);
        mPointDisableView = (TextView) layout.findViewById(R.id.pim_point_disable);

        // The listener takes the context as an Activity, so this view must be created with an
        // Activity context; both update handlers pass animated as false.
        mStoreChangeListener = new ForegroundStoreChangeListener((Activity) context) {
            @Override
            protected void handleStoreStartUpdate(int type) {
                update(Status.LOADING, false);
            }

            @Override
            protected void handleStoreChange(int type) {
                update(Status.DONE, false);
            }

            @Override
            protected void handleStoreFailed(int type, ErrorModel errorModel) {
                // Store failures are forwarded to the host activity, which must be a
                // ToptabHomeActivity for this cast to hold; the view keeps whatever it currently
                // shows.
                ToptabHomeActivity activity = (ToptabHomeActivity) PointView.this.getContext();
                activity.notifyYConnectStoreFailed(errorModel);
            }
        };
    }

    private void layoutNoLogin() {
        mPointEnableView.setVisibility(GONE);
        mPointDisableView.setVisibility(VISIBLE);
    }

    private void layoutLoading() {
        mPointValueView.setText("-");

        mPointEnableView.setVisibility(VISIBLE);
        mPointDisableView.setVisibility(GONE);
    }

    private void layout(PointBalance validPointBalance) {
        String point = numberFormat(validPointBalance.point);
        mPointValueView.setText(point);

        mPointEnableView.setVisibility(VISIBLE);
        mPointDisableView.setVisibility(GONE);
    }
    
    /**
     * Login state is checked on every call. With no user id, the not-logged-in text is shown
     * whatever the status, and a tap reports false and starts login. Otherwise the status chooses
     * loading or balance display, and a tap reports true and opens the points page.
     */
    final void update(Status status, boolean animated) {
        mStatus = status;
        
        if (TextUtils.isEmpty(YJAYConnect.getYid())) {
            layoutNoLogin();
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    YJASrdService.sendRdsigHomePoint(false);
                    ((ToptabHomeActivity) getContext()).login();
                }
            });
        } else {
            PointBalance validPointBalance;
            
            if (mStatus == Status.LOADING) {
                layoutLoading();
            } else {
                // The balance is fetched only for DONE, and the result goes straight to layout,
                // which reads its point field.
                validPointBalance = PointProvider.getPointBalance();
                layout(validPointBalance);
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    YJASrdService.sendRdsigHomePoint(true);
                    YJATabBrowserActivity2.start((Activity) getContext(), "http://points.weltalin.co.jp/");
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Margins, gravity and orientation are reapplied each time the view is attached, using the
        // width type from the context.
        resizeWidth(PimViewUtil.calcWidthType(getContext()));
    }

    @Override
    public void onResume(boolean prepare) {
        // A prepare of true forces DONE so the stored balance is shown; false redraws the last
        // status, so a LOADING view keeps its dash until the store reports a change.
        update(prepare ? Status.DONE : mStatus, prepare);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void bindStoreChange() {
        // The same type key and listener are used for add and remove, so unbindStoreChange undoes
        // bindStoreChange.
        DataStoreReceiver.addListener(-10006, mStoreChangeListener);
    }

    @Override
    public void unbindStoreChange() {
        DataStoreReceiver.removeListener(-10006, mStoreChangeListener);
    }

    @Override
    public void onWindowWidthChanged(int width) {
        resizeWidth(PimViewUtil.calcWidthType(width));
    }

    private void resizeWidth(WidthType inType) {
        // One padding value sets the label's left margin and the disabled text's right margin; the
        // score margins come from their own helpers.
        int defaultMargin = PimViewUtil.getPaddingSize(getContext());

        View view = findViewById(R.id.text_view_yconnect_point);
        LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = defaultMargin;
        view.setLayoutParams(lp);

        lp = (LinearLayout.MarginLayoutParams) mPointDisableView.getLayoutParams();
        lp.rightMargin = defaultMargin;
        mPointDisableView.setLayoutParams(lp);

        lp = (LinearLayout.MarginLayoutParams) mPointValueView.getLayoutParams();
        lp.topMargin = PimViewUtil.getPointMarginTop(getContext());
        lp.leftMargin = PimViewUtil.getPointScoreMarginLeft(getContext());
        mPointValueView.setLayoutParams(lp);

        // At HORIZONTAL_600 the balance block is centred with its children side by side;
        // HORIZONTAL_800 centres it and stacks them; every other type stacks them and aligns left.
        if (inType == WidthType.HORIZONTAL_600) {
            // ポイントとマイポイントを横並び
            setGravity(Gravity.CENTER); 

            mPointEnableView.setOrientation(HORIZONTAL); 
        } else if (inType == WidthType.HORIZONTAL_800) {
            // ポイントとマイポイントは縦並び
            // ポイントを中央寄せ
            setGravity(Gravity.CENTER); 

            mPointEnableView.setOrientation(VERTICAL); 
        } else {
            // VERTICAL
            // ポイントを左寄せ
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT); 

            mPointEnableView.setOrientation(VERTICAL); 
        }

        mPointDisableView.setText(R.string.pim_point_disable);
    }

    /**
     * Builds the text from the lowest three digits upward. Each group that has digits above it is
     * zero-padded to three and gets a leading comma, while the top group is left unpadded. For
     * example, 1234567 gives ",567", then ",234,567", then "1,234,567", and 1005 gives "1,005".
     */
    private static String numberFormat(int number) {
        boolean isNegative = number < 0;

        number = Math.abs(number);

        String result = "";

        // The do-while runs at least once, so zero still yields one group, "0".
        do
        {
            if (number / 1000 > 0) {
                result = String.format(",%03d", number % 1000) + result;
            } else {
                result = String.format("%d", number % 1000) + result;
            }

            number = number / 1000;
        } while (number != 0);

        // The sign is added after grouping, so -2500 becomes "-2,500".
        result = (isNegative ? "-" : "") + result;
        return result;
    }
}
