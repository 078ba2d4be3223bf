/*
 * Loads an image from an http URL or a local path, subsampled according to the requested size and
 * the screen density. createBitmap falls back to decoding the not-found drawable when the URL is
 * empty or the download yields no file, and caches results in memory keyed by the URL alone.
 * getResizeImage calls getSampleSize, which decodes only the bounds, then decodes the pixels with
 * that sample size.
 */
package jp.co.weltalin.android.yjtop2.service.ImageJob;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop2.utils.ImageCache;

/**
 * 画像を取得するクラス。
 * {@link ImageJob} を継承する。
 */
public class ImageJobUrl extends ImageJob {

	private static final String TAG = ImageJobUrl.class.getSimpleName();

	private final String mUrl;
	private final int mWidth;
	private final int mHeight;

	/**
	 * @param view ImageView imageView
	 * @param url ImageURL
	 * @param width リサイズする画像の幅。
	 * @param height リサイズする画像の高さ。
	 * @param notFoundResourceId 読込失敗時のリソースID
	 */
	public ImageJobUrl(ImageView view, String url, int width, int height, int notFoundResourceId) {
		super(view, notFoundResourceId);
		this.mUrl = url;
		this.mWidth = width;
		this.mHeight = height;
	}


	@Override
	protected void createBitmap() {
		if(TextUtils.isEmpty(mUrl)) {
			mBmp = BitmapFactory.decodeResource(mRes, mNotFoundResourceId);
		} else {
			mBmp = ImageCache.getCache(mUrl);
			// A recycled cached bitmap can no longer be drawn, so it is handled like a cache miss
			// and loaded again.
			if (mBmp == null || mBmp.isRecycled()) {
				if(mUrl.startsWith("http")){
					// ファイルキャッシュから画像を取得する
					String path = writeImageFile(mUrl);
					if (path == null) {
						mBmp = BitmapFactory.decodeResource(mRes, mNotFoundResourceId);
					} else {
						mBmp = getResizeImage(path, mWidth, mHeight, false);
						ImageCache.addCache(mUrl, mBmp);
					}
				}else{
					// URLがFileの場合はそのまま取得する
					mBmp = getResizeImage(mUrl, mWidth, mHeight, false);
					ImageCache.addCache(mUrl, mBmp);
				}
			}
		}
	}

	protected static Bitmap getResizeImage(String path, int pxWidth, int pxHeight, boolean do_fit) {
		Bitmap bitmap = null;
		float scale_density = YJAApplication.getDensity();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The requested sizes are scaled by density; for example, 100x100 at density 2.0 becomes a
		// target of 200x200 pixels.
		int sample = getSampleSize(path, (int)(pxWidth * scale_density), (int)(pxHeight * scale_density), options);

		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);

		return bitmap;
	}

	/**
	 * 縮小率を計算する。
	 *
	 * @param path 画像のPath
	 * @param pxWidth 縮小する幅(pixel)
	 * @param pxHeight 縮小する高さ(pixel)
	 * @param options ビットマップ作成指定
	 * @return 縮小率
	 */
	private static int getSampleSize(String path, float pxWidth, float pxHeight, BitmapFactory.Options options ) {
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sample;
		// Example: a 1000x800 image with a 200x200 target gives ratios 5.0 and 4.0; the max is
		// cast to 5, its square root 2.236 is floored to 2, and squaring gives 4. An image smaller
		// than the target gives 0.
		sample = (int)Math.pow(Math.floor(Math.sqrt((int)Math.max(options.outWidth / pxWidth, options.outHeight / pxHeight))), 2);

		return sample;
	}
}
