/*
 * Builds what the region code screen needs: its title host, presenter, list adapter, the address
 * detail screen and the save confirmation dialog. The default wires the presenter to services made
 * from one domain registry instance and passes the screen's settings straight through.
 */
package jp.co.weltalin.android.yjtop.setting.location.region

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.location.RegionCodeService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/** What [RegionCodeFragment] is made of: its presenter, list, title host and the screens it opens. */
interface RegionCodePresenterFactory {
    /**
     * Null when the context does not implement TitleHost.
     */
    fun titleHost(context: Context): RegionCodeFragment.TitleHost?

    fun createPresenter(
        context: Context,
        view: RegionCodeView,
        governmentCode: String?,
        enableSaving: Boolean,
        from: String,
        launchFromNotification: Boolean
    ): RegionCodePresenter

    fun createAdapter(listener: RegionCodeAdapter.Listener): RegionCodeAdapter

    fun addressDetailFragment(governmentCode: String, addressLine: String, arguments: Bundle?): Fragment

    fun saveLocationFragment(): DialogFragment
}

class RegionCodePresenterFactoryImpl : RegionCodePresenterFactory {

    override fun titleHost(context: Context) = context as? RegionCodeFragment.TitleHost

    override fun createPresenter(
        context: Context,
        view: RegionCodeView,
        governmentCode: String?,
        enableSaving: Boolean,
        from: String,
        launchFromNotification: Boolean
    ): RegionCodePresenter {
        // One registry instance is shared by every service and by the location repository passed
        // below.
        val registry = DomainRegistry.ensureInstance()
        return RegionCodeFragmentPresenter(
            view, RegionCodeService(context, registry), registry.locationRepository, LocationService(registry),
            PushService(registry), governmentCode, enableSaving, from, launchFromNotification
        )
    }

    override fun createAdapter(listener: RegionCodeAdapter.Listener) = RegionCodeAdapter(listener)

    /**
     * The detail screen is another RegionCodeFragment, made for the chosen government code and
     * address line, and it carries the caller's arguments on.
     */
    override fun addressDetailFragment(governmentCode: String, addressLine: String, arguments: Bundle?) =
        RegionCodeFragment.newInstance(governmentCode, addressLine, arguments)

    /**
     * A new confirmation dialog is made on each call.
     */
    override fun saveLocationFragment(): DialogFragment = SettingConfirmDialogFragment()
}
