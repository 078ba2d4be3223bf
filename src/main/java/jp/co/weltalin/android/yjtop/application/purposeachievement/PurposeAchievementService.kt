package jp.co.weltalin.android.yjtop.application.purposeachievement

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.domain.model.Finance
import jp.co.weltalin.android.yjtop.domain.model.Horoscopes
import jp.co.weltalin.android.yjtop.domain.model.LaundryIndex
import jp.co.weltalin.android.yjtop.domain.model.WeatherForecast
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository

/**
 * The everyday information the notification list shows beside the notifications: the weather and the
 * laundry index of the user's main area, today's horoscopes and the stock indexes.
 */
class PurposeAchievementService(
    private val apiRepository: ApiRepository,
    private val locationService: LocationService
) {
    fun getWeatherForecast(): Single<WeatherForecast> = apiRepository.getWeatherForecast(locationService.regionCode)

    fun getHoroscopes(): Single<Horoscopes> = apiRepository.getHoroscopes()

    fun getLaundryIndex(): Single<LaundryIndex> = apiRepository.getLaundryIndex(locationService.regionCode)

    fun getFinance(): Single<Finance> = apiRepository.getFinance()
}
