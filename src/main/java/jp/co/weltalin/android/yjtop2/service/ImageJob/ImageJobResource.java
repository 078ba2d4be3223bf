package jp.co.weltalin.android.yjtop2.service.ImageJob;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Drawableリソースから画像を取得するクラス。
 * {@link ImageJob} を継承する。
 */
public class ImageJobResource extends ImageJob {

	/**
	 * @param view ImageView imageView
	 * @param drawableId Drawable Id
	 */
	public ImageJobResource(ImageView view, int drawableId) {
		// drawableId is stored as mNotFoundResourceId, so one id is both the placeholder and the
		// decoded image.
		super(view, drawableId);
	}

	protected void createBitmap() {
		mBmp = BitmapFactory.decodeResource(mRes, mNotFoundResourceId);
	}
}
