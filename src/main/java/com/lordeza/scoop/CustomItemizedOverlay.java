/*
 * Keeps the map's markers in its own list and hands them to the balloon overlay base class by
 * index through size and createItem. Each addOverlay rebuilds the base class's copy with populate.
 * A tap shows the balloon view that createBalloonOverlayView builds on the map view's context.
 */
package com.lordeza.scoop;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

/**
 * The map's markers; a tap on one opens its CustomBalloonOverlayView.
 */
public class CustomItemizedOverlay extends BalloonItemizedOverlay<CustomOverlayItem> {

	private ArrayList<CustomOverlayItem> items = new ArrayList<CustomOverlayItem>();

	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	public void addOverlay(CustomOverlayItem item) {
		items.add(item);
		// populate has to follow every add: it copies the whole list again through size and
		// createItem, and getItem reads only that copy. An item added without it is never seen by
		// index.
		populate();
	}

	@Override
	protected CustomOverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
		return new CustomBalloonOverlayView<CustomOverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
	}
}
