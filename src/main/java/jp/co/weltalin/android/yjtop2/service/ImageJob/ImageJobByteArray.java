package jp.co.weltalin.android.yjtop2.service.ImageJob;

import android.widget.ImageView;

import jp.co.weltalin.android.common.YBitmap;
import jp.co.weltalin.android.yjtop.YJAApplication;

/**
 * byte[] から画像を取得するクラス。
 * {@link ImageJob} を継承する。
 */
public class ImageJobByteArray extends ImageJob {

	private final byte[] mBuf;

	/**
	 * @param view ImageView imageView
	 * @param buf byte[]
	 * @param notFoundResourceId 読込失敗時のリソースID
	 */
	public ImageJobByteArray(ImageView view, byte[] buf, int notFoundResourceId) {
		super(view, notFoundResourceId);
		this.mBuf = buf;
	}

	/**
	 * An empty or null buffer decodes the fallback resource instead, so mBmp is still produced for
	 * the view.
	 */
	protected void createBitmap() {
		if (mBuf != null && mBuf.length != 0) {
			mBmp = YBitmap.createBitmap(mBuf);
		}else{
			mBmp = YBitmap.createBitmap(YJAApplication.getAppContext(), mNotFoundResourceId);
		}
	}
}
