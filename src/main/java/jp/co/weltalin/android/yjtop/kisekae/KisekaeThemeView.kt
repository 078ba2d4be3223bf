package jp.co.weltalin.android.yjtop.kisekae

/** The home's kisekae part ([KisekaeFragment]) as its presenters ([KisekaeBalloonPresenter], [KisekaeThemePresenter]) see it. */
interface KisekaeThemeView {
    fun isSkinAvailable(): Boolean
    fun onBalloonChecked()
    fun updateThemeIfNeeded()
    fun onLoadFinished()
    fun resetTheme()
    fun onThemeLoaded()
    fun onThemeApplied()
    fun showBalloon()
    fun hideBalloon()
    fun sendBalloonViewLog()
    fun clearSkin()
    fun startThemeDownload()
    fun startVersionUpDownload()
    fun startBasicThemeDownload()
    fun notifyKisekaeStarted()
    fun notifyKisekaeCanceled()
}

/** The screen that hosts [KisekaeFragment] learns of its theme's download and of a newly applied theme. */
interface KisekaeListener {
    fun onKisekaeStarted()
    fun onKisekaeCanceled()
    fun onKisekaeUpdated()
}
