/*
 * Shows an ad's button message as a tappable link and, on tap, opens the ad's URL with a view
 * intent, falling back to the intent from BrowserIntents.create when no app handles it.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.domain.model.SmartToolRecommendAppAd;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;

public class OptimizeAdLinkView extends FrameLayout implements View.OnClickListener
{
    private TextView linkText;
    private SmartToolRecommendAppAd ad;

    public OptimizeAdLinkView(Context context)
    {
        super(context);
    }

    public OptimizeAdLinkView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public OptimizeAdLinkView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        linkText = (TextView) findViewById(R.id.optimize_ad_text);
        linkText.setOnClickListener(this);
    }

    public void bind(SmartToolRecommendAppAd ad)
    {
        // The ad must be non-null here, since its button message is read at once; taps that arrive
        // before any bind are ignored.
        this.ad = ad;
        this.linkText.setText(this.ad.getButtonMessage());
    }

    @Override
    public void onClick(View v)
    {
        if (ad != null) {
            // The URL string is parsed as it is, and the same Uri is reused for the fallback
            // intent.
            Uri uri = Uri.parse(ad.getUrl());
            try {
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the activity start from the view's context even when that context
                // is not an Activity.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(it);
            } catch (ActivityNotFoundException e) {
                // no activity can handle the URI
                v.getContext().startActivity(BrowserIntents.create(v.getContext(), uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
