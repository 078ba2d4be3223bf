/*
 * Inflates the information layout into this FrameLayout and sets the text and visibility of three
 * child labels: a title, a message and an action. Each constructor calls initViews, so the child
 * references exist before any setter runs. Callers pass login, install and added flags and an
 * integer result code, and the setters choose the string resources from them.
 */
package jp.co.weltalin.android.yjtop.smarttool.ybackup.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class YBackupInformationView extends FrameLayout {
    private TextView titleView;
    private TextView messageView;
    private TextView actionView;

    public YBackupInformationView(Context context) {
        super(context);
        initViews();
    }

    public YBackupInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public YBackupInformationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children here, so the findViewById
        // calls below search those children. The casts require these ids to be TextViews in that
        // layout.
        inflate(this.getContext(), R.layout.view_ybackup_information, this);
        titleView = (TextView) findViewById(R.id.ybackup_information_title);
        messageView = (TextView) findViewById(R.id.ybackup_information_message);
        actionView = (TextView) findViewById(R.id.ybackup_information_action);
    }

    /**
     * Not being logged in takes priority over install state. For example, (false, true) shows
     * not_login, and only (true, false) shows not_installed.
     */
    public void setMessageState(boolean loggedIn, boolean backupInstalled) {
        if (loggedIn && backupInstalled) {
            messageView.setText(R.string.view_ybackup_information_message_installed);
        } else if (!loggedIn) {
            messageView.setText(R.string.view_ybackup_information_message_not_login);
        } else {
            messageView.setText(R.string.view_ybackup_information_message_not_installed);
        }
    }

    /**
     * Once the service is added, the action is hidden whatever the login state is. Visibility is
     * set back to VISIBLE because an earlier call may have hidden the view.
     */
    public void setActionState(boolean loggedIn, boolean backupAdded) {
        if (backupAdded) {
            actionView.setVisibility(View.GONE);
        } else {
            if (loggedIn) {
                actionView.setText(R.string.view_ybackup_information_action_add_and_install_button_text);
            } else {
                actionView.setText(R.string.view_ybackup_information_action_login_button_text);
            }
            actionView.setVisibility(View.VISIBLE);
        }
    }

    // 1: activation succeeded, 2: already activated, otherwise no title
    public void setTitleState(int state) {
        if (state == 1) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.view_ybackup_information_title_backup_success);
        } else if (state == 2) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.view_ybackup_information_title_backup_duplicate);
        } else {
            // The title is hidden rather than cleared, so a later call with 1 or 2 makes it
            // visible again with new text.
            titleView.setVisibility(View.GONE);
        }
    }
}
