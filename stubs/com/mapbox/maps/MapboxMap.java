// Stand-in for the Mapbox Maps SDK v11 map (com.mapbox.maps.MapboxMap, served by no registry): it keeps the
// camera the code sets and draws nothing.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

public class MapboxMap {
    private CameraState cameraState = new CameraState(Point.fromLngLat(0.0, 0.0), new EdgeInsets(0.0, 0.0, 0.0, 0.0), 0.0);

    public CameraState getCameraState() { return cameraState; }

    /** Members left null keep the camera's current value. */
    public void setCamera(CameraOptions options) {
        cameraState = new CameraState(
            options.getCenter() != null ? options.getCenter() : cameraState.getCenter(),
            options.getPadding() != null ? options.getPadding() : cameraState.getPadding(),
            options.getZoom() != null ? options.getZoom() : cameraState.getZoom());
    }
}
