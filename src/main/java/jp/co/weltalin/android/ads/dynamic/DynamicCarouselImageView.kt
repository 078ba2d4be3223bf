/*
 * Shows one carousel image that it downloads through ImageLoadTask on the thread-pool executor,
 * sized to the view's layout params, and reports the outcome to an ImageLoadListener with the id
 * the caller gave. The loading flag allows one download at a time and is cleared by either
 * callback. A shown bitmap sets isLoaded and fades in over 100 ms. On failure a placeholder chosen
 * by the palette may be shown, the listener gets null name and bitmap, and isLoaded ends false.
 */
package jp.co.weltalin.android.ads.dynamic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import jp.co.weltalin.android.ads.R
import jp.co.weltalin.android.ads.dynamic.ImagePalette

/**
 * カルーセル部分のイメージビューです。
 */
class DynamicCarouselImageView : AppCompatImageView {

    private var palette: ImagePalette? = null
    private var listener: ImageLoadListener? = null
    private var imageId = 0
    private var loading = false
    var isLoaded = false
        private set

    /**
     * イメージのダウンロード完了を通知します。
     */
    interface ImageLoadListener {
        fun onImageLoaded(id: Int, name: String?, bitmap: Bitmap?)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * イメージのダウンロードを開始します。
     * @param url ダウンロード対象のURL
     * @param id イメージに割り当てるID (コールバックで返されます)
     * @param palette カラーパレット (デフォルト画像の設定に利用します)
     * @param listener ダウンロードの完了を通知するリスナー
     */
    fun load(url: String, id: Int, palette: ImagePalette?, listener: ImageLoadListener?) {
        // A call made while a download runs is dropped, so the earlier id, palette and listener
        // stay in use.
        if (loading) return

        loading = true
        imageId = id
        this.palette = palette
        this.listener = listener

        val task = ImageLoadTask()
        task.setListener(loadCallback)
        // The view must already have layout params, because their width and height are read here
        // as the decode size.
        task.setSize(layoutParams.width, layoutParams.height)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
    }

    /**
     * ダウンロード状態をリセットします。
     */
    fun clearLoaded() {
        // Only the flag is reset: the shown image stays and a running download is not stopped.
        isLoaded = false
    }

    /**
     * Any bitmap shown here counts as loaded, including the placeholders from onLoadFailed.
     */
    override fun setImageBitmap(bm: Bitmap) {
        super.setImageBitmap(bm)
        isLoaded = true
        val anim: Animation = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 100
        startAnimation(anim)
    }

    private val loadCallback: ImageLoadTask.ImageLoadTaskListener = object : ImageLoadTask.ImageLoadTaskListener {
        override fun onLoadResult(name: String?, bitmap: Bitmap?) {
            if (bitmap != null) {
                setImageBitmap(bitmap)
            }
            // The listener is called even when bitmap is null, so it must handle a null image.
            listener?.onImageLoaded(imageId, name, bitmap)
            loading = false
            // Only the success path makes the view visible; a failure leaves visibility as it was.
            visibility = VISIBLE
        }

        override fun onLoadFailed() {
            // With no palette, no placeholder is drawn and the previous image stays on screen.
            palette?.also { p ->
                if (p.isEmpty) {
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.no_image_default)
                    if (bitmap != null) {
                        setImageBitmap(bitmap)
                    }
                } else {
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.no_image)
                    if (bitmap != null) {
                        setImageBitmap(bitmap)
                    }
                }
            }
            listener?.onImageLoaded(imageId, null, null)
            loading = false
            // The placeholder's setImageBitmap set isLoaded to true, so this reset must stay after
            // it to report the failure.
            isLoaded = false
        }
    }

    companion object
}
