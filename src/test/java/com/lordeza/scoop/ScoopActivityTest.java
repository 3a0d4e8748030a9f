/*
 * Checks the start screen. With a network it starts the home list and finishes. Without one it
 * shows a retry panel, whose tap checks the network again and, once connected, goes on to the home
 * list.
 */
package com.lordeza.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the start screen checks the network. */
public class ScoopActivityTest extends ScoopTestCase {

	@Test
	public void connectedOpensTheHomeScreenAndFinishes() {
		ScoopActivity activity = launch(ScoopActivity.class);

		assertEquals(ProduitAccueilActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The start screen finishes itself, so back does not return to it.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutNetworkTheRetryPanelShowsAndItsTapChecksAgain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected info is kept so it can be restored before the retry.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// A null active network is the offline case, so the screen stays and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		ScoopActivity activity = launch(ScoopActivity.class);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_connexion).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(connected);
		click(activity, R.id.lay_connexion);
		// settle lets any work started by the retry tap finish before the started activity is
		// read.
		settle();
		assertEquals(ProduitAccueilActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
