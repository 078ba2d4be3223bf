/*
 * Wires fourteen views of the weather radar activity to its click handlers, each through a
 * debounced listener. The views are found by id in the given hierarchy, and no activity fields are
 * assigned, only listeners. Each view is stored so unbind can remove its listener. unbind must run
 * at most once, and a second call throws.
 */
package jp.co.weltalin.android.yjtop.weather;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public final class WeatherRadarActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind. A null value means the bindings were already
     * cleared.
     */
    private WeatherRadarActivity target;

    /**
     * Each of these fields holds a view only so its listener can be removed in unbind.
     */
    private View weatherButtonView;
    private View locationButtonView;
    private View mapboxInfoButtonView;
    private View zoomInView;
    private View zoomOutView;
    private View rainModeView;
    private View rainSnowModeView;
    private View typhoonModeView;
    private View timeView;
    private View playView;
    private View typhoonCourseView;
    private View typhoonInfoView;
    private View requestLoginBalloonView;
    private View closeRequestLoginBalloonView;

    /**
     * Lookups run in the order written and stop at the first missing id, which throws with the
     * quoted method name in the message.
     */
    public WeatherRadarActivity_ViewBinding(final WeatherRadarActivity target, View source) {
        this.target = target;

        View view;
        // All fourteen views follow the same steps: find the view, store it, then attach a
        // debounced listener that calls one activity method.
        view = Utils.findRequiredView(source, R.id.button_weather, "method 'onClickWeatherButton'");
        weatherButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickWeatherButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_location, "method 'onClickLocationButton'");
        locationButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickLocationButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_mapbox_info, "method 'onClickMapboxInfoButton'");
        mapboxInfoButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickMapboxInfoButton();
            }
        });
        // The zoom controls are image ids bound as plain Views, since only a click listener is
        // needed.
        view = Utils.findRequiredView(source, R.id.image_zoom_in, "method 'onClickZoomIn'");
        zoomInView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickZoomIn();
            }
        });
        view = Utils.findRequiredView(source, R.id.image_zoom_out, "method 'onClickZoomOut'");
        zoomOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickZoomOut();
            }
        });
        // The three mode radios use click listeners rather than checked-change listeners. Their
        // handlers therefore run on every click, including a click on the radio that is already
        // checked.
        view = Utils.findRequiredView(source, R.id.radio_mode_rain, "method 'onClickRainMode'");
        rainModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickRainMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_mode_rainandsnow, "method 'onClickRainSnowMode'");
        rainSnowModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickRainSnowMode();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_mode_typhoon, "method 'onClickTyphoonMode'");
        typhoonModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickTyphoonMode();
            }
        });
        // The time and play buttons each call their own handler. Debouncing means a quick double
        // tap on play calls onClickPlay once.
        view = Utils.findRequiredView(source, R.id.button_time, "method 'onClickTime'");
        timeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickTime();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_play, "method 'onClickPlay'");
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPlay();
            }
        });
        // The typhoon course and info texts act as buttons. The id and method names are used
        // exactly as declared.
        view = Utils.findRequiredView(source, R.id.text_typhoon_cource, "method 'onClickTyphoonCource'");
        typhoonCourseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickTyphoonCource();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_typhoon_info, "method 'onClickTyphoonInfo'");
        typhoonInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickTyphoonInfo();
            }
        });
        // The request-login balloon text and its close button have separate handlers, one to act
        // on the balloon and one to dismiss it.
        view = Utils.findRequiredView(source, R.id.text_request_login, "method 'onClickRequestLoginBalloon'");
        requestLoginBalloonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickRequestLoginBalloon();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_close, "method 'onClickCloseRequestLoginBalloon'");
        closeRequestLoginBalloonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickCloseRequestLoginBalloon();
            }
        });
    }

    @Override
    public void unbind() {
        // Only a binding that has not been cleared may unbind. Otherwise the view fields below
        // would already be null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is nulled first, so a second unbind fails at the guard instead of
        // dereferencing null views.
        target = null;

        // Listeners are removed in the same order they were attached. Every view field is non-null
        // here because construction finished.
        weatherButtonView.setOnClickListener(null);
        weatherButtonView = null;
        locationButtonView.setOnClickListener(null);
        locationButtonView = null;
        mapboxInfoButtonView.setOnClickListener(null);
        mapboxInfoButtonView = null;
        zoomInView.setOnClickListener(null);
        zoomInView = null;
        zoomOutView.setOnClickListener(null);
        zoomOutView = null;
        rainModeView.setOnClickListener(null);
        rainModeView = null;
        rainSnowModeView.setOnClickListener(null);
        rainSnowModeView = null;
        typhoonModeView.setOnClickListener(null);
        typhoonModeView = null;
        timeView.setOnClickListener(null);
        timeView = null;
        playView.setOnClickListener(null);
        playView = null;
        typhoonCourseView.setOnClickListener(null);
        typhoonCourseView = null;
        typhoonInfoView.setOnClickListener(null);
        typhoonInfoView = null;
        // Removing the last two listeners drops the remaining captured references to the activity.
        requestLoginBalloonView.setOnClickListener(null);
        requestLoginBalloonView = null;
        closeRequestLoginBalloonView.setOnClickListener(null);
        closeRequestLoginBalloonView = null;
    }
}
