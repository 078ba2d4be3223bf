/*
 * Applies WebView settings that vary by platform: the plugin state, and setNavDump looked up by
 * reflection.
 */
package jp.co.weltalin.android.yjtop2.utils;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

import jp.co.weltalin.android.common.YLogger;

public class HiddenMethod {

    public static void setPluginsEnabled(final WebView webView, boolean enabled){
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
            // KitKat以降はプラグインの設定を行わない
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setPluginState( enabled ? WebSettings.PluginState.ON : WebSettings.PluginState.OFF );
    }

    public static void setNavDump( WebSettings obj, boolean flag ) {
        try{
            // The method is resolved at run time because WebSettings may lack it. Lookup or invoke
            // failures are only logged through YLogger and leave the settings unchanged.
            Method method = WebSettings.class.getMethod("setNavDump", Boolean.TYPE );
            method.invoke(obj, flag);
        }catch( NoSuchMethodException ne ){
            YLogger.e( ne.toString() );
        }catch( Exception e ){
            YLogger.e( e.toString() );
        }
    }
}
