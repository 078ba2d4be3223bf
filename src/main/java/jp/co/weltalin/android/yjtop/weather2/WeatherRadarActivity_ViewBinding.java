/*
 * Wires twelve clickable views in a source view hierarchy to no-argument click handlers on a
 * WeatherRadarActivity, in the Butter Knife binding style, and later detaches them. The
 * constructor looks up each view by resource id, keeps it in a field, and installs a
 * DebouncingOnClickListener whose doClick forwards to the matching target method. unbind reverses
 * this: it drops the target, removes each listener and nulls each field. It may be called only
 * once per binding, after the constructor has finished.
 */
package jp.co.weltalin.android.yjtop.weather2;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import jp.co.weltalin.android.yjtop.R;

public final class WeatherRadarActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here as the sign that the bindings
     * were already cleared.
     */
    private WeatherRadarActivity target;

    /**
     * Each view field is kept only so unbind can remove the listener set on it; the target never
     * receives these views.
     */
    private View weatherButton;
    private View locationButton;
    private View mapboxInfoButton;
    private View zoomInButton;
    private View zoomOutButton;
    private View rainModeButton;
    private View rainSnowModeButton;
    private View typhoonModeButton;
    private View timeButton;
    private View playButton;
    private View typhoonCourceButton;
    private View typhoonInfoButton;

    /**
     * source is the root searched for every id. findRequiredView throws when an id is missing, and
     * the quoted handler name is used in that error message. A layout lacking any of these ids
     * therefore stops construction partway, with the earlier listeners already attached.
     */
    public WeatherRadarActivity_ViewBinding(final WeatherRadarActivity target, View source) {
        this.target = target;

        // One local is reused for each lookup. Each listener captures the final target parameter
        // rather than the field, so clearing the field alone would not stop the handlers.
        View view;
        view = Utils.findRequiredView(source, R.id.weather_weather_button, "method 'onClickWeatherButton'");
        weatherButton = view;
        // DebouncingOnClickListener ignores further clicks on any debounced view until the main
        // thread has moved past the current click, so rapid taps across these buttons run at most
        // one handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickWeatherButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.location_button, "method 'onClickLocationButton'");
        locationButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLocationButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.mapbox_info_button, "method 'onClickMapboxInfoButton'");
        mapboxInfoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMapboxInfoButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.zoom_in_button, "method 'onClickZoomIn'");
        zoomInButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickZoomIn();
            }
        });
        view = Utils.findRequiredView(source, R.id.zoom_out_button, "method 'onClickZoomOut'");
        zoomOutButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickZoomOut();
            }
        });
        view = Utils.findRequiredView(source, R.id.rain_mode_button, "method 'onClickRainMode'");
        rainModeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRainMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.rain_snow_mode_button, "method 'onClickRainSnowMode'");
        rainSnowModeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRainSnowMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.typhoon_mode_button, "method 'onClickTyphoonMode'");
        typhoonModeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTyphoonMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.time_button, "method 'onClickTime'");
        timeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTime();
            }
        });
        view = Utils.findRequiredView(source, R.id.play_button, "method 'onClickPlay'");
        playButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPlay();
            }
        });
        view = Utils.findRequiredView(source, R.id.typhoon_cource_button, "method 'onClickTyphoonCource'");
        typhoonCourceButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTyphoonCource();
            }
        });
        view = Utils.findRequiredView(source, R.id.typhoon_info_button, "method 'onClickTyphoonInfo'");
        typhoonInfoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTyphoonInfo();
            }
        });
    }

    @Override
    public void unbind() {
        // A second call throws instead of doing nothing; the check works because the target is
        // nulled right below, before any view is touched.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the target first releases the binding's reference to the activity; the views
        // are then cleared in the same order they were bound.
        this.target = null;

        // Removing the listener detaches the anonymous class that captured the activity, so a view
        // that outlives the activity no longer reaches it; nulling the field then drops the view
        // from this binding.
        this.weatherButton.setOnClickListener(null);
        this.weatherButton = null;
        this.locationButton.setOnClickListener(null);
        this.locationButton = null;
        this.mapboxInfoButton.setOnClickListener(null);
        this.mapboxInfoButton = null;
        this.zoomInButton.setOnClickListener(null);
        this.zoomInButton = null;
        this.zoomOutButton.setOnClickListener(null);
        this.zoomOutButton = null;
        this.rainModeButton.setOnClickListener(null);
        this.rainModeButton = null;
        this.rainSnowModeButton.setOnClickListener(null);
        this.rainSnowModeButton = null;
        this.typhoonModeButton.setOnClickListener(null);
        this.typhoonModeButton = null;
        this.timeButton.setOnClickListener(null);
        this.timeButton = null;
        this.playButton.setOnClickListener(null);
        this.playButton = null;
        this.typhoonCourceButton.setOnClickListener(null);
        this.typhoonCourceButton = null;
        this.typhoonInfoButton.setOnClickListener(null);
        this.typhoonInfoButton = null;
    }
}
