/*
 * Text view that shows an ad's message with the given icon drawn at its right edge.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.domain.model.SmartToolRecommendAppAd;

public class SmartToolDescriptionView extends TextView
{
    public SmartToolDescriptionView(Context context)
    {
        super(context);
    }

    public SmartToolDescriptionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SmartToolDescriptionView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void bind(SmartToolRecommendAppAd model, Bitmap icon)
    {
        // Wrapping the bitmap with the app's resources gives the drawable the screen density; it
        // is then placed on the right at its intrinsic size, replacing any other compound
        // drawables.
        BitmapDrawable d = new BitmapDrawable(getContext().getResources(), icon);
        setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        setText(model.getMessage());
    }
}
