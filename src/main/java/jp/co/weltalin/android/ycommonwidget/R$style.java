/*
 * Maps each style and theme name to the integer ID used by setTheme or XML style references.
 * Resource names written with dots appear here with underscores, as in Theme_Dialog_NoTitleBar.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class R$style {
    /**
     * The eighteen YCommonWidget styles fill 0x7f100071 to 0x7f100082 in case-sensitive name
     * order, so SearchTabStyle (0x77) precedes SearchboxTextStyle (0x78). Theme_Dialog_NoTitleBar
     * sits apart at 0x7f100036.
     */
    public static final int YCommonWidgetSearchboxTextStyle=0x7f100078;
    public static final int YCommonWidgetFortuneStyle=0x7f100076;
    public static final int YCommonWidgetTitleShadow=0x7f10007a;
    public static final int YCommonWidgetFortuneScoreStyle=0x7f100075;
    public static final int YCommonWidgetWeatherMaxCelsius=0x7f10007f;
    public static final int Theme_Dialog_NoTitleBar=0x7f100036;
    public static final int YCommonWidgetSearchTabStyle=0x7f100077;
    public static final int YCommonWidgetClockTimeStyle=0x7f100073;
    public static final int YCommonWidgetBaseTheme=0x7f100071;
    public static final int YCommonWidgetTitleBackground=0x7f100079;
    public static final int YCommonWidgetWeatherMinCelsius=0x7f100081;
    public static final int YCommonWidgetWeatherMin=0x7f100080;
    public static final int YCommonWidgetTopicsStyle=0x7f10007d;
    public static final int YCommonWidgetWeatherMax=0x7f10007e;
    public static final int YCommonWidgetWeatherStyle=0x7f100082;
    public static final int YCommonWidgetTopicsReloadStyle=0x7f10007c;
    public static final int YCommonWidgetTopicsLoadingStyle=0x7f10007b;
    public static final int YCommonWidgetClockWeekStyle=0x7f100074;
    public static final int YCommonWidgetClockDateStyle=0x7f100072;
}
