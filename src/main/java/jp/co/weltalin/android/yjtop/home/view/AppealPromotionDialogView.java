/*
 * Promotion dialog body that forwards taps on its main image as accept and taps on its close
 * button as dismiss to an optional AppealButtonListener, wired once inflation finishes. loadImage
 * and loadMaskedImage fetch remote images with Picasso while skipping both its memory cache and
 * the HTTP cache, so each call goes back to the network. loadMaskedImage also clips the loaded
 * icon, and its placeholder, to the shape of a mask drawable through MaskTransformation.
 */
package jp.co.weltalin.android.yjtop.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import jp.co.weltalin.android.yjtop.R;

public class AppealPromotionDialogView extends FrameLayout {

    private AppealButtonListener buttonListener;

    public AppealPromotionDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppealPromotionDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onAcceptClick(View view) {
        notifyAccept();
    }

    private void onDismissClick(View view) {
        notifyDismiss();
    }

    /**
     * A missing listener is allowed; taps are then ignored.
     */
    private void notifyDismiss() {
        if (buttonListener == null) {
            return;
        }
        buttonListener.onDismiss();
    }

    private void notifyAccept() {
        if (buttonListener == null) {
            return;
        }
        buttonListener.onAccept();
    }

    /**
     * If the load fails the main image falls back to a fixed drawable resource, while
     * placeholderId is shown until the load ends.
     */
    public void loadImage(String url, int placeholderId) {

        ImageView mainImageView = findViewById(R.id.appeal_promotion_main_image);
        Picasso.get()
                .load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .error(R.drawable.yjt_p1_pickup_vi)
                .placeholder(placeholderId)
                .into(mainImageView);
    }


    /**
     * Picasso applies transformations only to the loaded bitmap, so the placeholder is decoded and
     * masked here on the calling thread to match the final icon's shape. The error drawable is the
     * mask itself.
     */
    public void loadMaskedImage(String url, int placeholderId) {

        MaskTransformation maskTransformation = new MaskTransformation(getContext());
        Bitmap placeholderBitmap = BitmapFactory.decodeResource(getResources(), placeholderId);
        Drawable placeholderDrawable = new BitmapDrawable(getResources(), maskTransformation.transform(placeholderBitmap));
        ImageView icon = findViewById(R.id.appeal_promotion_icon);
        Picasso.get()
                .load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .transform(maskTransformation)
                .error(R.drawable.img_appeal_promotion_mask)
                .placeholder(placeholderDrawable)
                .into(icon);
    }

    /**
     * Child views exist only after inflation, so the click listeners are attached here rather than
     * in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.appeal_promotion_main_image).setOnClickListener(this::onAcceptClick);
        findViewById(R.id.appeal_promotion_close_button).setOnClickListener(this::onDismissClick);
    }

    public void setOnButtonClickListener(AppealButtonListener listener) {
        this.buttonListener = listener;
    }

    public interface AppealButtonListener {
        void onAccept();

        void onDismiss();
    }

    /**
     * Clips a bitmap to the alpha of img_appeal_promotion_mask, stretched to the bitmap's size.
     */
    private static class MaskTransformation implements Transformation {

        private final Drawable maskDrawable;

        MaskTransformation(Context context) {
            maskDrawable = ContextCompat.getDrawable(context, R.drawable.img_appeal_promotion_mask);
        }

        /**
         * Draws the mask into a new ARGB_8888 bitmap of the same size, then draws the source over
         * it with SRC_IN, which keeps source pixels only where the mask is opaque; a transparent
         * mask corner stays transparent in the result. The source is recycled because Picasso
         * expects a transformation to recycle its input when it returns a different bitmap.
         */
        @Override
        public Bitmap transform(Bitmap source) {
            Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            RectF rectF = new RectF(rect);

            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();

            // setBounds changes the shared drawable on every call, scaling it to this source's
            // size.
            maskDrawable.setBounds(rect);
            maskDrawable.draw(canvas);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, rect, rectF, paint);

            if (source != result) {
                source.recycle();
            }

            return result;
        }

        /**
         * A constant key fits because every instance applies the same mask.
         */
        @Override
        public String key() {
            return "appeal_promotion_image";
        }
    }
}
