package jp.co.weltalin.android.yjtop.kisekae

/** Posted when the home's theme (kisekae) has been loaded: the promotions after the theme sync may show. */
class KisekaeLoadedEvent
