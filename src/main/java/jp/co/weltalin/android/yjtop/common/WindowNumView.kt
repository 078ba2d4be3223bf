/*
 * Shows a tab count as text laid over an icon, using either the home-header icon/text pair or the
 * browser-footer pair depending on the forHome flag. setForHome shows one pair and hides the
 * other. setIconAndColor, setImageTintList and the badge update all act on whichever pair the flag
 * currently selects. updateTabCount posts the badge update to a main-thread handler, and the
 * posted code reads the flags and the selected views only when it runs. That update places the
 * text with constraint biases derived from the drawable's width, and writes layout params and text
 * only when they differ from what is already set.
 */
package jp.co.weltalin.android.yjtop.common

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams as ConstraintLayoutParams
import jp.co.weltalin.android.yjtop.databinding.WindowNumBinding
import jp.co.weltalin.android.yjtop.R

/**
 * タブ数を表示するView
 */
class WindowNumView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the layout's children become children of this
     * ConstraintLayout.
     */
    private val binding = WindowNumBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Main-looper handler; posted badge updates run in a later main-thread message rather than
     * inside the caller's frame.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * きせかえが適用されているかどうか
     */
    private var kisekae = false

    /**
     * ホーム画面に表示しているかどうか
     */
    private var forHome = false

    /**
     * きせかえ適用時かどうかによってbiasを変更する
     */
    private val verticalBias: Float
        get() = if (forHome) {
            // Picked by the two flags, for example forHome true and kisekae false gives 0.58.
            if (kisekae) 0.63f else 0.58f
        } else {
            if (kisekae) 0.43f else 0.56f
        }

    /**
     * きせかえ適用時かどうかによってbiasを変更する
     */
    private val horizontalBias: Float
        get() = if (forHome) {
            if (kisekae) 0.63f else 0.42f
        } else {
            if (kisekae) 0.555f else 0.45f
        }

    /**
     * Resolved from forHome on every access, so calls made before setForHome(true) act on the
     * footer pair.
     */
    private val imageView: ImageView
        get() = if (forHome) binding.headerIconWindow else binding.browserFooterWindow

    private val textView: TextView
        get() = if (forHome) binding.headerIconWindowNum else binding.browserFooterWindowNum

    /**
     * アイコン画像と文字色を設定する
     */
    fun setIconAndColor(imageResId: Int, colorResId: Int) {
        imageView.setImageResource(imageResId)
        // The color resource is resolved with no theme.
        textView.setTextColor(binding.root.resources.getColor(colorResId, null))
    }

    private fun updateBadge(
            tabCount: Int, imageView: ImageView, textView: TextView,
            verticalBias: Float, horizontalBias: Float
    ) {
        val imageViewWidth = imageView.measuredWidth.toFloat()
        // A width of zero means the view has not been measured yet, so this call applies neither
        // position nor count.
        if (imageViewWidth <= 0.0f) {
            return
        }

        // drawableからサイズを取得
        val imageDrawableWidth = imageView.drawable.intrinsicWidth.toFloat()
        // imageView内でのdrawableの左右の余白
        val rightMargin = (imageViewWidth - imageDrawableWidth) / 2
        // 親要素から見た相対位置取得
        val bias = (imageDrawableWidth * horizontalBias + rightMargin) / imageViewWidth

        val layoutParams = textView.layoutParams
        if (layoutParams !is ConstraintLayoutParams) {
            return
        }

        // Layout params are reassigned only on change, because assigning them requests a new
        // layout.
        if (layoutParams.horizontalBias != bias || layoutParams.verticalBias != verticalBias) {
            layoutParams.horizontalBias = bias
            layoutParams.verticalBias = verticalBias
            textView.layoutParams = layoutParams
        }

        // Counts of 100 or more show a fixed string resource instead of the number.
        val text = if (tabCount < 100) {
            tabCount.toString()
        } else {
            binding.root.resources.getString(R.string.notification_num_hundred)
        }
        if (text != textView.text) {
            textView.text = text
        }
    }

    fun setImageTintList(colorStateList: ColorStateList?) {
        imageView.imageTintList = colorStateList
    }

    fun updateTabCount(tabCount: Int) {
        postUpdate(tabCount, handler)
    }

    /**
     * Defaults to the view's main-looper handler; the caller may pass another handler to control
     * where the update runs.
     */
    fun postUpdate(tabCount: Int, handler: Handler = this.handler) {
        handler.post { updateBadge(tabCount, imageView, textView, verticalBias, horizontalBias) }
    }

    /**
     * Exactly one of the two icon/text pairs stays visible after this call.
     */
    fun setForHome(forHome: Boolean) {
        this.forHome = forHome
        binding.browserFooterWindow.visibility = if (forHome) GONE else VISIBLE
        binding.browserFooterWindowNum.visibility = if (forHome) GONE else VISIBLE
        binding.headerIconWindow.visibility = if (forHome) VISIBLE else GONE
        binding.headerIconWindowNum.visibility = if (forHome) VISIBLE else GONE
    }

    /**
     * Only stores the flag; the biases change on the next posted update.
     */
    fun setKisekae(kisekae: Boolean) {
        this.kisekae = kisekae
    }

    companion object
}
