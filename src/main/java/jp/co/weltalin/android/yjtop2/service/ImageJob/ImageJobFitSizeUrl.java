/*
 * Produces a bitmap scaled to a requested width and height from an http URL or a local path.
 * createBitmap first checks the in-memory cache keyed by URL and size. On a miss it downloads http
 * URLs through writeImageFile, resizes the cached file with fetchResizedImage, and stores
 * successful results back in memory. A failed decode deletes the file cache, so the next attempt
 * downloads again.
 */
package jp.co.weltalin.android.yjtop2.service.ImageJob;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import jp.co.weltalin.android.yjtop2.utils.ImageCache;
import jp.co.weltalin.android.yjtop2.utils.ImageUtil;

/**
 * 画像を取得するクラス。
 * {@link ImageJob} を継承する。
 */
public class ImageJobFitSizeUrl extends ImageJob {

	private static final String TAG = ImageJobFitSizeUrl.class.getSimpleName();

	private final String mUrl;
	private final int mWidth;
	private final int mHeight;
	private final Bitmap.Config mConfig;
	private int mNotFoundResourceWidth;
	private int mNotFoundResourceHeight;

	/**
	 * @param view ImageView imageView
	 * @param url ImageURL
	 * @param width リサイズする画像の幅。
	 * @param height リサイズする画像の高さ。
	 * @param notFoundResourceId 読込失敗時のリソースID
	 */
	public ImageJobFitSizeUrl(ImageView view, String url, int width, int height, int notFoundResourceId) {
		super(view, notFoundResourceId);
		this.mUrl = url;
		this.mWidth = width;
		this.mHeight = height;
		// A null config makes fetchResizedImage use the ImageUtil overload that takes no
		// Bitmap.Config.
		this.mConfig = null;

		mNotFoundResourceWidth = 0;
		mNotFoundResourceHeight = 0;
	}

	/**
	 * @param view ImageView imageView
	 * @param url ImageURL
	 * @param width リサイズする画像の幅。
	 * @param height リサイズする画像の高さ。
	 * @param notFoundResourceId 取得失敗時のリソースID
	 * @param config {@link Bitmap.Config ImageConfig}
	 */
	public ImageJobFitSizeUrl(ImageView view, String url, int width, int height, int notFoundResourceId, Bitmap.Config config) {
		super(view, notFoundResourceId, width, height);
		this.mUrl = url;
		this.mWidth = width;
		this.mHeight = height;
		this.mConfig = config;

		mNotFoundResourceWidth = width;
		mNotFoundResourceHeight = height;
	}


	@Override
	protected void createBitmap() {
		// An empty or null URL leaves mBmp null, so FrontendTask shows the not-found resource.
		if(TextUtils.isEmpty(mUrl) == false){
			// メモリキャッシュを確認し、無ければ取得する
			mBmp = ImageCache.getCache(ImageCache.key(mUrl, mWidth, mHeight));
			if (mBmp == null) {
				// Any string starting with "http", https included, goes through the download
				// cache; anything else is treated as a file path and is not added to the memory
				// cache.
				if(mUrl.startsWith("http")){
					// ファイルキャッシュから画像を取得する
					String urlStr = writeImageFile(mUrl);
					if (urlStr != null) {
						//リサイズしてキャッシュに保存
						mBmp = fetchResizedImage(urlStr);
						if(mBmp != null){
							ImageCache.addCache(ImageCache.key(mUrl, mWidth, mHeight), mBmp);
						}else{
							//Bitmapの生成に失敗した場合はファイルキャッシュを残さない
							ImageCache.deleteFileCache(mUrl);
						}
					}
				}else{
					// URLがFileの場合はキャッシュせずにそのまま取得する
					mBmp = fetchResizedImage(mUrl);
				}
			}
		}
	}

	private Bitmap fetchResizedImage(String path) {
		if(mConfig == null){
			return ImageUtil.getResizeImage(path, mWidth, mHeight, true);
		}else{
			return ImageUtil.getResizeImage(path, mWidth, mHeight, true, mConfig);
		}
	}
}
