/*
 * Contract for classes that each perform part of a widget update for given widget ids.
 */
package jp.co.weltalin.android.yjtop.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * ウィジェットのアップデートを
 * 分担して実行するクラス群のインターフェース
 * 
 */
public interface YJAWgtUpdateStrategy {

	void update(Context context, AppWidgetManager manager, int[] appWidgetIds);
}
