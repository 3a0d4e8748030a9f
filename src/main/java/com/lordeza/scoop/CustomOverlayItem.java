/*
 * A map marker that carries a picture name beside its point, title and snippet; the name is stored
 * as given and returned unchanged by getImageURL.
 */
package com.lordeza.scoop;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Map item carrying the name of its picture under fr/image/jpg/ ("sousse": the app icon, "user":
 * no picture), read by CustomBalloonOverlayView.
 */
public class CustomOverlayItem extends OverlayItem {

	private String imageURL;

	public CustomOverlayItem(GeoPoint point, String title, String snippet, String imageURL) {
		super(point, title, snippet);
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}
}
