package jp.co.weltalin.android.yjtop.domain.repository

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BootPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PointActivityPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference

/**
 * The app's preference repositories, one SharedPreferences file each, made once per registry.
 */
class PreferenceRepositories(context: Context) {

    private val home = HomePreferenceRepository(Preference(context, HomePreferenceRepository.NAME))
    private val boot = BootPreferenceRepository(Preference(context, BootPreferenceRepository.NAME))
    private val coupon = PointActivityPreference(Preference(context, PointActivityPreference.NAME))

    fun home(): HomePreferenceRepository = home

    fun boot(): BootPreferenceRepository = boot

    fun coupon(): PointActivityPreference = coupon
}
