/*
 * Builds native component views from mount requests. createView maps the request name to a
 * ComponentType: a map gives a MinpMapView wired to location, marker and presenter helpers and to
 * the lifecycle owner, a cover view gives an ImageView filled by Picasso from a file under
 * baseUrl, and any other name throws. Each view gets the request id as its tag, which is how
 * ComponentFrameLayout later finds it and how the click listener names the component in the event
 * it sends through presenter.
 */
package jp.co.weltalin.android.minp.bridge.view

import android.content.Context
import android.net.Uri
import android.location.LocationManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.location.LocationServices
import com.squareup.picasso.Picasso
import jp.co.weltalin.android.minp.MinpApp
import jp.co.weltalin.android.minp.bridge.model.event.BridgeEvent
import jp.co.weltalin.android.minp.bridge.model.event.ComponentEventType
import jp.co.weltalin.android.minp.bridge.model.request.MountComponentRequest
import jp.co.weltalin.android.minp.bridge.view.map.MinpLocationClient
import jp.co.weltalin.android.minp.bridge.view.map.MinpLocationManager
import jp.co.weltalin.android.minp.bridge.view.map.MinpMapView
import jp.co.weltalin.android.minp.bridge.view.map.MinpMarkerManager
import jp.co.weltalin.android.minp.bridge.webview.BridgePresenter
import jp.co.weltalin.android.minp.preference.MinpPreference
import java.io.File

/**
 * [View]のインスタンスの生成を担うクラス
 */
class ComponentViewFactory(
    private val context: Context,
    private val presenter: BridgePresenter,
    private val preference: MinpPreference,
    private val lifecycleOwner: LifecycleOwner
) {

    enum class ComponentType(val raw: String) {
        MAP("map"),
        COVER_VIEW("coverView"),
        UNKNOWN("unknown");

        companion object Lookup {
            /**
             * The match is exact and case-sensitive, so "Map" resolves to UNKNOWN, which
             * createView rejects with IllegalStateException.
             */
            fun fromRaw(raw: String): ComponentType {
                values().forEach {
                    if (raw == it.raw) return it
                }
                return UNKNOWN
            }
        }
    }

    /**
     * コンポーネント[View]を生成し返却する
     */
    fun createView(request: MountComponentRequest, baseUrl: String): View {
        when (ComponentType.fromRaw(request.req.name)) {
            ComponentType.MAP -> {
                // ライフサイクルと連動する[MinpMapView]を生成する
                val mapBaseUrl = MinpApp.getInstance().getMapBaseUrl()
                // as? gives null instead of throwing when the service is not a LocationManager,
                // and that null is handed to MinpLocationManager.
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

                val manager = MinpLocationManager(context, locationManager, preference)
                val markerManager = MinpMarkerManager(context.resources)
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context.applicationContext)
                val locationClient = MinpLocationClient(fusedLocationClient)

                return MinpMapView(context, mapBaseUrl, null, presenter, manager, markerManager, locationClient, lifecycleOwner).also {
                    // These fill-parent params are replaced by frame-based ones if the view is
                    // later passed to ComponentFrameLayout.addComponent.
                    it.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    it.tag = request.req.id
                }
            }
            ComponentType.COVER_VIEW -> {
                // クリックイベントを受け取る[ImageView]を生成する
                val imageView =  ImageView(context).also {
                    it.tag = request.req.id
                    it.setOnClickListener(ClickListener(it, this@ComponentViewFactory, request))
                }

                try {
                    // ローカルに保存されている画像をセットする
                    val imageUri = Uri.parse("file://$baseUrl${request.req.params.image}")
                    val imagePath = imageUri.path ?: throw IllegalArgumentException("Invalid image path.")
                    // Any failure here, including a path that resolves outside baseUrl, lands in
                    // the catch below and leaves a white background.
                    if (!isInsideBase(baseUrl, imagePath)) {
                        throw IllegalArgumentException("Image path is outside of the base directory.")
                    }
                    // Picasso loads asynchronously, so only failures raised before the request is
                    // queued reach the catch; a later load error does not.
                    Picasso.get()
                        .load(imageUri)
                        .apply { noFade() }
                        .into(imageView)
                } catch (t: Exception) {
                    // 画像のロードに失敗した場合、背景色を白で返却する
                    imageView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
                }
                return imageView
            }
            else -> {
                throw IllegalStateException("Unexpected component type is supplied.")
            }
        }
    }

    /**
     * 指定パスがベースディレクトリ配下にあるかを判定する
     */
    private fun isInsideBase(baseDir: String, path: String): Boolean {
        // canonicalFile resolves ".." and symlinks before the upward walk; base /a/b with path
        // /a/b/c/d.png reaches /a/b and returns true, while /a/bc/x.png climbs through /a/bc, /a
        // and / and returns false.
        val base = File(baseDir).canonicalFile
        // An IOException from resolving either path propagates to the catch in createView.
        var current: File? = File(path).canonicalFile
        while (current != null) {
            if (current == base) return true
            current = current.parentFile
        }
        return false
    }

    /**
     * クリックイベントの通知を行うリスナー
     */
    private class ClickListener(
        private val imageView: ImageView,
        private val factory: ComponentViewFactory,
        request: MountComponentRequest
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // The cast relies on the tag still being the request id String set in createView.
            val tag = imageView.tag as String
            val payload = BridgeEvent(tag, ComponentEventType.CLICK)

            factory.presenter.sendEvent(payload)
        }
    }
}
