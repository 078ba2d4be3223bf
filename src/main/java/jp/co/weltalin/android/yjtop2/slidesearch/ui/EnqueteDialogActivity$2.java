package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.content.DialogInterface;

class EnqueteDialogActivity$2
  implements DialogInterface.OnClickListener
{

    final EnqueteDialogActivity mActivity;

    EnqueteDialogActivity$2(EnqueteDialogActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        // Negative button: closes the activity without opening anything.
        mActivity.finish();
    }
}
