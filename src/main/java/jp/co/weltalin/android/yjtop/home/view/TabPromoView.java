/*
 * A promotion banner whose icon slides horizontally to follow a tab and fades near the screen
 * edges. onFinishInflate must run before setData and setTab, because both use the child views it
 * finds. setData styles the banner from the PromoData colour type, sets the height from the login
 * state, and derives the icon width and travel range. setTab then records the tab centre, and
 * scrollToOffset moves the icon relative to it and updates the alpha. A click on the banner or its
 * cancel button sends a beacon for the promo id and hides the view.
 */
package jp.co.weltalin.android.yjtop.home.view;

import android.content.Context;
import android.support.v4.b.h;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.model.PromoData;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.common.util.ScreenUtils;
import jp.co.weltalin.android.yjtop.kisekae.LoginSession;
import jp.co.weltalin.android.yjtop.stream2.BeaconSender;

public class TabPromoView extends RelativeLayout implements View.OnClickListener{
    private View container;
    private TextView titleView;
    private ImageView iconView;

    private PromoData promoData;

    /**
     * Last alpha applied to the icon; it starts fully opaque so setImageAlpha is called only when
     * the value changes.
     */
    private int alpha = 255;
    private int tabCenter;
    /**
     * Furthest rightward icon position: screen width minus the icon's margins and its own width.
     */
    private int maxOffset;
    private int iconWidth;

    private OnTabPromoClickListener clickListener;

    public TabPromoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabPromoView(Context context) {
        this(context, null);
    }

    public TabPromoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.subtab_promo_container);
        titleView = (TextView) findViewById(R.id.subtab_promo_title);
        iconView = (ImageView)findViewById(R.id.subtab_promo_icon);

        // The whole banner and the cancel button share one handler, so either one hides the view.
        setOnClickListener(this);
        findViewById(R.id.subtab_promo_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // promoData is dereferenced here, so setData must have run before any click.
        new BeaconSender(getContext()).send(promoData.id);
        setVisibility(GONE);
        // The listener is told only when the clicked view has the promo_olympic id.
        if (v.getId() == R.id.promo_olympic && clickListener != null) {
            clickListener.onTabPromoClick("olympic");
        }
    }

    public void setData(PromoData data) {
        promoData = data;
        LoginSession session = ((YJAApplication)getContext().getApplicationContext()).getLoginSession();
        // The banner is taller or shorter depending on whether login is enabled and the user is
        // logged in.
        updateHeight(session.isEnabled() && session.isLoggedIn());
        int bg;
        int textColor;
        int icon;
        // Colour type 1 picks one set of background, text colour and icon; any other value picks
        // the other set.
        if (data.colorType == 1) {
            bg = 2130838034;
            textColor = 2131558652;
            icon = 2130838036;
        } else {
            bg = 2130838035;
            textColor = 2131558653;
            icon = 2130838037;
        }

        container.setBackgroundResource(bg);
        titleView.setTextColor(h.b(getContext(), textColor));
        titleView.setText(data.title);
        iconView.setImageDrawable(h.a(getContext(), icon));

        int width = ScreenUtils.getScreenWidth(getContext());
        MarginLayoutParams params = (MarginLayoutParams) iconView.getLayoutParams();
        // getCurrent gives the drawable actually shown when the icon is a container drawable.
        iconWidth = iconView.getDrawable().getCurrent().getIntrinsicWidth();
        // Example: screen 1080, margins 16 and 16, icon 48 gives maxOffset 1000.
        maxOffset = width - params.leftMargin - params.rightMargin - iconWidth;
    }

    public void setTab(int offset) {
        // Example: tab offset 300, left margin 16, icon 48 gives tabCenter 260; scrolling to -260
        // shifts the icon content 260 pixels right.
        tabCenter = offset - ((MarginLayoutParams) iconView.getLayoutParams()).leftMargin - iconWidth / 2;
        iconView.scrollTo(-tabCenter, 0);
    }


    public void scrollToOffset(int offset) {
        offset = offset - tabCenter;
        // A negative scroll x moves content right, so -offset is how far right of its start the
        // icon sits.
        int nextAlpha = computeAlpha(-offset);
        if (nextAlpha != alpha) {
            iconView.setImageAlpha(nextAlpha);
            alpha = nextAlpha;
        }
        iconView.scrollTo(offset, 0);
    }

    // Fades the icon in and out over one icon width at either edge of the available range
    private int computeAlpha(float offset) {
        if (offset <= 0f) {
            return 0;
        }
        if (offset <= iconWidth) {
            // Example with iconWidth 48 and maxOffset 1000: offset 24 gives 127, offset 500 gives
            // 255, and offset 976 gives 127.
            return (int) (offset / ((float)iconWidth) * 255f);
        }
        if (maxOffset <= offset) {
            return 0;
        }
        if (maxOffset - iconWidth <= offset) {
            return (int) ((maxOffset - offset) / ((float)iconWidth) * 255f);
        }

        return 255;
    }

    private void updateHeight(boolean withLogin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int height = withLogin ? 2131296892 : 2131296891;
        params.height = getResources().getDimensionPixelSize(height);
        // The parameters are set back so that the changed height takes effect.
        setLayoutParams(params);
    }

    public void setOnTabPromoClickListener(OnTabPromoClickListener listener) {
        this.clickListener = listener;
    }
}
