/*
 * Positions native component views over a WebView, using frames given in dp. addComponent and
 * updateComponent turn a ComponentFrame into FrameLayout params and subtract the stored topInset
 * from the top margin, while applyOffset moves every non-WebView child vertically. Each dispatch
 * method finds a view by a tag equal to the request id and forwards the request only if that view
 * is a MinpMapView; otherwise the request is silently dropped.
 */
package jp.co.weltalin.android.minp.bridge.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import jp.co.weltalin.android.minp.bridge.model.request.ComponentFrame
import jp.co.weltalin.android.minp.bridge.model.request.MapAddMarkersRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapGetBoundingBoxRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapGetCurrentLocationRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapMoveToCurrentLocationRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapRemoveMarkersRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapSelectMarkerRequest
import jp.co.weltalin.android.minp.bridge.model.request.MapUpdateZLevelRequest
import jp.co.weltalin.android.minp.bridge.view.map.MinpMapView
import kotlin.math.abs

/**
 * コンポーネントの配置を行うレイアウト
 */
class ComponentFrameLayout : FrameLayout {

    /**
     * Density is cached at construction and used by dpToPx for every frame conversion.
     */
    private val displayMetrics: DisplayMetrics

    /**
     * Written by applyOffset and read by createLayoutParams, so components laid out before the
     * first applyOffset call use 0.
     */
    private var topInset: Int = 0

    constructor(context: Context) : super(context) {
        displayMetrics = context.resources.displayMetrics
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        displayMetrics = context.resources.displayMetrics
    }

    /**
     * コンテンツのオフセット量をセットする
     */
    fun applyOffset(inset: Int, offset: Int) {
        topInset = inset

        // Example: offset -120 and inset 40 give diff 80, so each non-WebView child moves down 80
        // px; offsetTopAndBottom shifts relative to the current position, so repeated calls add
        // up.
        val diff = abs(offset) - abs(inset)
        for (i in 0 until childCount) {
            // WebView以外の子ビューを補正する
            val child = getChildAt(i)
            // The WebView itself is left in place and only the components over it are shifted.
            if (child !is WebView) {
                ViewCompat.offsetTopAndBottom(child, diff)
            }
        }
    }

    /**
     * 指定ビューにレイアウトパラメータをセットしこのViewGroupに追加する
     */
    fun addComponent(view: View, frame: ComponentFrame) {
        view.layoutParams = createLayoutParams(frame)
        addView(view)
    }

    /**
     * 指定のタグを持つビューにレイアウトパラメータをセットする
     */
    fun updateComponent(tag: String, frame: ComponentFrame) {
        // Unlike removeComponent, an unknown tag here throws IllegalStateException instead of
        // being ignored.
        val view = findViewWithTag<View?>(tag) ?: throw IllegalStateException()
        view.layoutParams = createLayoutParams(frame)
    }

    /**
     * 指定のタグを持つビューを削除する
     */
    fun removeComponent(tag: String) {
        val view = findViewWithTag<View?>(tag)
        // A tag with no matching view is ignored.
        if (view != null) removeView(view)
    }

    private fun createLayoutParams(frame: ComponentFrame): LayoutParams = LayoutParams(
        dpToPx(frame.width),
        dpToPx(frame.height)
    ).apply {
        leftMargin = dpToPx(frame.x)
        // topInset is subtracted as it is, without dp conversion; y 100 dp at density 2 with
        // topInset 50 gives a top margin of 150 px.
        topMargin = dpToPx(frame.y) - topInset
    }

    /**
     * dpからpxへ変換する
     */
    private fun dpToPx(dp: Float): Int {
        // toInt truncates toward zero, so 10.7 px becomes 10.
        return (dp * displayMetrics.density).toInt()
    }

    /**
     * [MinpMapView.handleGetBoundingBox]を実行する
     */
    fun dispatchGetBoundingBox(request: MapGetBoundingBoxRequest) {
        // The as? cast yields null for a missing view or one of another type, and the safe call
        // then skips the handler with no error back to the caller.
        val view = findViewWithTag<View>(request.req.id) as? MinpMapView
        view?.handleGetBoundingBox(request)
    }

    /**
     * [MinpMapView.handleAddMarkers]を実行する
     */
    fun dispatchAddMarkers(request: MapAddMarkersRequest) {
        val view = findViewWithTag<View>(request.req.id) as? MinpMapView
        view?.handleAddMarkers(request)
    }

    /**
     * [MinpMapView.handleRemoveMarkers]を実行する
     */
    fun dispatchRemoveMarkers(request: MapRemoveMarkersRequest) {
        val view = findViewWithTag<View>(request.req.id) as? MinpMapView
        view?.handleRemoveMarkers(request)
    }

    /**
     * [MinpMapView.handleSelectMarker]を実行する
     */
    fun dispatchSelectMarker(request: MapSelectMarkerRequest) {
        val view = findViewWithTag<View>(request.req.id) as? MinpMapView
        view?.handleSelectMarker(request)
    }

    /**
     * [MinpMapView.handleMoveToCurrentLocation]を実行する
     */
    fun dispatchMoveToCurrentLocation(request: MapMoveToCurrentLocationRequest) {
        val view = findViewWithTag<View>(request.req.id) as? MinpMapView
        view?.handleMoveToCurrentLocation(request)
    }

    /**
     * [MinpMapView.handleGetCurrentLocation]を実行する
     */
    fun dispatchGetCurrentLocation(request: MapGetCurrentLocationRequest) {
        val view = findViewWithTag<View>(request.req.id) as? MinpMapView
        view?.handleGetCurrentLocation(request)
    }

    /**
     * [MinpMapView.handleUpdateZLevel]を実行する
     */
    fun dispatchUpdateZLevel(request: MapUpdateZLevelRequest) {
        val view = findViewWithTag<View>(request.req.id) as? MinpMapView
        view?.handleUpdateZLevel(request)
    }
}
