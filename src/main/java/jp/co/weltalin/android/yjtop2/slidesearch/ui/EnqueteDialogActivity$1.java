package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.yjtop.browser.BrowserActivity;

/**
 * Positive button: asks the browser screen to VIEW the survey address, then closes this activity.
 */
class EnqueteDialogActivity$1
  implements DialogInterface.OnClickListener
{

    final EnqueteDialogActivity mActivity;

    EnqueteDialogActivity$1(EnqueteDialogActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        /*
         * アンケート
         */
        try
        {
            Intent intent = new Intent(mActivity.getApplicationContext(), BrowserActivity.class);
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://survey.example/form/tab_2013_ssoptout/"));
            mActivity.startActivity(intent);
        }
        catch (ActivityNotFoundException e) { }
        mActivity.finish();
    }
}
