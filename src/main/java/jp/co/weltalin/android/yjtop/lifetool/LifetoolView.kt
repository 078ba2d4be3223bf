package jp.co.weltalin.android.yjtop.lifetool

import jp.co.weltalin.android.yjtop.domain.model.Discovery
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.LifetoolCustomizeBalloon
import jp.co.weltalin.android.yjtop.domain.model.Weather
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool

/** The home's tool strip as its presenter sees it ([LifetoolFragment]). */
interface LifetoolView {
    /**
     * Lets the presenter check the screen's state before acting, such as whether it is shown, in
     * edit mode, or covered by a dialog or another balloon.
     */
    fun isViewShown(): Boolean
    fun isEditMode(): Boolean
    fun isDialogShown(): Boolean
    fun isDarkMode(): Boolean
    fun isDetailVisible(): Boolean
    fun isTabPromoBalloonShown(): Boolean
    fun isKisekaeBalloonShown(): Boolean
    fun isNetworkAvailable(): Boolean
    /**
     * These calls leave the strip for pages, weather, the tool list or settings.
     */
    fun openUrl(url: String)
    fun openWeatherUrl(weatherUrl: String)
    fun openWeatherForCurrentLocation(lat: String?, lon: String?)
    fun openToolList()
    fun openToolSettings()
    fun showLoginAlert()
    /**
     * Horoscopes come separately from the tools, so the fortune tool can show its score after the
     * strip is already drawn.
     */
    fun showLifetools(lifetools: List<Lifetool>)
    fun showHoroscopes(horoscopes: List<Discovery.Horoscope>)
    fun updateBadgeCount(count: Int)
    fun setBadgeVisible(isVisible: Boolean)
    /**
     * The logged tools, together with where they came from, which may be null.
     */
    fun updateYokumiruToolLog(lifetoolFrom: String?, lifetools: List<Lifetool>)
    fun refreshLifetools()
    fun onLoadError()
    fun onScreenShown()
    /**
     * Either of the two weather log maps may be null.
     */
    fun showWeather(weather: Weather, todayWeatherLogParams: Map<String, String>?, weatherRadarLogParams: Map<String, String>?)
    fun showWeatherUnavailable()
    /**
     * isChanged tells the view whether the weather logs changed.
     */
    fun refreshWeatherLogs(isChanged: Boolean, logParams: Map<String, String>?, weatherRadarLogParams: Map<String, String>?)
    /**
     * Each image call carries isError alongside a URL that may be null, and the view decides what
     * to draw on failure.
     */
    fun loadForecastImage(imageUrl: String?, isError: Boolean)
    fun loadSecondaryImage(imageUrl: String?, isError: Boolean)
    fun showMessageBanner(message: String?, imageUrl: String?, isError: Boolean)
    fun showHomeNotices(homeNoticeItems: List<HomeNotice.Item>)
    fun setHomeNoticeVisible(isVisible: Boolean)
    fun setBannerVisible(isVisible: Boolean)
    fun showCustomizeBalloon(lifetoolCustomizeBalloon: LifetoolCustomizeBalloon)
    fun hideCustomizeBalloon()
    fun dismissPromoBalloon()
    fun resetPromoBalloon()
    /**
     * The Triple is the added tool, an optional Int and the horoscopes that may come with it. This
     * matches what Animations.addToolAnimation takes.
     */
    fun addLifetool(
        registeredTool: Triple<Lifetool, Int?, List<Discovery.Horoscope>?>,
        shouldShowToolEditBalloon: Boolean,
        balloon: LifetoolCustomizeBalloon
    )
    /**
     * Gets the section links before and after the load.
     */
    fun onSectionsLoaded(previousSectionLinks: List<String>, currentSectionLinks: List<String>)
    /**
     * Gets the current links and the one that failed.
     */
    fun onSectionsFailed(currentSectionLinks: List<String>, failedSectionLink: String)
}
