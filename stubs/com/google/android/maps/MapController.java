// Stand-in for the map library's MapController: keeps the centre and the zoom that it is given;
// there is no renderer to move.
package com.google.android.maps;

public class MapController {

    private GeoPoint center;
    private int zoom;

    public void animateTo(GeoPoint point) {
        center = point;
    }

    /**
     * Not clamped here; the library limits the zoom to its valid range.
     */
    public int setZoom(int level) {
        zoom = level;
        return zoom;
    }
}
