/*
 * Shows a tappable carrier-menu tile whose visibility follows a data-store update cycle. A
 * ForegroundStoreChangeListener is registered by bindStoreChange and removed by unbindStoreChange
 * under store code -10006. It moves the view's status to LOADING when an update starts and to DONE
 * when the update succeeds or fails. update then shows the tile and its parent whenever the
 * distribution check passes, and hides both once the status is DONE otherwise. onResume replays
 * the last status, or LOADING after a rotation, and onWindowWidthChanged rearranges the icon and
 * text for the current width class; a tap sends a tracking signal and opens the menu page in the
 * tab browser.
 */
package jp.co.weltalin.android.toptab.pim.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil.WidthType;
import jp.co.weltalin.android.toptab.ymobile.YmobileDistributionUtils;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;

public class CarrierMenuView extends FrameLayout implements ToptabModule {
    /**
     * Only DONE can hide the tile, so a status of LOADING leaves the current visibility untouched.
     */
    enum Status {
        LOADING,
        DONE,
    }

    TextView mTextView;
    /**
     * Last status passed to update; onResume replays it so a plain resume repeats the previous
     * visibility decision.
     */
    Status mStatus;
    private ForegroundStoreChangeListener mStoreChangeListener;

    public CarrierMenuView(Context context) {
        super(context);
        initialize(context);
    }

    public CarrierMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CarrierMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        // The layout is inflated into this view itself, so root is this FrameLayout and the click
        // listener set below covers the whole tile.
        FrameLayout root = (FrameLayout) LayoutInflater.from(context).inflate(2130903136, this);
        mTextView = (TextView) root.findViewById(R.id.carrier_text);

        mStatus = Status.LOADING;
        // The context is cast to Activity, so this view must be built with an Activity context or
        // construction throws ClassCastException.
        mStoreChangeListener = new ForegroundStoreChangeListener((Activity) context) {
            @Override
            protected void handleStoreStartUpdate(int storeCode) {
                update(Status.LOADING);
            }

            @Override
            protected void handleStoreFailed(int storeCode, ErrorModel errorModel) {
                // A failed update still counts as finished, so a tile that fails the distribution
                // check is hidden rather than left pending.
                update(Status.DONE);
            }

            @Override
            protected void handleStoreChange(int storeCode) {
                update(Status.DONE);
            }
        };

        root.setOnClickListener(createOnClickMenu());
    }

    @Override
    public void onResume(boolean deviceRotate) {
        // After a rotation the status restarts at LOADING, which never hides anything, so the tile
        // keeps its visibility until the store reports DONE again.
        if (deviceRotate) {
            update(Status.LOADING);
        } else {
            update(mStatus);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void bindStoreChange() {
        // Must be paired with unbindStoreChange using the same code and the same listener
        // instance.
        DataStoreReceiver.addListener(-10006, mStoreChangeListener);
    }

    @Override
    public void unbindStoreChange() {
        DataStoreReceiver.removeListener(-10006, mStoreChangeListener);
    }

    @Override
    public void onWindowWidthChanged(int w) {
        WidthType type = PimViewUtil.calcWidthType(w);

        Resources r = getResources();
        int paddingCommon = r.getDimensionPixelSize(2131361822);
        // Only the left padding is set; top, right and bottom are forced to zero.
        setPadding(paddingCommon, 0, 0, 0);

        Drawable drawable = r.getDrawable(2130837900);
        // setCompoundDrawables draws with the drawable's bounds, so they are set to its intrinsic
        // size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        int paddingText = r.getDimensionPixelSize(2131361845);
        mTextView.setCompoundDrawablePadding(paddingText);

        // Horizontal width classes put the icon left of the text; all other classes put it above
        // the text.
        if (type.isHorizontal()) {
            // The 600 class keeps a fixed width with centered text, while other horizontal classes
            // fill the parent with text at the left edge.
            if (type == WidthType.HORIZONTAL_600) {
                int width = r.getDimensionPixelSize(2131361812);
                getLayoutParams().width = width;
                ((FrameLayout.LayoutParams) mTextView.getLayoutParams()).gravity = Gravity.CENTER;
            } else {
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                ((FrameLayout.LayoutParams) mTextView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            }

            mTextView.setCompoundDrawables(drawable, null, null, null);
        } else {
            // Non-horizontal classes use the same fixed width as the 600 class.
            int width = r.getDimensionPixelSize(2131361812);
            getLayoutParams().width = width;

            ((FrameLayout.LayoutParams) mTextView.getLayoutParams()).gravity = Gravity.CENTER;
            mTextView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Decision table: a target device always shows the tile whatever the status; otherwise DONE
     * hides it and LOADING changes nothing.
     */
    final void update(Status status) {
        mStatus = status;

        // The distribution check runs on every call and takes precedence over the status.
        if (YmobileDistributionUtils.isYmobileTarget(getContext())) {
            showYmobileMenu();
        } else if (mStatus == Status.DONE) {
            hideMenu();
        }
    }

    private void showYmobileMenu() {
        setVisibility(View.VISIBLE);
        // The parent container is toggled too, so hiding the tile leaves no empty slot; getParent
        // is cast to View.
        View parent = (View) getParent();
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenu() {
        setVisibility(View.GONE);
        View parent = (View) getParent();
        if (parent != null) {
            parent.setVisibility(View.GONE);
        }
    }

    private OnClickListener createOnClickMenu() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // キャリアメニュー遷移時に indexgic RDSIG を送信する
                YJASrdService.sendRdsigHomeYmobile();
                // getContext is cast to Activity, relying on the same Activity context as the
                // constructor.
                YJATabBrowserActivity2.start((Activity) getContext(), "http://carrier.example/menu");
            }
        };
    }
}
