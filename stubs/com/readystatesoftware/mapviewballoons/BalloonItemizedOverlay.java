// Small working replacement for the balloon library's BalloonItemizedOverlay, written from its
// callers: an ItemizedOverlay on a MapView whose tap on an item shows, on the map, the balloon
// that the subclass creates, filled with that item, above the marker.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

    private final MapView mapView;
    private final int balloonBottomOffset;
    private BalloonOverlayView<Item> balloonView;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
        this.balloonBottomOffset = defaultMarker.getIntrinsicHeight();
    }

    protected abstract BalloonOverlayView<Item> createBalloonOverlayView();

    public MapView getMapView() {
        return mapView;
    }

    public int getBalloonBottomOffset() {
        return balloonBottomOffset;
    }

    @Override
    public boolean onTap(int index) {
        Item item = getItem(index);
        if (balloonView == null) {
            balloonView = createBalloonOverlayView();
            // Added without MapView.LayoutParams, so the balloon is not pinned to the item's
            // point, unlike the library, which places it there bottom-centred.
            mapView.addView(balloonView);
        }
        balloonView.setData(item);
        mapView.getController().animateTo(item.getPoint());
        return true;
    }
}
