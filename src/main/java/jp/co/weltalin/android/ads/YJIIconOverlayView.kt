/*
 * Builds a small tappable overlay badge, with text, an icon and an optional close mark, pinned to
 * the top-right or top-left of its parent. Taps go to an opt-out callback, a feedback popup
 * activity or an in-banner feedback view. The data constructor, update and updateDarkTheme all
 * store their inputs in fields and then call setupLayout, which throws away the old view tree and
 * builds a new one from those fields. The theme getters, the position and the feedback type decide
 * the colors, corner shape, gravity and which of the three click listeners is attached. Popup
 * results come back through FeedbackListenerStore and re-enable the container.
 */
package jp.co.weltalin.android.ads

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.TouchDelegate
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.feedback.YJFeedbackPopupActivity
import jp.co.weltalin.android.ads.listener.AdActionListener
import jp.co.weltalin.android.ads.listener.InbannerListener
import jp.co.weltalin.android.ads.listener.OptOutListener
import jp.co.weltalin.android.ads.feedback.listener.FeedbackListenerStore
import jp.co.weltalin.android.ads.feedback.listener.FeedbackResultListener

/**
 * アイコンオーバーレイの広告枠
 *
 * @property isDarkTheme ダークテーマとして表示するか
 * @property optoutUrl 指定されたURLを利用してX広告の外部サービスの設定画面を表示する
 * @property isLogin ログイン状態かどうか
 * @property position アイコンオーバーレイ表示位置
 * @property listener アイコンオーバーレイタップ時のコールバック
 */
class YJIIconOverlayView : FrameLayout {

    companion object

    /**
     * Outer wrapper added directly to this view; it carries the gravity and bottom padding and
     * owns the TouchDelegate that widens the tap area. A new one replaces it on every setupLayout.
     */
    private lateinit var containerWrapper: FrameLayout

    /**
     * Horizontal row holding the spaces, text, icon and optional close icon. It gets the click
     * listener and is disabled while a popup survey is open.
     */
    private lateinit var container: LinearLayout

    /**
     * アイコンオーバーレイの説明文
     */
    private lateinit var iIconTextView: TextView

    /**
     * アイコンオーバーレイのアイコン
     */
    private lateinit var iIconImageView: ImageView

    /**
     * アイコンオーバーレイの閉じるボタン
     */
    private lateinit var iIconCloseImageView: ImageView

    /**
     * Decides both the wrapper gravity and which bottom corner of the container is rounded.
     */
    private var position: YJIIconOverlayPosition = YJIIconOverlayPosition.TOP_RIGHT

    /**
     * Drawn as the container's foreground, only in the pressed state.
     */
    @ColorInt
    private var highlightColor: Int = Color.parseColor("#401987E5")

    /**
     * The four Space fields are created once per view instance and reused by every rebuild, which
     * is why setupLayout empties the old container first. Width comes from a dimension resource;
     * height is 0 because the container fixes the row height.
     */
    private val spaceLeftToText: Space by lazy {
        return@lazy Space(this.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                this@YJIIconOverlayView.resources.getDimension(R.dimen.iicon_space_left_to_text).toInt(),
                0
            )
        }
    }

    private val spaceTextToIIcon: Space by lazy {
        return@lazy Space(this.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                this@YJIIconOverlayView.resources.getDimension(R.dimen.iicon_space_text_to_iicon).toInt(),
                0
            )
        }
    }

    private val spaceIIconToClose: Space by lazy {
        return@lazy Space(this.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                this@YJIIconOverlayView.resources.getDimension(R.dimen.iicon_space_iicon_to_close).toInt(),
                0
            )
        }
    }

    private val spaceRight: Space by lazy {
        return@lazy Space(this.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                this@YJIIconOverlayView.resources.getDimension(R.dimen.iicon_space_right).toInt(),
                0
            )
        }
    }

    /**
     * Fallback listener that passes the stored URL, possibly null, straight to the opt-out
     * callback.
     */
    private val defaultClickListener =
        OnClickListener {
            listener?.onOptOut(optoutUrl)
        }

    /**
     * Attached only when the feedback type is "popup" and a popup listener exists. With no
     * feedback data a tap does nothing; with an empty enquete it acts like the opt-out listener.
     */
    private val popupClickListener =
        OnClickListener {
            val feedbackData = this.feedbackData ?: return@OnClickListener

            if (feedbackData.enquete.isEmpty()) {
                listener?.onOptOut(optoutUrl)
                return@OnClickListener
            }

            // 設問・選択肢が存在する場合はアンケートを起動
            container.isEnabled = false

            // The view was just disabled. Either result enables it again and unregisters this
            // key.
            val key = feedbackData.hashCode().toString()

            FeedbackListenerStore.register(key, object : FeedbackResultListener {
                override fun onSuccess(message: String) {
                    container.isEnabled = true
                    feedbackPopupListener?.onActionSuccess(message)
                    FeedbackListenerStore.unregister(key)
                }

                override fun onFailure(message: String) {
                    container.isEnabled = true
                    feedbackPopupListener?.onActionFailure(message)
                    FeedbackListenerStore.unregister(key)
                }
            })

            // The extra names are plain string literals, so the activity must read them with
            // exactly the same keys.
            val intent = Intent(context, YJFeedbackPopupActivity::class.java)
            intent.putExtra("FEEDBACK_DATA", feedbackData)
            intent.putExtra("IS_LOGIN", this.isLogin)
            intent.putExtra("IS_DARK_THEME", this.isDarkTheme)

            // Called before startActivity, so the caller sees the start before any success or
            // failure result.
            feedbackPopupListener?.onActionStart()

            this.context.startActivity(intent)
        }

    /**
     * Attached only for type "inbanner" with an inbanner listener set. Null data and an empty
     * enquete are handled as in the popup listener. Otherwise each tap builds a new
     * YJFeedbackInbannerView and hands it to the caller to show, with a null login state treated
     * as false.
     */
    private val inbannerClickListener =
        OnClickListener {
            val feedbackData = this.feedbackData ?: return@OnClickListener

            if (feedbackData.enquete.isEmpty()) {
                listener?.onOptOut(optoutUrl)
                return@OnClickListener
            }

            // 設問・選択肢が存在する場合はインバナーを表示
            feedbackInbannerListener?.onFeedbackShow(
                YJFeedbackInbannerView(context, feedbackData, this.isLogin ?: false, feedbackInbannerListener)
            )
        }

    /**
     * アンケートデータ
     */
    private var feedbackData: FeedbackData? = null

    /**
     * May stay null; every opt-out path passes it through unchanged.
     */
    private var optoutUrl: String? = null

    /**
     * Nullable because the attribute-set constructor never assigns it; the inbanner path reads
     * null as false.
     */
    private var isLogin: Boolean? = null

    /**
     * ダークテーマとして表示するか
     */
    private var isDarkTheme: Boolean = false

    private var listener: OptOutListener? = null

    private var feedbackPopupListener: AdActionListener? = null

    private var feedbackInbannerListener: InbannerListener? = null

    /**
     * Read by createIIconText at each rebuild; null input is stored as an empty string.
     */
    private var iIconText: String = ""

    /**
     * This constructor never calls setupLayout, so the view stays empty and iIconText stays
     * empty until update() runs.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Java callers get overloads for the trailing optional listeners and highlight color. Stores
     * every argument and builds the layout at once, so the view is ready to show after
     * construction; a null isDarkTheme means light theme.
     */
    @JvmOverloads
    constructor(
        context: Context,
        feedbackData: FeedbackData?,
        iIconText: String?,
        optoutUrl: String?,
        isLogin: Boolean,
        isDarkTheme: Boolean?,
        position: YJIIconOverlayPosition,
        listener: OptOutListener,
        feedbackPopupListener: AdActionListener? = null,
        feedbackInbannerListener: InbannerListener? = null,
        @ColorInt highlightColor: Int = Color.parseColor("#401987E5")
    ) : super(context) {
        this.feedbackData = feedbackData
        this.optoutUrl = optoutUrl
        this.isLogin = isLogin
        this.isDarkTheme = isDarkTheme ?: false
        this.position = position
        this.listener = listener
        this.feedbackPopupListener = feedbackPopupListener
        this.feedbackInbannerListener = feedbackInbannerListener
        this.highlightColor = highlightColor
        this.iIconText = iIconText ?: ""
        setupLayout()
    }

    /**
     * The four theme getters are evaluated on each call, so a rebuild after isDarkTheme changes
     * picks up the other set of resources.
     */
    @get:DrawableRes
    private val resIIcon: Int
        get() {
            return if (isDarkTheme) {
                R.drawable.iicon_dark
            } else {
                R.drawable.iicon_light
            }
        }

    @get:ColorRes
    private val resBackgroundColor: Int
        get() {
            return if (isDarkTheme) {
                R.color.iicon_background_dark
            } else {
                R.color.iicon_background_light
            }
        }

    @get:ColorInt
    private val resTextColor: Int
        get() {
            // The text color is a fixed color value, not a resource like the background.
            return if (isDarkTheme) {
                Color.WHITE
            } else {
                Color.BLACK
            }
        }

    @get:DrawableRes
    private val resCloseIcon: Int
        get() {
            return if (isDarkTheme) {
                R.drawable.iicon_close_dark
            } else {
                R.drawable.iicon_close_light
            }
        }

    /**
     * ダークテーマとして表示するかを変更し、表示を作り直す
     */
    fun updateDarkTheme(isDarkTheme: Boolean) {
        // Only the theme changes; feedback data, listeners, text and position keep their current
        // values.
        this.isDarkTheme = isDarkTheme
        setupLayout()
    }

    private fun createCloseIcon(): ImageView {
        val view = ImageView(context)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        view.setImageResource(resCloseIcon)
        return view
    }

    private fun createContainer(): LinearLayout {
        val container = LinearLayout(context)
        container.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            resources.getDimension(R.dimen.iicon_container_height).toInt()
        )
        container.orientation = LinearLayout.HORIZONTAL
        container.gravity = Gravity.CENTER_VERTICAL
        // Already in pixels, since getDimension converts the dimension unit.
        val radiusDp = resources.getDimension(R.dimen.iicon_corner_radius)
        // GradientDrawable corner radii come in x,y pairs for top-left, top-right, bottom-right
        // and bottom-left. TOP_RIGHT rounds only the bottom-left corner and TOP_LEFT only the
        // bottom-right, the corner that faces into the parent.
        container.background = GradientDrawable().apply {
            when (position) {
                YJIIconOverlayPosition.TOP_RIGHT -> {
                    cornerRadii = floatArrayOf(
                        0f, 0f, 0f, 0f, 0f, 0f, radiusDp, radiusDp
                    )
                }

                YJIIconOverlayPosition.TOP_LEFT -> {
                    cornerRadii = floatArrayOf(
                        0f, 0f, 0f, 0f, radiusDp, radiusDp, 0f, 0f
                    )
                }
            }
            setColor(ContextCompat.getColor(context, resBackgroundColor))
        }
        // Only the pressed state has a drawable, so the highlight shows while pressed and nothing
        // is drawn otherwise.
        container.foreground = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(this@YJIIconOverlayView.highlightColor))
        }
        return container
    }

    private fun createContainerWrapper(): FrameLayout {
        val containerWrapper = FrameLayout(context)
        // This when is used as an expression, so it must cover every YJIIconOverlayPosition value;
        // a new enum value needs a branch here.
        val gravity =
            when (position) {
                YJIIconOverlayPosition.TOP_RIGHT -> {
                    Gravity.END or Gravity.TOP
                }

                YJIIconOverlayPosition.TOP_LEFT -> {
                    Gravity.START or Gravity.TOP
                }
            }
        containerWrapper.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            gravity
        )
        // Being clickable lets the wrapper take touches in its padding, which the TouchDelegate
        // then forwards to the container.
        containerWrapper.isClickable = true
        containerWrapper.isFocusable = true
        // The bottom padding extends the wrapper below the visible container, giving a taller tap
        // area in both positions.
        val bottomPadding = resources.getDimension(R.dimen.iicon_wrapper_padding_bottom).toInt()
        when (position) {
            YJIIconOverlayPosition.TOP_RIGHT,
            YJIIconOverlayPosition.TOP_LEFT
                -> {
                containerWrapper.setPadding(0, 0, 0, bottomPadding)
            }
        }
        return containerWrapper
    }

    private fun createIIconImage(): ImageView {
        val view = ImageView(context)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        view.setImageResource(resIIcon)
        return view
    }

    private fun createIIconText(): TextView {
        val view = TextView(context)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        view.text = iIconText
        // COMPLEX_UNIT_PX is used because getDimension has already converted the size to pixels;
        // an sp unit here would scale it twice.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.iicon_text_size))
        view.setTextColor(resTextColor)
        // On API 28 and later this stops fallback fonts from adding extra line height, so such
        // glyphs do not make the text taller than the fixed-height container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.setFallbackLineSpacing(false)
        }
        return view
    }

    /**
     * Rebuilds the whole tree from the current fields and can run any number of times. Children go
     * in order: space, text, space, icon, then the close mark only for a routed feedback type,
     * then the right space.
     */
    private fun setupLayout() {
        // The lazy Space views are still children of the previous container, and Android throws
        // when a view that has a parent is added again, so old containers are emptied first.
        // isInitialized guards the first build.
        if (::container.isInitialized) {
            container.removeAllViews()
        }
        if (::containerWrapper.isInitialized) {
            containerWrapper.removeAllViews()
        }
        removeAllViews()
        containerWrapper = createContainerWrapper()
        container = createContainer()
        container.addView(spaceLeftToText)
        iIconTextView = createIIconText()
        container.addView(iIconTextView)
        container.addView(spaceTextToIIcon)
        iIconImageView = createIIconImage()
        container.addView(iIconImageView)
        // Example: type "popup" with no popup listener matches neither branch and falls to opt-out
        // with no close icon. Only the two feedback branches add spaceIIconToClose and the close
        // icon; on the opt-out branch iIconCloseImageView keeps any earlier value or stays
        // uninitialized.
        val clickListener =
            if (feedbackData?.type == "popup" && feedbackPopupListener != null) {
                container.addView(spaceIIconToClose)
                iIconCloseImageView = createCloseIcon()
                container.addView(iIconCloseImageView)
                popupClickListener
            } else if (feedbackData?.type == "inbanner" && feedbackInbannerListener != null) {
                container.addView(spaceIIconToClose)
                iIconCloseImageView = createCloseIcon()
                container.addView(iIconCloseImageView)
                inbannerClickListener
            } else {
                // optout
                defaultClickListener
            }
        container.addView(spaceRight)
        containerWrapper.addView(container)
        addView(containerWrapper)
        // The listener goes on the container, not the wrapper, so disabling the container in the
        // popup path also blocks taps forwarded by the TouchDelegate.
        container.setOnClickListener(clickListener)

        // アイコンオーバーレイ周辺のタップも container のタップとして扱う
        containerWrapper.post {
            // This runs posted so that the bounds are read after layout, since before layout they
            // are empty. The rect is taken once per rebuild.
            val touchableBounds = Rect()
            containerWrapper.getDrawingRect(touchableBounds)
            // Taps anywhere in the wrapper's rect, padding included, are forwarded to the
            // container.
            val touchDelegate = TouchDelegate(touchableBounds, container)
            containerWrapper.touchDelegate = touchDelegate
        }
    }

    /**
     * アイコンオーバーレイ内容を更新する
     *
     * @param isDarkTheme (optional) ダークテーマとして表示するか
     * @param optoutUrl 指定されたURLを利用してX広告の外部サービスの設定画面を表示する
     * @param isLogin ログイン状態かどうか
     * @param position アイコンオーバーレイ表示位置
     * @param listener アイコンオーバーレイタップ時のコールバック
     * @param feedbackPopupListener アンケートアクション時のコールバック
     * @param highlightColor ハイライト色
     */
    @JvmOverloads
    fun update(
        feedbackData: FeedbackData?,
        iIconText: String?,
        optoutUrl: String?,
        isLogin: Boolean,
        isDarkTheme: Boolean?,
        position: YJIIconOverlayPosition,
        listener: OptOutListener,
        feedbackPopupListener: AdActionListener? = null,
        feedbackInbannerListener: InbannerListener? = null,
        @ColorInt highlightColor: Int = Color.parseColor("#401987E5")
    ) {
        // Same assignments as the data constructor; their order does not matter, since nothing
        // reads them before setupLayout.
        this.feedbackData = feedbackData
        this.optoutUrl = optoutUrl
        this.isLogin = isLogin
        this.iIconText = iIconText ?: ""
        this.isDarkTheme = isDarkTheme ?: false
        this.position = position
        this.listener = listener
        this.feedbackPopupListener = feedbackPopupListener
        this.feedbackInbannerListener = feedbackInbannerListener
        this.highlightColor = highlightColor
        // Clears any foreground on this outer view before the rebuild; the pressed highlight lives
        // on the container, not here.
        foreground = null
        removeAllViews()
        setupLayout()
    }
}
