// Stand-in for the Mapbox Maps SDK v11 map (com.mapbox.maps.MapboxMap, served by no registry): it keeps the
// camera, bounds, style and listeners the code gives it and draws nothing. A style loads at once; queries find
// nothing drawn. Screen positions are a flat projection around the camera center (512 px tiles).
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;
import com.mapbox.common.Cancelable;
import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.StyleExtension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapboxMap {
    private CameraState cameraState = new CameraState(Point.fromLngLat(0.0, 0.0), new EdgeInsets(0.0, 0.0, 0.0, 0.0), 0.0);
    private CameraBoundsOptions bounds = new CameraBoundsOptions.Builder().build();
    private final List<CameraChangedCallback> cameraChangedCallbacks = new ArrayList<>();
    private final List<MapLoadingErrorCallback> mapLoadingErrorCallbacks = new ArrayList<>();
    private Style style;
    private int width = 1;
    private int height = 1;

    public CameraState getCameraState() { return cameraState; }

    /** Members left null keep the camera's current value; the zoom stays within the bounds set. */
    public void setCamera(CameraOptions options) {
        double zoom = options.getZoom() != null ? options.getZoom() : cameraState.getZoom();
        // Only the zoom limits of the bounds take effect here; the SDK also keeps the camera
        // center inside the bounds' coordinates when they are set.
        if (bounds.getMinZoom() != null) zoom = Math.max(zoom, bounds.getMinZoom());
        if (bounds.getMaxZoom() != null) zoom = Math.min(zoom, bounds.getMaxZoom());
        cameraState = new CameraState(
            options.getCenter() != null ? options.getCenter() : cameraState.getCenter(),
            options.getPadding() != null ? options.getPadding() : cameraState.getPadding(),
            zoom);
        for (CameraChangedCallback callback : new ArrayList<>(cameraChangedCallbacks)) callback.run(this);
    }

    public void setBounds(CameraBoundsOptions options) { bounds = options; }

    public Cancelable subscribeCameraChanged(CameraChangedCallback callback) {
        cameraChangedCallbacks.add(callback);
        return () -> cameraChangedCallbacks.remove(callback);
    }

    public Cancelable subscribeMapLoadingError(MapLoadingErrorCallback callback) {
        mapLoadingErrorCallbacks.add(callback);
        return () -> mapLoadingErrorCallbacks.remove(callback);
    }

    /** The style is ready at once: its layers and sources are what the code adds. */
    public void loadStyle(StyleExtension extension, Style.OnStyleLoaded onStyleLoaded) {
        // The callback runs before loadStyle returns, and no callback added by
        // subscribeMapLoadingError is ever called here, whereas the SDK loads the style
        // asynchronously and reports failures to those callbacks.
        style = new Style(extension.getStyleUri());
        onStyleLoaded.onStyleLoaded(style);
    }

    public Style getStyle() { return style; }

    /**
     * Empty in this stub; the SDK schedules a redraw of the map.
     */
    public void triggerRepaint() {}

    void setSize(int width, int height) {
        this.width = Math.max(width, 1);
        this.height = Math.max(height, 1);
    }

    private double degreesPerPixel(double zoom) { return 360.0 / (512.0 * Math.pow(2.0, zoom)); }

    /**
     * Longitude and latitude are both scaled linearly by the same degrees per pixel, with none of
     * the SDK's map projection, so results differ from the SDK away from the camera center.
     */
    public ScreenCoordinate pixelForCoordinate(Point point) {
        double scale = degreesPerPixel(cameraState.getZoom());
        Point center = cameraState.getCenter();
        return new ScreenCoordinate(
            width / 2.0 + (point.longitude() - center.longitude()) / scale,
            height / 2.0 - (point.latitude() - center.latitude()) / scale);
    }

    /** Nothing is drawn, so nothing is found. */
    public Cancelable queryRenderedFeatures(RenderedQueryGeometry geometry, RenderedQueryOptions options,
                                            QueryRenderedFeaturesCallback callback) {
        // The callback runs before the Cancelable is returned, while the SDK delivers query
        // results asynchronously.
        callback.run(Expected.value(Collections.<QueriedRenderedFeature>emptyList()));
        return () -> { };
    }

    public CoordinateBoundsZoom coordinateBoundsZoomForCameraUnwrapped(CameraOptions options) {
        double zoom = options.getZoom() != null ? options.getZoom() : cameraState.getZoom();
        Point center = options.getCenter() != null ? options.getCenter() : cameraState.getCenter();
        double scale = degreesPerPixel(zoom);
        return new CoordinateBoundsZoom(new CoordinateBounds(
            Point.fromLngLat(center.longitude() - width / 2.0 * scale, center.latitude() - height / 2.0 * scale),
            Point.fromLngLat(center.longitude() + width / 2.0 * scale, center.latitude() + height / 2.0 * scale)), zoom);
    }

    /** The camera that shows all [coordinates] inside the map less [padding]. */
    public CameraOptions cameraForCoordinates(List<Point> coordinates, CameraOptions camera, EdgeInsets padding,
                                              Double maxZoom, ScreenCoordinate offset) {
        double west = 180, east = -180, south = 90, north = -90;
        for (Point p : coordinates) {
            west = Math.min(west, p.longitude()); east = Math.max(east, p.longitude());
            south = Math.min(south, p.latitude()); north = Math.max(north, p.latitude());
        }
        double w = Math.max(width - padding.getLeft() - padding.getRight(), 1.0);
        double h = Math.max(height - padding.getTop() - padding.getBottom(), 1.0);
        double span = Math.max((east - west) / w, (north - south) / h);
        double zoom = span > 0 ? Math.log(360.0 / (512.0 * span)) / Math.log(2.0) : cameraState.getZoom();
        if (maxZoom != null) zoom = Math.min(zoom, maxZoom);
        return new CameraOptions(Point.fromLngLat((west + east) / 2, (south + north) / 2), zoom, padding);
    }

    public interface CameraChangedCallback { void run(MapboxMap map); }

    public interface MapLoadingErrorCallback { void run(Object error); }

    public interface QueryRenderedFeaturesCallback { void run(Expected<String, List<QueriedRenderedFeature>> features); }
}
