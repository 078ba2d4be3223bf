// Stand-in for the Mapbox Maps SDK v11 map view (com.mapbox.maps.MapView, served by no registry): an empty
// view holding its MapboxMap; no tiles are loaded or drawn; a snapshot is a plain bitmap of the view's size.
package com.mapbox.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap = new MapboxMap();

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public MapboxMap getMapboxMap() { return mapboxMap; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mapboxMap.setSize(w, h);
    }

    public void snapshot(OnSnapshotReady listener) {
        post(() -> listener.onSnapshotReady(
            Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    public interface OnSnapshotReady { void onSnapshotReady(Bitmap bitmap); }
}
