/*
 * Dialog body for an opt-in prompt. It forwards taps on its close and opt-in buttons to an
 * OnOptinButtonClickListener. It also shows an image fetched through an ImageLoader supplied by
 * the caller. The owner sets the listener and calls loadImage after the view is inflated.
 */
package jp.co.weltalin.android.yjtop.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoader;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.home.view.KnownAspectNetworkImageView;

public class ToplineOptinDialogView extends FrameLayout implements View.OnClickListener {
    private OnOptinButtonClickListener listener;

    public ToplineOptinDialogView(Context context) {
        super(context);
    }

    public ToplineOptinDialogView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ToplineOptinDialogView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation, so the layout must provide both the close
        // and optin ids.
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.optin).setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Taps are ignored while no listener is set, and views with other ids never trigger a
        // callback.
        if (this.listener != null) {
            int id = view.getId();
            if (id == R.id.close) {
                this.listener.onCloseClick();
            } else if (id == R.id.optin) {
                this.listener.onOptinClick();
            }
        }
    }

    /**
     * Points the R.id.image view at str through the given imageLoader, and sets
     * R.drawable.error_image as its error image resource.
     */
    public void loadImage(String str, ImageLoader imageLoader) {
        ((KnownAspectNetworkImageView) findViewById(R.id.image)).setImageUrl(str, imageLoader);
        ((KnownAspectNetworkImageView) findViewById(R.id.image)).setErrorImageResId(R.drawable.error_image);
    }

    /**
     * The listener receives onCloseClick or onOptinClick from onClick.
     */
    public void setOnButtonClickListener(OnOptinButtonClickListener listener) {
        this.listener = listener;
    }
}
