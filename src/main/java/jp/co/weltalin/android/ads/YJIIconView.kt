/*
 * Builds a horizontal row holding a title, a spacer, an icon and, for "popup" feedback data, a
 * second spacer and popup icon, then adds that row to this frame layout with a pressed-state
 * foreground. The data constructor and bind both store the received values in fields and then call
 * buildView. bind first drops the old children and foreground, so a rebuild replaces the row
 * instead of stacking a second one. A click either registers a FeedbackCallback with
 * FeedbackManager and starts YJFeedbackPopupActivity, or hands the stored optout URL to the
 * listener. setDarkTheme recolors whatever children the last build left in the held references.
 */
package jp.co.weltalin.android.ads

import jp.co.weltalin.android.ads.listener.IconViewListener

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.weltalin.android.ads.util.IconImageProvider

import jp.co.weltalin.android.ads.feedback.listener.FeedbackCallback
import jp.co.weltalin.android.ads.feedback.listener.FeedbackManager

import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.feedback.YJFeedbackPopupActivity

/**
 * フィードバック用のアイコンを表示・制御するView。
 */
class YJIIconView : FrameLayout {
    // 各Viewの参照。テーマ切り替え時に変更するため参照を保持しておく
    private var container: LinearLayout? = null
    private var titleView: TextView? = null

    private var iconView: ImageView? = null
    /**
     * Stays null unless the feedback type is "popup", so setDarkTheme skips it through the safe
     * call.
     */
    private var optoutIcon: ImageView? = null

    // 受け取った値
    private var feedbackData: FeedbackData? = null
    var optoutUrl: String? = null
    var login: Boolean? = null
    /**
     * Null is treated as the light theme when the view is built.
     */
    private var darkTheme: Boolean? = null
    var listener: IconViewListener? = null

    /**
     * IconViewを構築する。
     */
    private fun buildView(title: String?, touchColorOnFirst: Int) {
        // This value is captured once by the click listener below, so a later setDarkTheme
        // recolors the views but the popup still gets the theme from the last build.
        val darkThemeOn = darkTheme ?: false

        container = LinearLayout(context).apply {
            val params = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                resources.getDimension(R.dimen.yjiicon_container_height).toInt()
            )
            layoutParams = params
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }

        // Only the pressed state has an entry, so the touch color is drawn over the content only
        // while pressed and nothing is drawn otherwise.
        val background = StateListDrawable()
        try {
            background.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(touchColorOnFirst))
        } catch (e: IllegalArgumentException) {
            // A failure here is only logged, and the view is still built without the pressed
            // overlay.
            e.printStackTrace()
        }

        foreground = background

        // The listener sits on the whole frame, so a tap on the title also counts as a tap on the
        // icon.
        setOnClickListener { onIconClicked(this, darkThemeOn, it) }

        // 表示するテキスト
        titleView = TextView(context).apply {
            val params = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                resources.getDimension(R.dimen.yjiicon_text_height).toInt()
            )
            layoutParams = params
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.yjiicon_text_size))
            gravity = Gravity.CENTER_VERTICAL
            typeface = Typeface.SANS_SERIF
            maxLines = 1
            text = title
            if (darkThemeOn) {
                setTextColor(resources.getColor(R.color.yjiicon_text_dark))
            } else {
                setTextColor(resources.getColor(R.color.yjiicon_text_light))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // This property exists from API 28, and turning it off stops fallback fonts from
                // adding line height inside the fixed text height.
                isFallbackLineSpacing = false
            }
            container?.addView(this)
        }

        // マージン
        View(context).apply {
            // A zero-height view with a fixed width that acts only as a horizontal gap in the row.
            layoutParams = LayoutParams((resources.getDimension(R.dimen.yjiicon_text_margin).toInt()), 0)
            container?.addView(this)
        }

        // アイコン
        iconView = ImageView(context).apply {
            val px = resources.getDimension(R.dimen.yjiicon_icon_size).toInt()
            layoutParams = LayoutParams(px, px)
            if (darkThemeOn) {
                IconImageProvider().createDarkBitmap()
                setImageResource(R.drawable.yjiicon_icon_dark)
            } else {
                IconImageProvider().createLightBitmap()
                setImageResource(R.drawable.yjiicon_icon_light)
            }
            container?.addView(this)
        }

        // ポップアップが表示される場合
        if (feedbackData?.type == "popup") {
            // マージン
            View(context).apply {
                layoutParams = LayoutParams((resources.getDimension(R.dimen.yjiicon_popup_icon_margin).toInt()), 0)
                container?.addView(this)
            }

            // ポップアップ用アイコン
            optoutIcon = ImageView(context).apply {
                val px = resources.getDimension(R.dimen.yjiicon_popup_icon_size).toInt()
                layoutParams = LayoutParams(px, px)
                if (darkThemeOn) {
                    setImageResource(R.drawable.yjiicon_popup_icon_dark)
                } else {
                    setImageResource(R.drawable.yjiicon_popup_icon_light)
                }
                container?.addView(this)
            }
        }

        // 組み立て
        this.addView(container)
    }

    /**
     * Icon View押下時の処理
     */
    private fun onIconClicked(icon: YJIIconView, isDarkTheme: Boolean, view: View) {
        // icon is always this view, as passed by the click listener in buildView.
        val popUpData = icon.feedbackData
        when {
            // ポップアップ表示
            popUpData?.type == "popup" && popUpData.enquete.isNotEmpty() -> {
                // 高速に連打しても処理が1度しか呼ばれないようにする
                icon.isEnabled = false
                // The key comes from the data's hashCode, and the callback unregisters itself with
                // the same key once the popup reports closing.
                val key = popUpData.hashCode().toString()
                FeedbackManager.register(key, object : FeedbackCallback {
                    override fun onPopupClosed(optoutUrl: String?) {
                        icon.isEnabled = true
                        icon.listener?.onPopupClosed(optoutUrl)
                        FeedbackManager.unregister(key)
                    }

                    override fun onPopupEvent(optoutUrl: String?) {
                        icon.listener?.onPopupEvent(optoutUrl)
                    }
                })
                val intent = Intent(icon.context, YJFeedbackPopupActivity::class.java)
                // putExtra takes this value only because FeedbackData is Parcelable or
                // Serializable.
                intent.putExtra("FEEDBACK_DATA", popUpData)
                intent.putExtra("IS_LOGIN", icon.login)
                intent.putExtra("IS_DARK_THEME", isDarkTheme)

                // The listener hears about the open before the activity is started.
                icon.listener?.onPopupOpen()
                icon.context.startActivity(intent)
            }

            // ポップアップ表示ではない、または該当データがないときはオプトアウトページを表示
            else -> icon.listener?.onOptout(icon.optoutUrl)
        }
    }

    /**
     * Both constructors call this, and a parent that adds the view with its own params replaces
     * it.
     */
    private fun applyDefaultLayoutParams() {
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * 引数に応じてテーマを切り替える
     * @param isDarkTheme ダークテーマを有効化する場合にtrueを指定する。
     */
    fun setDarkTheme(isDarkTheme: Boolean) {
        darkTheme = isDarkTheme
        if (isDarkTheme) {
            titleView?.setTextColor(resources.getColor(R.color.yjiicon_text_dark))
            // A later theme change uses bitmaps from IconImageProvider, while buildView sets
            // drawable resources.
            iconView?.setImageBitmap(IconImageProvider().createDarkBitmap())
            optoutIcon?.setImageResource(R.drawable.yjiicon_popup_icon_dark)
        } else {
            titleView?.setTextColor(resources.getColor(R.color.yjiicon_text_light))
            iconView?.setImageBitmap(IconImageProvider().createLightBitmap())
            optoutIcon?.setImageResource(R.drawable.yjiicon_popup_icon_light)
        }
    }

    /**
     * Stores all values and builds the children at once, for creation from code.
     */
    constructor(
        context: Context,
        feedbackData: FeedbackData?,
        title: String?,
        optoutUrl: String?,
        isLogin: Boolean,
        isDarkTheme: Boolean?,
        listener: IconViewListener,
        touchColorOnFirst: Int
    ) : super(context) {
        this.feedbackData = feedbackData
        this.optoutUrl = optoutUrl
        this.login = isLogin
        this.darkTheme = isDarkTheme
        this.listener = listener

        applyDefaultLayoutParams()
        buildView(title, touchColorOnFirst)
    }

    /**
     * Used for inflation, and it leaves the view empty until bind is called.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(context, attrs, defStyleAttr, defStyleRes) {
        applyDefaultLayoutParams()
    }

    /**
     * 受け取ったデータでviewを更新する。
     * @param isDarkTheme ダークテーマを有効化する場合にtrueを指定する。
     */
    @JvmOverloads
    fun bind(feedbackData: FeedbackData?, title: String?, optoutUrl: String?, isLogin: Boolean, isDarkTheme: Boolean?, listener: IconViewListener, touchColorOnFirst: Int = Color.parseColor("#401987E5")) {
        // The old references are cleared before rebuilding so setDarkTheme never touches views
        // from an earlier build, such as a popup icon the new data no longer has.
        titleView = null
        iconView = null
        optoutIcon = null
        this.feedbackData = feedbackData
        this.optoutUrl = optoutUrl
        this.login = isLogin
        this.darkTheme = isDarkTheme
        this.listener = listener
        // buildView installs a new pressed-state foreground, so the old one is dropped here.
        foreground = null
        removeAllViews()
        buildView(title, touchColorOnFirst)
    }

    companion object
}
