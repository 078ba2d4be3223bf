/*
 * Shows one tutorial balloon and handles what the user does with it. `show` keeps the balloon, has
 * the view render and reveal it, logs an impression and saves it as shown. `handleClick` opens the
 * balloon's link by its scheme, then saves it as clicked, logs the click and hides the view.
 * `dismiss` logs a close and hides the view. The stored balloon is the state every step shares:
 * the log methods read it and send nothing while it is null, and `attach` sets the logger's parent
 * screen when the context provides one.
 */
package jp.co.weltalin.android.yjtop.tutorial

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import java.util.concurrent.Executors
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.url.LinkParser
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation
import jp.co.weltalin.android.yjtop.domain.model.TutorialBalloon
import jp.co.weltalin.android.yjtop.domain.repository.preference2.TutorialBalloonPreferenceRepository
import jp.co.weltalin.android.yjtop.externalboot.DispatchLauncherModule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.TutorialBalloonLogModule

class TutorialBalloonPresenter(
    private val view: TutorialBalloonView,
    private val serviceLogger: ServiceLogger<TutorialBalloonLogModule>,
    private val preferenceRepository: TutorialBalloonPreferenceRepository
) {
    /**
     * Set once by `show` and never cleared in this class, so it also drives every later click and
     * dismiss log.
     */
    private var balloon: TutorialBalloon? = null

    val serviceModule: TutorialBalloonLogModule
        get() = serviceLogger.getModule()

    fun attach(context: Context?) {
        if (context is ScreenProvider<*>) {
            serviceLogger.setParentScreen(context.getScreen())
        }
    }

    fun logImpressionIfVisible() {
        if (view.isBalloonVisible()) {
            logImpression()
        }
    }

    fun show(tutorialBalloon: TutorialBalloon) {
        // Only the first balloon is shown; any later call returns without rendering, logging or
        // saving.
        if (balloon != null) return
        balloon = tutorialBalloon
        view.renderBalloon(tutorialBalloon)
        view.showBalloon()
        logImpression()
        // The balloon's hashCode is its key here, and `handleClick` saves the clicked state under
        // the same key.
        preferenceRepository.saveShownBalloon(tutorialBalloon.hashCode())
    }

    @SuppressLint("MissingPermission")
    fun handleClick(fragment: Fragment) {
        // A fragment with no context makes the click do nothing at all: no save, no log and no
        // hide.
        val context = fragment.context ?: return
        val linkUrl = balloon?.linkUrl
        val balloonId = balloon?.hashCode()
        // With no balloon, or a null or empty link, the method returns before saving, logging or
        // hiding.
        if (linkUrl.isNullOrEmpty() || balloonId == null) return
        var uri = Uri.parse(linkUrl)
        // Any other scheme launches nothing, but the click is still saved and logged and the
        // balloon hidden.
        when (uri.scheme) {
            "http", "https" -> {
                fragment.startActivity(BrowserIntents.createIntent(context, uri.toString()))
            }

            "yjand" -> {
                // Only location links with coarse location permission wait for the last location;
                // every other yjand link launches at once.
                if (LinkParser.Link(uri).isLocationScheme() && PermissionUtils.hasPermissions(
                        context,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
                    )
                ) {
                    // The listeners run on this pool's threads, so the launch happens later while
                    // the click is saved, logged and hidden right away.
                    val executor = Executors.newCachedThreadPool()
                    DomainRegistry.getInstance().locationRepository.getLastLocationTask()
                        .addOnSuccessListener(executor) { location: RestrictedLocation? ->
                            location?.let {
                                // A found location adds lat and lon query parameters to the URI;
                                // with a null location the URI is launched unchanged.
                                uri = uri.buildUpon()
                                    .appendQueryParameter("lat", it.getLatitude())
                                    .appendQueryParameter("lon", it.getLongitude())
                                    .build()
                            }
                            fragment.activity?.let { activity ->
                                DispatchLauncherModule.Launcher().launch(activity, uri)
                            }
                        }
                        .addOnFailureListener(executor) {
                            fragment.activity?.let { activity ->
                                DispatchLauncherModule.Launcher().launch(activity, uri)
                            }
                        }
                } else {
                    // requireActivity throws if the fragment is not attached to an activity.
                    DispatchLauncherModule.Launcher().launch(fragment.requireActivity(), uri)
                }
            }
        }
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
            serviceLogger.track(serviceModule.clickLinks().balloon(balloon.stepDay, balloon.dst))
        }
    }

    private fun logDismiss() {
        balloon?.let { balloon ->
            serviceLogger.track(serviceModule.clickLinks().close(balloon.stepDay, balloon.dst))
        }
    }

    /**
     * One impression sends two view entries, one for the balloon link and one for its close link.
     */
    private fun logImpression() {
        balloon?.let { balloon ->
            serviceLogger.send(serviceModule.viewLinks().balloon(balloon.stepDay, balloon.dst))
            serviceLogger.send(serviceModule.viewLinks().close(balloon.stepDay, balloon.dst))
        }
    }
}
