/*
 * Text view that shows an ad's title.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.domain.model.SmartToolRecommendAppAd;

public class SmartToolTitleView extends TextView
{
    public SmartToolTitleView(Context context)
    {
        super(context);
    }

    public SmartToolTitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SmartToolTitleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setModel(SmartToolRecommendAppAd model)
    {
        // The model must be non-null; only its title is read and the model is not kept, so later
        // changes to it are not reflected.
        setText(model.getTitle());
    }
}
