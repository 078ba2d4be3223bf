/*
 * A settings row with an icon, title, subtitle, optional link and checkbox. Its child views are
 * looked up once in onFinishInflate, and every setter relies on that having run. The row listens
 * to its own clicks and passes them to a PushItemListener, unless its notification channel is
 * disabled, in which case it opens the system notification settings instead. The checked state is
 * held in two checkboxes that always get the same value, and that value is forced off while the
 * channel is disabled.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType;
import jp.co.weltalin.android.yjtop.push.NotificationHelper;
import jp.co.weltalin.android.yjtop.servicelogger.event.NotificationLogEvents;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

public class PushItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives clicks only on a row whose channel is enabled; a row with no listener ignores
     * clicks entirely.
     */
    interface PushItemListener {

        void onItemClick(PushItemView view);
    }

    /**
     * Null means no channel check, and isChannelEnabled then reports true.
     */
    private NotificationChannelType channelType;

    private PushItemListener listener;

    private TextView titleView;
    private TextView subTitleView;
    private TextView subLinkView;
    private ImageView icon;
    private CheckBox checkBox;
    private CheckBox secondCheckBox;
    private View optionArea;

    public PushItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isChannelEnabled() {
        if (channelType == null) {
            return true;
        }
        return NotificationHelper.isChannelEnabled(getContext(), channelType);
    }

    boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setSubTitle(int titles) {
        subTitleView.setText(titles);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setSubTitle(String s) {
        subTitleView.setText(s);
    }

    public void setTitle(String name) {
        titleView.setText(name);
    }

    public void showOption() {
        optionArea.setVisibility(VISIBLE);
    }

    public void showCheckBox() {
        checkBox.setVisibility(VISIBLE);
    }

    public void showIcon() {
        icon.setVisibility(VISIBLE);
    }

    public void showSubLink() {
        subLinkView.setVisibility(VISIBLE);
    }

    public void showSubTitle() {
        subTitleView.setVisibility(VISIBLE);
    }

    NotificationChannelType getChannelType() {
        return channelType;
    }

    /**
     * Returns the state after setting it, which is false while the channel is disabled, whatever
     * the state was before.
     */
    boolean toggle() {
        setChecked(!isChecked());
        return isChecked();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        // Logs the redirect and opens the notification settings; the listener is not called, so no
        // request starts.
        if (!isChannelEnabled()) {
            ServiceLogger2.send(NotificationLogEvents.openNotificationSettings());
            getContext().startActivity(NotificationHelper.getNotificationSettingsIntent(getContext(), false));
        } else {
            // v is this row, because onFinishInflate registers the row as its own click listener.
            listener.onItemClick((PushItemView) v);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        icon = (ImageView) findViewById(R.id.push_item_icon);
        titleView = (TextView) findViewById(R.id.push_item_title);
        subTitleView = (TextView) findViewById(R.id.push_item_sub_title);
        subLinkView = (TextView) findViewById(R.id.push_sublink_title);

        optionArea = findViewById(R.id.setting_push_option);

        checkBox = (CheckBox) findViewById(R.id.setting_push_check);
        secondCheckBox = (CheckBox) findViewById(R.id.setting_push_sub_check);

        setOnClickListener(this);
    }

    void setChannelType(NotificationChannelType channelType) {
        this.channelType = channelType;
    }

    /**
     * Both boxes receive the same value. While the channel is disabled, the requested value is
     * ignored and both boxes are unchecked.
     */
    void setChecked(boolean checked) {
        if (!isChannelEnabled()) {
            checkBox.setChecked(false);
            secondCheckBox.setChecked(false);
        } else {
            checkBox.setChecked(checked);
            secondCheckBox.setChecked(checked);
        }
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setIconUrl(String url) {
        // Picasso loads the image asynchronously into the icon view.
        Picasso.get().load(url).into(icon);
    }

    void setOnItemClickListener(PushItemListener listener) {
        this.listener = listener;
    }

    public void setSubLinkTitle(String title) {
        subLinkView.setText(title);
    }

    /**
     * Only the text colour changes: the link colour when enabled, the disabled text colour
     * otherwise. Clickability is not affected.
     */
    public void setSubLinkTitleColor(boolean enabled) {
        if (enabled) {
            subLinkView.setTextColor(getResources().getColor(R.color.point_link));
        } else {
            subLinkView.setTextColor(getResources().getColor(R.color.text_disabled));
        }
    }
}
