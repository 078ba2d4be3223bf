/*
 * Modal ad view with a title, a message and an optional image, filled through chained setters that
 * each return the view. Taps on the root, the background and the close button all go to onClick,
 * which tells the listener either that the background was tapped or that the dialog should close.
 */
package jp.co.weltalin.android.yjtop.smarttool.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class InterstitialDialogView extends FrameLayout implements View.OnClickListener
{
    private TextView titleText;
    private TextView messageText;
    private ImageView imageView;
    private View backgroundView;

    private InterstitialDialogListener listener;

    public InterstitialDialogView(Context context)
    {
        super(context);
    }

    public InterstitialDialogView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public InterstitialDialogView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Making the root clickable means taps that no child handles reach onClick and count as a
        // close.
        setOnClickListener(this);
        backgroundView = findViewById(R.id.optimize_ad_modal_background);
        backgroundView.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.optimize_ad_modal_title);
        messageText = (TextView) findViewById(R.id.optimize_ad_modal_message);
        imageView = (ImageView) findViewById(R.id.optimize_ad_modal_image);

        findViewById(R.id.optimize_ad_modal_close).setOnClickListener(this);
    }

    public InterstitialDialogView setTitle(CharSequence title)
    {
        this.titleText.setText(title);
        return this;
    }

    public InterstitialDialogView setMessage(CharSequence message)
    {
        this.messageText.setText(message);
        return this;
    }

    public InterstitialDialogView setImage(Bitmap bitmap)
    {
        // A null bitmap leaves any earlier image in place, so hasImage can still return true.
        if (bitmap != null) {
            // Marking the bitmap as 160 dpi makes the image view scale it up on denser screens;
            // this changes the caller's bitmap object itself.
            int density = DisplayMetrics.DENSITY_DEFAULT; // Let bitmap density = basic density.
            bitmap.setDensity(density);
            this.imageView.setImageBitmap(bitmap);
        }
        return this;
    }

    public InterstitialDialogView setListener(InterstitialDialogListener listener)
    {
        this.listener = listener;
        return this;
    }

    public boolean hasImage()
    {
        return imageView.getDrawable() != null;
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null) {
            // Only the background id is told apart; the root and the close button both end in
            // onClose, and with no listener every tap is dropped.
            if (v.getId() == backgroundView.getId()) {
                listener.onBackgroundClick();
            } else {
                listener.onClose();
            }
        }
    }
}
