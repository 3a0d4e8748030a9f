/*
 * Drives the map screen with the location permission granted and a fixed GPS fix, so the overlay
 * holds the server's boutiques plus the user's marker. Taps are made by calling onTap directly.
 * Each tap is followed by settle so that any picture load finishes before the balloon, which is
 * the map view's first child, is inspected.
 */
package com.lordeza.scoop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 9: the map of the boutiques and its balloons. */
public class GMapActivityTest extends ScoopTestCase {

	@Test
	public void markersOpenTheirBalloonsAndCloseHidesThem() {
		// GMapActivity catches a SecurityException and then adds no user marker, so the grant
		// keeps that marker in the list.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.4);
		here.setLongitude(10.6);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		GMapActivity activity = launch(GMapActivity.class);
		MapView map = (MapView) activity.findViewById(R.id.mapView);
		CustomItemizedOverlay overlay = (CustomItemizedOverlay) map.getOverlays().get(0);
		// Two boutiques plus the user's marker, which onPostExecute always adds last, hence index
		// 2.
		assertEquals(3, overlay.size());
		assertEquals("user", overlay.getItem(2).getImageURL());

		overlay.onTap(2);
		settle();
		View balloon = map.getChildAt(0);
		ImageView image = (ImageView) balloon.findViewById(R.id.balloon_item_image);
		assertEquals(View.GONE, image.getVisibility());
		TextView title = (TextView) balloon.findViewById(R.id.balloon_item_title);
		// With no picture, the title gets a top padding of 10; a boutique's balloon sets it back
		// to 0 below.
		assertEquals(10, title.getPaddingTop());

		// A boutique's balloon shows its picture, even after the user's own marker hid it.
		overlay.onTap(1);
		settle();
		assertEquals("Boutique Tunis", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals("Avenue Habib Bourguiba, Tunis", ((TextView) balloon.findViewById(R.id.balloon_item_snippet)).getText().toString());
		assertEquals(View.VISIBLE, image.getVisibility());
		// 40 is the width of the decoded picture, so the bitmap really came from the boutique's
		// image.
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(0, title.getPaddingTop());

		// A picture that arrives after another marker was tapped is not shown on its balloon.
		overlay.onTap(1);
		// The second tap comes before item 1's picture load has run, so after settle the balloon
		// belongs to item 0 and keeps its icon instead of the late picture.
		overlay.onTap(0);
		settle();
		assertEquals(R.drawable.icon, drawable(balloon, R.id.balloon_item_image));

		balloon.findViewById(R.id.balloon_close).performClick();
		// Close hides the balloon's outer view, the parent of its main layout, and does not remove
		// it from the map.
		assertEquals(View.GONE, ((View) balloon.findViewById(R.id.balloon_main_layout).getParent()).getVisibility());
	}
}
