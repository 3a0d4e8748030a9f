/*
 * Shows a map with one marker overlay, which a background task started at creation fills. The task
 * fetches the boutique list only when a network is connected. Then, on the UI thread, it turns
 * each JSON entry into a marker and adds one more for the last GPS fix. Because the user's marker
 * is added after every boutique, it is always the overlay's last item when it is present.
 */
package com.lordeza.scoop;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map of the boutiques, with the user's own position when the device knows it.
 */
public class GMapActivity extends MapActivity {

	MapView mapView;
	CustomItemizedOverlay overlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		mapView = (MapView) findViewById(R.id.mapView);
		// The overlay is created and attached before the task starts, because onPostExecute adds
		// markers to this shared field.
		overlay = new CustomItemizedOverlay(getResources().getDrawable(R.drawable.marker_map), mapView);
		mapView.getOverlays().add(overlay);
		mapView.getController().setZoom(7);
		new LoadBoutiques().execute();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Fetches the boutiques off the UI thread, then puts one marker per boutique on the map, and
	 * one for the user's last known position.
	 */
	public class LoadBoutiques extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			JSONArray result = null;
			ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// The fetch runs only in the CONNECTED state. With no active network, or in any other
			// state, the result stays null and onPostExecute shows the toast instead.
			if (info != null && info.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
				result = new Connexion(ScoopActivity.path + "json_mobile/scoopServices.php?action=boutique").etablirConnexion(1);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				JSONArray ja = (JSONArray) result;
				for (int i = 0; i < ja.length(); i++) {
					// An entry with a missing field, or a coordinate that is not a number, throws
					// and is skipped; the entries after it still load.
					try {
						JSONObject j = ja.getJSONObject(i);
						// Degrees become the integer microdegrees GeoPoint takes: a longitude of
						// 10.5 gives 10500000. The int cast drops any fraction past the sixth
						// decimal.
						GeoPoint point = new GeoPoint((int) (j.getDouble("latitude") * 1E6), (int) (j.getDouble("longitude") * 1E6));
						overlay.addOverlay(new CustomOverlayItem(point, j.getString("nom"), j.getString("adresse"), j.getString("image")));
					} catch (Exception e) {
					}
				}
			} else {
				// Reached only when the fetch gave null; the user's marker below is still tried.
				Toast.makeText(getApplicationContext(), "Impossible de récupérer les données!! veuillez vérifier votre connexion SVP", Toast.LENGTH_LONG).show();
			}
			try {
				// Reads only the GPS provider's cached fix and requests no update, so with no fix
				// yet no user marker is added.
				Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
					// The image name "user" is how this item is told apart from the boutiques; the
					// map test expects its balloon to hide the picture.
					CustomOverlayItem user = new CustomOverlayItem(point, "Vous êtes ici", "", "user");
					// This drawable replaces the overlay's default marker for this item only.
					user.setMarker(getResources().getDrawable(R.drawable.marker_user));
					overlay.addOverlay(user);
				}
			} catch (SecurityException e) {
				// Without the location permission the map shows the boutiques alone.
			}
		}
	}
}
