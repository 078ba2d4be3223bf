/*
 * Decodes an image at its full size from an http URL or a local path. It follows the same flow as
 * the fitted variant, but keys the memory cache with width and height 0 and decodes the file with
 * BitmapFactory without sampling.
 */
package jp.co.weltalin.android.yjtop2.service.ImageJob;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import jp.co.weltalin.android.yjtop2.utils.ImageCache;

/**
 * 画像を取得するクラス。
 * {@link ImageJob} を継承する。
 */
public class ImageJobOriginalSizeUrl extends ImageJob {

	private static final String TAG = ImageJobOriginalSizeUrl.class.getSimpleName();

	private final String mUrl;

	/**
	 * @param view ImageView imageView
	 * @param url ImageURL
	 * @param notFoundResourceId 読込失敗時のリソースID
	 */
	public ImageJobOriginalSizeUrl(ImageView view, String url, int notFoundResourceId) {
		super(view, notFoundResourceId);
		this.mUrl = url;
	}


	@Override
	protected void createBitmap() {
		if(TextUtils.isEmpty(mUrl) == false){
			// メモリキャッシュを確認し、無ければ取得する
			mBmp = ImageCache.getCache(ImageCache.key(mUrl, 0, 0));
			if (mBmp == null) {
				if(mUrl.startsWith("http")){
					// ファイルキャッシュから画像を取得する
					String urlStr = writeImageFile(mUrl);
					if (urlStr != null) {
						//デコードしてキャッシュに保存
						mBmp = decodeImage(urlStr);
						if(mBmp != null){
							ImageCache.addCache(ImageCache.key(mUrl, 0, 0), mBmp);
						}else{
							//Bitmapの生成に失敗した場合はファイルキャッシュを残さない
							ImageCache.deleteFileCache(mUrl);
						}
					}
				}else{
					// URLがFileの場合はキャッシュせずにそのまま取得する
					mBmp = decodeImage(mUrl);
				}
			}
		}
	}

	private Bitmap decodeImage(String path) {
		// decodeFile returns null when the file cannot be decoded; createBitmap treats that as a
		// failure and, for http URLs, responds by deleting the file cache.
		return BitmapFactory.decodeFile(path);
	}
}
