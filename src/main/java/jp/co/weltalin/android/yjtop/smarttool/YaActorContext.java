package jp.co.weltalin.android.yjtop.smarttool;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yssens.YSSensBeaconer;

/**
 * The screen's click beacons, sent through {@link YSSensBeaconer} while started: the links shown
 * are registered once, and {@link #sendClick} sends a "click" event with the page's values.
 */
public class YaActorContext {

    private final YSSensBeaconer beaconer;
    private final Map<String, String> pageParams;
    private final Map<String, LinkParams> links = new HashMap<>();
    private boolean started;

    YaActorContext(YSSensBeaconer beaconer, Map<String, String> pageParams) {
        this.beaconer = beaconer;
        this.pageParams = pageParams;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void setRootView(ViewGroup root) {
    }

    public boolean isRegistered(String key) {
        return links.containsKey(key);
    }

    public void registerLink(View view, LinkParams params) {
        links.put(params.key, params);
    }

    public void sendClick(String sec, Map<String, String> values) {
        if (!started || beaconer == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>(pageParams);
        params.putAll(values);
        params.put("sec", sec);
        beaconer.doEventBeacon("click", params);
    }
}
