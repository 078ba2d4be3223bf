/*
 * Checks that the location permission dialog reports each button as a fragment result under the
 * request key it was given. It also checks that Locations.getAccuracy rises with the permissions
 * granted.
 */
package jp.co.weltalin.android.weather

import android.Manifest
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import jp.co.weltalin.android.weather.feature.permission.location.LocationPermissionDialog
import jp.co.weltalin.android.weather.feature.permission.location.Locations
import jp.co.weltalin.android.weather.feature.permission.location.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LocationPermissionStepsTest {

    @Test
    fun permissionDialogReportsTheAnswerToItsRequester() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // An AppCompat theme must be in place before setup() runs onCreate, or AppCompat dialogs
        // cannot be built.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val activity = controller.setup().get()
        val results = mutableListOf<Boolean>()
        // Listens under the same string that is passed as KEY_REQUEST below. Bundle.getBoolean
        // yields false if KEY_RESULT is missing.
        activity.supportFragmentManager.setFragmentResultListener("location", activity) { _, bundle ->
            results += bundle.getBoolean("KEY_RESULT")
        }

        // A fresh dialog each time. showNow commits synchronously, so its AlertDialog exists on
        // return.
        fun show(): AlertDialog {
            val dialog = LocationPermissionDialog().apply {
                arguments = bundleOf("KEY_REQUEST" to "location", "KEY_TITLE" to R.string.location_source_title)
            }
            dialog.showNow(activity.supportFragmentManager, "permission")
            return dialog.dialog as AlertDialog
        }

        show().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the dismissal and the fragment-result delivery run before the next dialog is shown.
        ShadowLooper.idleMainLooper()
        show().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()

        // Positive gives true and negative gives false, in click order.
        assertEquals(listOf(true, false), results)
    }

    @Test
    fun accuracyFollowsTheGrantedPermissions() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        assertEquals(Locations.Accuracy.NONE, Locations.getAccuracy(app))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals(Locations.Accuracy.COARSE, Locations.getAccuracy(app))
        // Grants add up: with both coarse and fine held, the result is FINE.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(Locations.Accuracy.FINE, Locations.getAccuracy(app))
    }
}
