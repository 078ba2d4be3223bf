/*
 * Shows a confirmation dialog that either opens a given URL in BrowserActivity or hands control
 * back to the slide search service. onCreate first tells SlideSearchService to close. It then
 * picks the dialog message from the open-type extra, and finishes at once when no URL extra is
 * present. The positive button opens the browser and sets mPositiveButtonFlag. The negative
 * button, cancelling, or leaving the screen without a positive press each send the open action
 * back to SlideSearchService before the activity finishes.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop2.common.ui.AlertDialogActivity;
import jp.co.weltalin.android.yjtop2.slidesearch.SlideSearchService;

/**
 * Yブラウザ起動型のアプリを開くまたは、スライド検索を起動するダイアログを表示するActivity。
 */
public class BrowserOpenActivity extends AlertDialogActivity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	
    /**
     * Intent extra key read in onCreate; its int value selects which message the dialog shows.
     */
    public static final String BROWSER_OPEN_TYPE_KEY = "browserOpenKey";
    private static final String TAG = BrowserOpenActivity.class.getSimpleName();

    /**
     * Used when the extra is absent; any value other than the video or select types also falls
     * back to the general message.
     */
    private static final int BROWSER_OPEN_TYPE_DEFAULT = 0x0;
    public static final int BROWSER_OPEN_TYPE_VIDEO = 0x1;
    public static final int BROWSER_OPEN_TYPE_SELECT = 0x2;
    
    private AlertDialog mDialog = null;
    
    /**
     * Set only after the browser activity was started, so onUserLeaveHint does not reopen slide
     * search over the browser.
     */
    boolean mPositiveButtonFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		//スライド検索を閉じる
    	Intent intent = new Intent(this.getApplicationContext(), SlideSearchService.class);
    	intent.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_CLOSE_SLIDE_SEARCH");
    	this.startService(intent);
		
        intent = getIntent();
        final int openType = intent.getIntExtra(BROWSER_OPEN_TYPE_KEY, BROWSER_OPEN_TYPE_DEFAULT);
        
        String message = null;
        if (openType == BROWSER_OPEN_TYPE_VIDEO) {
        	message = getString(R.string.yahoo_video_browser_error_message);
        } else if (openType == BROWSER_OPEN_TYPE_SELECT) {
        	message = getString(R.string.yahoo_select_browser_error_message);
        } else {
        	message = getString(R.string.yahoo_browser_error_message);
        }
        
        // Without a URL there is nothing to open, so the activity closes without showing a dialog
        // and without reopening slide search.
        String url = intent.getStringExtra("EXTRA_YBROWSER_URL");
        if (TextUtils.isEmpty(url)) {
        	finish();
        } else {
            showDialog(buildNotificationDialog(message, url));
        }
        
	}
    private void showDialog(AlertDialog dialog) {
        mDialog = dialog;
        mDialog.setOnDismissListener(this);
        // Touching outside must not close the dialog; only the buttons, the back key (cancel) or
        // leaving the screen end it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }
    private AlertDialog buildNotificationDialog(final String message,final String url){
        AlertDialog.Builder builder = YJADialogUtils.createBuilder(this);
        builder.setIcon(R.drawable.ic_launchercr);
        builder.setTitle(getString(R.string.common_alert_title_label));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.slide_search_yahoo_browser_postivie, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                	Intent intent = new Intent(BrowserOpenActivity.this.getApplicationContext(), BrowserActivity.class);
                	intent.setAction(Intent.ACTION_VIEW);
                	intent.setData(Uri.parse(url));
                	BrowserOpenActivity.this.startActivity(intent);
                	// Set after startActivity, so an ActivityNotFoundException leaves it false and
                	// the activity just finishes.
                	mPositiveButtonFlag = true;
                } catch (ActivityNotFoundException e) {
                }
                finish();
            }
        });
        builder.setNegativeButton(R.string.common_button_label1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onStartServiceClickNegative();
            }
        });
        builder.setOnCancelListener(this);
        
        return builder.create();
    }
    
    /**
     * Reopens slide search and closes this activity; shared by the negative button, onCancel and
     * onUserLeaveHint.
     */
    final void onStartServiceClickNegative() {
        Intent intent = new Intent(getApplicationContext(), SlideSearchService.class);
        intent.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPEN_SLIDE_SEARCH");
        startService(intent);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        if (!mPositiveButtonFlag) onStartServiceClickNegative();
        // Dismissing triggers onDismiss, which finishes the activity as well.
        mDialog.dismiss();
        super.onUserLeaveHint();
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
				
		finish();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		onStartServiceClickNegative();
	}
}
