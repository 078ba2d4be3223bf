package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.content.DialogInterface;

class GuideTabMoveActivity$1
  implements DialogInterface.OnClickListener
{

    final GuideTabMoveActivity mActivity;

    GuideTabMoveActivity$1(GuideTabMoveActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        // Goes through finishActivity so the dialog closes before the activity ends.
        mActivity.finishActivity();
    }
}
