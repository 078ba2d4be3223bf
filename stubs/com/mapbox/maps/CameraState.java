// Stand-in for the Mapbox Maps SDK v11 camera state (com.mapbox.maps, served by no registry): a plain value.
package com.mapbox.maps;

import com.mapbox.geojson.Point;
import java.util.Objects;

/** Where the camera is now. */
public final class CameraState {
    private final Point center;
    private final EdgeInsets padding;
    private final double zoom;

    public CameraState(Point center, EdgeInsets padding, double zoom) {
        this.center = center;
        this.padding = padding;
        this.zoom = zoom;
    }

    public Point getCenter() { return center; }

    public EdgeInsets getPadding() { return padding; }

    public double getZoom() { return zoom; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CameraState)) return false;
        CameraState other = (CameraState) o;
        return Objects.equals(center, other.center) && Objects.equals(padding, other.padding) && zoom == other.zoom;
    }

    @Override
    public int hashCode() { return Objects.hash(center, padding, zoom); }
}
