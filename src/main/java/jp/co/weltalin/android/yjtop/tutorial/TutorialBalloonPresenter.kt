package jp.co.weltalin.android.yjtop.tutorial

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import java.util.concurrent.Executors
import jp.co.weltalin.android.yjtop.browser.BrowserIntentFactory
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.model.TutorialBalloon
import jp.co.weltalin.android.yjtop.domain.repository.preference2.TutorialBalloonPreferenceRepository
import jp.co.weltalin.android.yjtop.externalboot.ExternalBootLauncher
import locationuri.LocationUriMatcher
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import servicelog.ScreenParamsProvider
import servicelogger.ExtensionAdapterContract
import tutoriallog.TutorialBalloonLogModule

class TutorialBalloonPresenter(
    private val view: ActivityConnector,
    private val serviceLogger: ExtensionAdapterContract<TutorialBalloonLogModule>,
    private val preferenceRepository: TutorialBalloonPreferenceRepository
) {
    private var balloon: TutorialBalloon? = null

    val serviceModule: TutorialBalloonLogModule
        get() = serviceLogger.module as TutorialBalloonLogModule

    fun attach(context: Context?) {
        if (context is ScreenParamsProvider) {
            serviceLogger.applyScreenParams(context.provideScreenParams())
        }
    }

    fun logImpressionIfVisible() {
        if (view.isBalloonVisible()) {
            logImpression()
        }
    }

    fun show(tutorialBalloon: TutorialBalloon) {
        // Only the first balloon is ever shown: `balloon` is set here and never cleared, so later
        // calls are ignored.
        if (balloon != null) return
        balloon = tutorialBalloon
        view.bindBalloon(tutorialBalloon)
        view.showBalloon()
        logImpression()
        // The balloon's hashCode is the stored key; handleClick saves the click under the same
        // value.
        preferenceRepository.saveShownBalloon(tutorialBalloon.hashCode())
    }

    /**
     * Location is used only after the ACCESS_COARSE_LOCATION check below.
     */
    @SuppressLint("MissingPermission")
    fun handleClick(fragment: Fragment) {
        val context = fragment.context ?: return
        val linkUrl = balloon?.linkUrl
        val balloonId = balloon?.hashCode()
        // With no balloon shown or an empty link, nothing is launched, saved, logged or hidden.
        if (linkUrl.isNullOrEmpty() || balloonId == null) return
        var uri = Uri.parse(linkUrl)
        // Other schemes launch nothing, but the click is still saved, logged and the balloon
        // hidden.
        when (uri.scheme) {
            "http", "https" -> {
                fragment.startActivity(BrowserIntentFactory.createIntent(context, uri))
            }

            "yjand" -> {
                if (LocationUriMatcher().matches(uri) && PermissionUtils.hasPermissions(
                        context,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
                    )
                ) {
                    // The callbacks run on a pool thread, and `uri` is reassigned there before
                    // launch.
                    val executor = Executors.newCachedThreadPool()
                    DomainRegistry.getInstance().locationService().fetchRestrictedLocation()
                        .addOnSuccessListener(executor) { location: RestrictedLocation? ->
                            location?.let {
                                // lat/lon are added only when a location came back; a null result
                                // or a failure launches the unmodified uri.
                                uri = uri.buildUpon()
                                    .appendQueryParameter("lat", it.latitude)
                                    .appendQueryParameter("lon", it.longitude)
                                    .build()
                            }
                            ExternalBootLauncher().launch(fragment.requireActivity(), uri)
                        }
                        .addOnFailureListener(executor) {
                            ExternalBootLauncher().launch(fragment.requireActivity(), uri)
                        }
                } else {
                    ExternalBootLauncher().launch(fragment.requireActivity(), uri)
                }
            }
        }
        // These run at once, before the location fetch completes.
        preferenceRepository.saveClickedBalloon(balloonId)
        logClick()
        view.hideBalloon()
    }

    fun dismiss() {
        logDismiss()
        view.hideBalloon()
    }

    private fun logClick() {
        balloon?.let { balloon ->
            serviceLogger.sendClick(serviceModule.clickLinks().balloon(balloon.stepDay, balloon.dst))
        }
    }

    private fun logDismiss() {
        balloon?.let { balloon ->
            serviceLogger.sendClick(serviceModule.clickLinks().close(balloon.stepDay, balloon.dst))
        }
    }

    private fun logImpression() {
        balloon?.let { balloon ->
            serviceLogger.sendView(serviceModule.viewLinks().balloon(balloon.stepDay, balloon.dst))
            // Impressions for the balloon link and the close button are sent together.
            serviceLogger.sendView(serviceModule.viewLinks().close(balloon.stepDay, balloon.dst))
        }
    }
}
