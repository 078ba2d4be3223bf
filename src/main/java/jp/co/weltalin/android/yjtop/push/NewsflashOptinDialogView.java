/*
 * Custom frame layout for the newsflash opt-in dialog. After inflation, its close and positive
 * buttons are bound through ButterKnife. Clicks are forwarded to the listener set with
 * setOnButtonClickListener and ignored while no listener is set. setImage loads a remote image
 * with Picasso into the image view and clips it to the shape of the background drawable. That
 * drawable also serves as the placeholder and error image.
 */
package jp.co.weltalin.android.yjtop.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.co.weltalin.android.yjtop.R;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class NewsflashOptinDialogView extends FrameLayout {

    public interface OnButtonClickListener {

        void onPositive();

        void onClose();
    }

    private OnButtonClickListener listener;

    public NewsflashOptinDialogView(Context context) {
        this(context, null);
    }

    public NewsflashOptinDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsflashOptinDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must wait until the children are inflated, since it looks up the buttons by id.
        ButterKnife.bind(this);
    }

    @OnClick
    void onCloseClick() {
        // With no listener set, a click is dropped rather than failing.
        if (listener == null) {
            return;
        }

        listener.onClose();
    }

    @OnClick
    void onPositiveClick() {
        if (listener == null) {
            return;
        }
        listener.onPositive();
    }

    public void setImage(String url) {
        // If loading fails, the background shape stays in place of the image.
        ImageView view = (ImageView) findViewById(R.id.newsflash_optin_image);

        Picasso.get()
                .load(url)
                .transform(new MaskedImageTransformation(getContext()))
                .placeholder(R.drawable.shape_newsflash_optin_image_background)
                .error(R.drawable.shape_newsflash_optin_image_background)
                .into(view);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Picasso transformation that masks each loaded bitmap with the background drawable. key
     * returns a constant, so every instance shares one cache key.
     */
    private static class MaskedImageTransformation implements Transformation {

        private Drawable drawable;

        public MaskedImageTransformation(Context context) {
            drawable = ContextCompat.getDrawable(context, R.drawable.shape_newsflash_optin_image_background);
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            RectF oval = new RectF(rect);

            // ARGB_8888 keeps an alpha channel, which the mask depends on.
            Bitmap shape = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(shape);
            Paint paint = new Paint();

            // The drawable is stretched to the source's full size and painted first, so it becomes
            // the destination that SRC_IN keeps.
            drawable.setBounds(rect);
            drawable.draw(canvas);

            // 背景の形に合わせて画像を切り抜く
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // With SRC_IN, source pixels appear only where the drawable left non-transparent
            // pixels. The destination rect equals the bitmap's own size, so the image is not
            // scaled.
            canvas.drawBitmap(source, rect, oval, paint);

            // Picasso expects a transformation that returns a new bitmap to recycle its input.
            // Here shape is always newly created, so source is always recycled.
            if (source != shape) {
                source.recycle();
            }

            return shape;
        }

        @Override
        public String key() {
            return "newsflash_optin_image";
        }
    }
}
