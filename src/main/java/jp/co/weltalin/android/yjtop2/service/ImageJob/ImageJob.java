/*
 * Loads an image off the UI thread and hands it to an ImageView on the main thread. Construction
 * immediately shows the not-found resource in the view and records any Token found in its tag. A
 * worker then calls run(), which has the subclass's createBitmap() fill mBmp and posts a
 * FrontendTask to the foreground handler. FrontendTask applies mBmp, or the not-found resource
 * when mBmp is null, unless the job was cancelled or the view's Token object has changed since.
 * writeImageFile() is the shared helper that downloads a URL into a file cache kept for 24 hours.
 */
package jp.co.weltalin.android.yjtop2.service.ImageJob;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.weltalin.android.yjtop.common.YDigest;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.common.YFileTools;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

public abstract class ImageJob {

	private static final String TAG = ImageJob.class.getSimpleName();

	/**
	 * 読み込んだ画像のBitmap。
	 */
	protected Bitmap mBmp;

	/**
	 * 読み込み失敗時に使用する画像のリソースID。
	 */
	protected int mNotFoundResourceId;

	protected final Resources mRes = (YJAApplication.getAppContext()).getResources();

	/**
	 * 取得しようとしている画像をセットするViewのリファレンス。
	 */
	protected SoftReference mImageViewRef;

	/**
	 * Volatile because cancel() may set it on one thread while the download loop and FrontendTask
	 * read it on others; once it is true, writeImageFile returns null and FrontendTask leaves the
	 * view untouched.
	 */
	public volatile boolean mIsCancel = false;

	/**
	 * Viewに紐づくトークン。
	 */
	Token mImageToken;

	/**
	 * 画像の取得を行う。
	 *
	 * @param view                画像をセットするView
	 * @param notFoundResourceId 読み込み失敗時に使用する画像
	 */
	public ImageJob(ImageView view, int notFoundResourceId) {
		// This runs on the constructing thread and touches the view, so jobs have to be created on
		// the main thread.
		excuteImageJob(view, notFoundResourceId);
	}

	/**
	 * 画像の取得を行う。
	 *
	 * @param view                画像をセットするView
	 * @param notFoundResourceId 読み込み失敗時に使用する画像
	 * @param thumbnailWidth     画像の幅(未使用)
	 * @param thumbnailHeight    画像の高さ(未使用)
	 */
	public ImageJob(ImageView view, int notFoundResourceId, int thumbnailWidth, int thumbnailHeight) {
		excuteImageJob(view, notFoundResourceId);
	}

	private void excuteImageJob(ImageView view, int notFoundResourceId) {
		if (view != null) {
			view.setImageResource(notFoundResourceId);

			// 画像をセットしようとしているViewにTokenが存在する場合保持する。
			if (view.getTag() instanceof Token) {
				mImageToken = (Token) view.getTag();
			}
		}
		this.mNotFoundResourceId = notFoundResourceId;
		// The reference is created even for a null view; getImageView() and FrontendTask then get
		// null back and set nothing.
		this.mImageViewRef =  new SoftReference(view);
	}

	/**
	 * 取得待ちのジョブを中止する。
	 */
	public void cancel() {
		mIsCancel = true;
	}

	/**
	 * 取得できた画像のBitmapを返す。
	 * {@link #excuteImageJob(ImageView, int)}後、バックグラウンドで
	 * 取得が完了したタイミングで取得できる。
	 *
	 * @return 取得した画像のBitmap.
	 */
	public Bitmap getBitmap() {
		return mBmp;
	}

	/**
	 * ImageView
	 * {@link ImageJob#getBitmap()} の結果をセットするViewを取得する。
	 * 
	 * @return 画像をセットする予定のImageView
	 */
	public ImageView getImageView() {
		return (ImageView)mImageViewRef.get();
	}

	/**
	 * 画像を生成し、生成後にフロントで画像をセットする処理を登録する。
	 */
	public void run() {
		// Exceptions from createBitmap are only printed, so the FrontendTask below is still posted
		// and shows the not-found resource when mBmp stayed null.
		try {
			createBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Bitmapの生成が終了したらHandlerをつかってフロント側で画像の設定を実行する
		YJAApplication.getForgroundHandler().post(new FrontendTask(this));
	}

	/**
	 * Bitmapを生成する。
	 */
	protected abstract void createBitmap();


	/**
	 * 画像を取得してファイルにキャッシュ保存する。
	 *
	 * @param urlStr 画像を取得するURL
	 * @return キャッシュした画像のパス。以下の場合にはnullとなる。
	 * <ul>
	 *     <li>バックエンドで処理がキャンセルされた場合</li>
	 *     <li>有効なキャッシュファイルが存在しない場合</li>
	 *     <li>MalformedURLExceptionが発生した場合</li>
	 *     <li>IOExceptionが発生した場合</li>
	 * </ul>
	 */
	protected String writeImageFile(final String urlStr) {
		BufferedInputStream bis = null;
        FileOutputStream os = null;

		String path = null;
		File file = null;
		try {
			URL url = TaskApiJob.feedUrl(urlStr);

			String name = YDigest.md5(url.toString());
			String cacheDir = YFileTools.getImageCacheDir();
			file = new File(cacheDir, name);

			// Zero means there is no usable cache, so the elapsed time below becomes the whole
			// current epoch time and far exceeds the 24-hour window.
			long fileLastModified = 0;
			if(file.exists() && file.length() > 0){
				fileLastModified = file.lastModified();
			}else{
				//length=0 ファイルは削除してキャッシュ無しにする
				if(file.exists() && file.length()==0){
					file.delete();
				}
			}
			long elapsed = System.currentTimeMillis() - fileLastModified;

			//キャッシュ有効期限24時間。期限外の場合のみ取得する
			if( elapsed < 0 || elapsed > (1000*60*60*24) ){
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(3000);
				con.setReadTimeout(5000);

				con.setRequestProperty("HOST", url.getHost());
				con.setRequestProperty("User-Agent", YJAApplication.getBrowserUserAgent());

				//ホスト名に octfs を含む場合は If-Modified-Since ヘッダーを送らない
				if(url.getHost().contains("octfs") == false){
					con.setIfModifiedSince(fileLastModified); // キャッシュファイルの最終更新日時を送る
				}

				con.connect();

				if(con.getResponseCode() == 304){
					// 更新不要(サーバーの最終更新日時とローカルの最終更新日時が同じ)
					file.setLastModified(System.currentTimeMillis()); // 最終更新時間を現在時刻に更新

				}else if(con.getResponseCode() == 200){

					bis = new  BufferedInputStream(con.getInputStream());
		            os = new FileOutputStream(file);
		            byte[] buf = new byte[1024 * 4];

					// Copies in 4 KB chunks and checks for cancellation before each read;
					// returning here leaves os open, so the finally block closes it and deletes
					// the partial file.
					while(true){
						if(mIsCancel){
							return null;
						}
						int readByte = bis.read(buf);
						if(readByte <= 0){
							break;
						}
						os.write(buf, 0, readByte);
					}

					os.close(); // はやめに閉じる
					os = null; //finallyで2回閉じないようにnullに上書き

					if(mIsCancel){
						return null;
					}
				}
			}

			// This is reached after a fresh cache hit, a 304, a completed 200 download, or any
			// other status code; in each case a path is returned only when a non-empty file
			// exists.
			if(file.exists() && file.length() != 0){
    	    	path = file.getAbsolutePath();
    	    }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (bis != null) {
            	try {
					bis.close();
				} catch (IOException e) {
				}
            }
            // os is still non-null only when the copy loop was left by cancellation or by an
            // exception, which is the condition for removing the file below.
            if (os != null) {
            	try {
					os.close();
				} catch (IOException e) {
				}
				// 書き込み途中のファイルはキャッシュとして残さない
				if (file != null) {
					file.delete();
				}
            }
		}
		return path;
	}

	/**
	 * 画像を指定のViewにセットするRunnableクラス。
	 * Viewのトークンがジョブ開始時と異なる場合にはセットしない。
	 */
	static class FrontendTask implements Runnable {

		final ImageJob job;

		FrontendTask(ImageJob job) {
			this.job = job;
		}
		/**
		 * フロントエンド処理となるタスク。BackgroundThreadでのイメージの生成処理が終わって、フロントで画像をイメージをセットする。
		 *
		 */
		public void run() {

			if(job.mIsCancel == false){

				ImageView imageView = (ImageView)job.mImageViewRef.get();
				if(imageView != null){
					// The check applies only when both the job and the view carry a Token; if
					// either side has none, the image is set even when the view has been reused.
					if(job.mImageToken != null && imageView.getTag() instanceof Token){
						Token token = (Token)imageView.getTag();
						if(job.mImageToken.object.equals(token.object) == false){
							//Asyncに送信された開始時のIDと返ってきた完了時のIDが違うのでスキップ
							return;
						}
					}
				}

				if(job.mBmp != null){
					if(imageView != null){
						imageView.setImageBitmap(job.mBmp);
					}
				}else{
					//Bitmapが取得できなかったら読込失敗時のリソースを設定
					if(imageView != null && job.mBmp == null){
						imageView.setImageResource(job.mNotFoundResourceId);
					}
				}
			}
		}
	}

	public static class Token {
		Object object;
		
		public Token(Object object) {
			this.object = object;
		}
	}
}
