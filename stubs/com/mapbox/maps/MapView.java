// Stand-in for the Mapbox Maps SDK v11 map view (com.mapbox.maps.MapView, served by no registry): an empty
// view holding its MapboxMap; no tiles are loaded or drawn.
package com.mapbox.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap = new MapboxMap();

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public MapboxMap getMapboxMap() { return mapboxMap; }
}
