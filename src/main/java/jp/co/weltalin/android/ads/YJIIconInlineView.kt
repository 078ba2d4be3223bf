/*
 * Builds a clickable badge as a horizontal row: text, a spacer, an icon, then an optional spacer
 * and close icon, and a trailing spacer. rebuildLayout builds it from scratch whenever the data
 * constructor, update or setDarkTheme changes the state fields. A click anywhere on the view goes
 * to one of three handlers chosen during the build: opt-out, a feedback popup activity whose
 * result comes back through FeedbackListenerStore, or an in-banner view handed to a listener.
 * setAdViewGroup makes the view stretch its touch area up and down inside a parent layout through
 * a TouchDelegate that is recomputed after every layout. Theme and highlight colour are read only
 * while building, so a change takes effect on the next rebuild.
 */
package jp.co.weltalin.android.ads

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.feedback.YJFeedbackPopupActivity
import jp.co.weltalin.android.ads.listener.AdActionListener
import jp.co.weltalin.android.ads.listener.FeedbackInbannerListener
import jp.co.weltalin.android.ads.listener.OptOutListener
import jp.co.weltalin.android.ads.sharedlib.util.AdLogger
import jp.co.weltalin.android.ads.feedback.listener.FeedbackListenerStore
import jp.co.weltalin.android.ads.feedback.listener.FeedbackResultListener

/**
 * iIcon InlineView
 *
 * @constructor iIconInlineView
 * @param context コンテキスト
 * @param feedbackData YJFeedbackの設定情報
 * @param iIconText アイコンに表示するテキスト
 * @param optoutUrl オプトアウトURL
 * @param isLogin ユーザーのログイン状況
 * @param isDarkTheme iIconの色設定
 * @param listener オプトアウトリスナー
 * @param feedbackPopupListener アクションリスナー（型がpopup&リスナーnull以外の場合に設定）
 * @param feedbackInbannerListener フィードバックインバナーリスナー（型がinbanner＆リスナーnull以外の場合に設定）
 * @param highlightColor iIconクリック時のつまみハイライト色
 */
public class YJIIconInlineView : FrameLayout {

    companion object

    /**
     * Set only by setAdViewGroup; while it is null, expandTouchArea does nothing.
     */
    private var adContainer: ViewGroup? = null

    /**
     * Assigned by rebuildLayout; iIconCloseImageView is assigned only when a close icon is shown,
     * so reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var container: LinearLayout
    private lateinit var iIconTextView: TextView
    private lateinit var iIconImageView: ImageView
    private lateinit var iIconCloseImageView: ImageView

    /**
     * The lazy spacers are created once and reused on every rebuild; a View can have only one
     * parent, so rebuildLayout detaches them from the old container before adding them to the new
     * one.
     */
    private val spaceTextToIIcon: Space by lazy {
        Space(context).apply {
            layoutParams = LinearLayout.LayoutParams(resources.getDimension(R.dimen.n).toInt(), 0)
        }
    }

    private val spaceIIconToClose: Space by lazy {
        Space(context).apply {
            layoutParams = LinearLayout.LayoutParams(resources.getDimension(R.dimen.l).toInt(), 0)
        }
    }

    private val spaceRight: Space by lazy {
        Space(context).apply {
            layoutParams = LinearLayout.LayoutParams(resources.getDimension(R.dimen.m).toInt(), 0)
        }
    }

    /**
     * Fill of the pressed-state foreground; the constructor and update overwrite it with their own
     * default when no colour is passed.
     */
    private var highlightColor: Int = Color.parseColor("#401987E5")

    /**
     * These three listeners are created once; rebuildLayout only chooses which of them the view
     * uses.
     */
    private val optoutClickListener = OnClickListener {
        onOptoutClick(it)
    }

    private val popupClickListener = OnClickListener {
        onPopupClick(it)
    }

    private val inbannerClickListener = OnClickListener {
        onInbannerClick(it)
    }

    private var feedbackData: FeedbackData? = null
    private var iIconText: String = ""
    private var optoutUrl: String? = null
    /**
     * Stays null only for views made with the attribute-set constructor; the click handlers treat
     * null as false.
     */
    private var isLogin: Boolean? = null
    private var isDarkTheme: Boolean = false
    private var listener: OptOutListener? = null
    private var feedbackPopupListener: AdActionListener? = null
    private var feedbackInbannerListener: FeedbackInbannerListener? = null

    /**
     * コンストラクタ
     */
    @JvmOverloads
    public constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param feedbackData YJFeedbackの設定情報
     * @param iIconText アイコンに表示するテキスト
     * @param optoutUrl オプトアウトURL
     * @param isLogin ユーザーのログイン状況
     * @param isDarkTheme iIconの色設定
     * @param listener オプトアウトリスナー
     * @param feedbackPopupListener アクションリスナー（型がpopupの場合に設定）
     * @param feedbackInbannerListener フィードバックインバナーリスナー（型がinbannerの場合に設定）
     * @param highlightColor iIconクリック時のつまみハイライト色
     */
    @JvmOverloads
    public constructor(
        context: Context,
        feedbackData: FeedbackData?,
        iIconText: String?,
        optoutUrl: String?,
        isLogin: Boolean,
        isDarkTheme: Boolean?,
        listener: OptOutListener,
        feedbackPopupListener: AdActionListener? = null,
        feedbackInbannerListener: FeedbackInbannerListener? = null,
        highlightColor: Int = Color.parseColor("#401987E5")
    ) : super(context) {
        this.feedbackData = feedbackData
        this.iIconText = iIconText ?: ""
        this.optoutUrl = optoutUrl
        this.isLogin = isLogin
        this.isDarkTheme = isDarkTheme ?: false
        this.listener = listener
        this.feedbackPopupListener = feedbackPopupListener
        this.feedbackInbannerListener = feedbackInbannerListener
        this.highlightColor = highlightColor

        // Only this constructor builds content; a view made with the attribute-set constructor
        // stays empty until update or setDarkTheme triggers rebuildLayout.
        rebuildLayout()
    }

    private fun createCloseIcon(): ImageView {
        val imageView = ImageView(context)
        imageView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        imageView.setImageResource(getResCloseIcon())
        return imageView
    }

    /**
     * The choice is fixed when the icon is created, so a theme change needs a rebuild to show.
     */
    private fun getResCloseIcon(): Int {
        return if (isDarkTheme) {
            R.drawable.l
        } else {
            R.drawable.m
        }
    }

    private fun getResIIcon(): Int {
        return if (isDarkTheme) {
            R.drawable.j
        } else {
            R.drawable.k
        }
    }

    private fun getResTextColor(): Int {
        return if (isDarkTheme) {
            Color.WHITE
        } else {
            Color.BLACK
        }
    }

    /**
     * Width wraps the children, height comes from a dimension resource, and the children are
     * centred vertically.
     */
    private fun createContainer(): LinearLayout {
        return LinearLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                resources.getDimension(R.dimen.q).toInt()
            )
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    private fun createIIconImage(): ImageView {
        return ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            setImageResource(getResIIcon())
        }
    }

    private fun createIIconText(): TextView {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            text = iIconText
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.o))
            setTextColor(getResTextColor())
            // setFallbackLineSpacing exists only from API 28, so older devices keep the default
            // line spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setFallbackLineSpacing(false)
            }
        }
    }

    /**
     * optoutUrl may be null and is passed on as is.
     */
    private fun onOptoutClick(view: View) {
        listener?.onOptOut(optoutUrl)
    }

    /**
     * Does nothing without feedbackData; otherwise every click creates a new
     * YJFeedbackInbannerView and passes it to the listener, which also becomes the new view's
     * listener.
     */
    private fun onInbannerClick(view: View) {
        feedbackData?.let {
            feedbackInbannerListener?.onInbannerShown(
                YJFeedbackInbannerView(context,
                    it,
                    isLogin ?: false,
                    feedbackInbannerListener))
        }
    }

    private fun onPopupClick(view: View) {
        feedbackData?.let {
            // With an empty enquete there is nothing to ask, so the click falls back to the
            // opt-out path.
            if (it.enquete.isNotEmpty()) {
                // ポップアップの結果が返るまで無効にする
                isEnabled = false
                // The registration is keyed by the data's hash code string. Either result
                // re-enables the view and removes that registration.
                val key = it.hashCode().toString()
                // The listener is registered before the activity starts, so a result that comes
                // back later can find it under the same key.
                FeedbackListenerStore.register(key, object : FeedbackResultListener {
                    override fun onSuccess(result: String) {
                        isEnabled = true
                        feedbackPopupListener?.onSuccess(result)
                        FeedbackListenerStore.unregister(key)
                    }

                    override fun onFailure(result: String) {
                        isEnabled = true
                        feedbackPopupListener?.onFailure(result)
                        FeedbackListenerStore.unregister(key)
                    }
                })
                val fbIntent = Intent(context, YJFeedbackPopupActivity::class.java)
                fbIntent.putExtra("FEEDBACK_DATA", it)
                fbIntent.putExtra("IS_LOGIN", isLogin)
                fbIntent.putExtra("IS_DARK_THEME", isDarkTheme)
                // onOpen fires before startActivity, so the listener hears of the popup before it
                // appears.
                feedbackPopupListener?.onOpen()
                context.startActivity(fbIntent)
            } else {
                listener?.onOptOut(optoutUrl)
            }
        }
    }

    /**
     * タッチ領域をViewGroupに対して相対的に拡大する関数
     * iIconViewの上下にバッファを確保し、そこをタッチラインとする
     */
    private fun expandTouchArea() {
        // The touch rect is the view's own drawing rect grown by extraHitArea at the top and
        // bottom only; for example, with a 40 px tall view and an extra of 10 px it runs from -10
        // to 50 before conversion.
        adContainer?.let { container ->
            val extraHitArea = resources.getDimension(R.dimen.p).toInt()

            val rect = Rect()
            this.getDrawingRect(rect)
            rect.top -= extraHitArea
            rect.bottom += extraHitArea

            try {
                // rectを@iIconInlineViewから@adContainerの座標系(descendant)に変換
                container.offsetDescendantRectToMyCoords(this, rect)
                // タッチ領域を拡大する
                container.touchDelegate = TouchDelegate(rect, this)
            } catch (e: IllegalArgumentException) {
                AdLogger.error("Failed to expand YJIIconInlineView touchable area. Maybe you've passed the wrong ViewGroup.")
            }
        }
    }

    /**
     * Fully rebuilds the content from the current fields; callers must set those fields first.
     */
    private fun rebuildLayout() {
        // The old container is emptied so that the reused spacers lose their parent before they
        // are added again; without this, addView would throw IllegalStateException.
        if(::container.isInitialized){
            container.removeAllViews()
        }
        // Removes the old container from this view.
        removeAllViews()

        container = createContainer()

        iIconTextView = createIIconText()
        container.addView(iIconTextView)
        container.addView(spaceTextToIIcon)

        iIconImageView = createIIconImage()
        container.addView(iIconImageView)

        var clickListener = optoutClickListener

        var hasClose = false

        // Popup wins when the type is "popup" and a popup listener is set, in-banner when the type
        // is "inbanner" and an in-banner listener is set; any other case, such as "inbanner" with
        // a null listener, keeps the opt-out handler and shows no close icon.
        feedbackData?.let {
            if (it.type == "popup" && feedbackPopupListener != null) {
                clickListener = popupClickListener
                hasClose = true
            } else if (it.type == "inbanner" && feedbackInbannerListener != null) {
                clickListener = inbannerClickListener
                hasClose = true
            }
        }

        // 閉じるアイコンはフィードバック用リスナーがある場合のみ表示する
        if (hasClose) {
            container.addView(spaceIIconToClose)
            iIconCloseImageView = createCloseIcon()
            container.addView(iIconCloseImageView)
        }
        container.addView(spaceRight)

        addView(container)
        isClickable = true
        isFocusable = true
        setOnClickListener(clickListener)
        isClickable = true
        isFocusable = true

        // Only the pressed state has a drawable, so the highlight shows while the view is pressed
        // and nothing is drawn otherwise.
        foreground = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(highlightColor))
        }
    }

    /**
     * isDarkTheme設定
     *
     * @param isDark true:ダークテーマ / false:ライトテーマ
     */
    public fun setDarkTheme(isDark: Boolean) {
        isDarkTheme = isDark
        rebuildLayout()
    }

    /**
     * 広告のLayerView(親)を設定する
     * iIconのタッチ領域拡大に使用される
     * @param adViewGroup 広告のLayerView
     */
    public fun setAdViewGroup(adViewGroup: ViewGroup) {
        // Computes the touch area now and again after every layout, so it follows changes of size
        // and position; each call registers one more layout listener.
        adContainer = adViewGroup
        expandTouchArea()
        addOnLayoutChangeListener { v, left, top, right, bottom,
                                    oldLeft, oldTop, oldRight, oldBottom ->
            expandTouchArea()
        }
    }

    /**
     * iIconInlineViewのデータを更新する
     *
     * @param feedbackData YJFeedbackの設定情報
     * @param iIconText アイコンに表示するテキスト
     * @param optoutUrl オプトアウトURL
     * @param isLogin ユーザーのログイン状況
     * @param isDarkTheme iIconの色設定
     * @param listener オプトアウトリスナー
     * @param feedbackPopupListener アクションリスナー（型がpopupの場合に設定）
     * @param feedbackInbannerListener フィードバックインバナーリスナー（型がinbannerの場合に設定）
     * @param highlightColor iIconクリック時のつまみハイライト色
     */
    @JvmOverloads
    public fun update(
        feedbackData: FeedbackData?,
        iIconText: String?,
        optoutUrl: String?,
        isLogin: Boolean,
        isDarkTheme: Boolean?,
        listener: OptOutListener,
        feedbackPopupListener: AdActionListener? = null,
        feedbackInbannerListener: FeedbackInbannerListener? = null,
        highlightColor: Int = Color.parseColor("#401987E5")) {
        // Every field is replaced; omitted listener arguments become null, which drops the close
        // icon and routes clicks to opt-out.
        this.feedbackData = feedbackData
        this.iIconText = iIconText ?: ""
        this.optoutUrl = optoutUrl
        this.isLogin = isLogin
        this.isDarkTheme = isDarkTheme ?: false
        this.listener = listener
        this.feedbackPopupListener = feedbackPopupListener
        this.feedbackInbannerListener = feedbackInbannerListener
        this.highlightColor = highlightColor
        // The pressed foreground and children are cleared here before rebuildLayout sets them
        // again from the new fields.
        foreground = null
        removeAllViews()
        rebuildLayout()
    }

}
