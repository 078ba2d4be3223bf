/*
 * Shows a related link's button message as tappable text and, on tap, opens its URL with a view
 * intent, falling back to the intent from BrowserIntents.create when no installed app handles it.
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

public class SmartToolRelatedLinkView extends FrameLayout implements View.OnClickListener
{
    private TextView linkText;
    private SmartToolRecommendAppAd link;

    public SmartToolRelatedLinkView(Context context)
    {
        super(context);
    }

    public SmartToolRelatedLinkView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SmartToolRelatedLinkView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The click target is only the inner text view, not the whole frame.
        linkText = (TextView) findViewById(R.id.smarttool_related_link_text);
        linkText.setOnClickListener(this);
    }

    public void bind(SmartToolRecommendAppAd link)
    {
        // link must be non-null, as its button message is read immediately; until bind runs,
        // onClick does nothing.
        this.link = link;
        this.linkText.setText(this.link.getButtonMessage());
    }

    @Override
    public void onClick(View v)
    {
        if (link != null) {
            Uri uri = Uri.parse(link.getUrl());
            try {
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // Starting from a view's context, which need not be an Activity, requires
                // NEW_TASK; the fallback intent gets the same flag.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(it);
            } catch (ActivityNotFoundException e) {
                // no activity can handle the URI
                v.getContext().startActivity(BrowserIntents.create(v.getContext(), uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
