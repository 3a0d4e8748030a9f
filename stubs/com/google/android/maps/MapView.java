// Stand-in for the map library's MapView: a plain stand-in for the renderer. It inflates from
// XML, keeps its overlays and its controller, and shows balloon views as children; it draws no
// tiles and no markers.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController();

    /**
     * Needs no apiKey attribute, which the library's MapView requires when inflated.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }
}
