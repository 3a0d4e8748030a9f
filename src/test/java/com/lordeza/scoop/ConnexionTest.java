/*
 * Checks the response cache through the screens and through Connexion directly. A second launch
 * with the server stopped still fills both lists. A menu file aged past its limit forces a refetch
 * that fails. A picture that cannot be decoded leaves no cache file behind. A cache name that
 * climbs out of the folder is refused.
 */
package com.lordeza.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 11: what was fetched once is read back from the cache while it is fresh. */
public class ConnexionTest extends ScoopTestCase {

	static int rows(android.app.Activity activity) {
		return ((LinearLayout) activity.findViewById(R.id.lay_inflater)).getChildCount();
	}

	@Test
	public void aSecondVisitNeedsNoServerUntilTheCacheIsStale() {
		assertEquals(4, rows(launch(ProduitAccueilActivity.class)));
		assertEquals(3, rows(launch(MenuActivity.class)));
		// Nulling the shared field makes the next test's setup start a new server; until then, any
		// fetch in this test fails.
		server.stop();
		server = null;

		// The home list's JSON and its thumbnails, and the menu, come from the cache.
		assertEquals(4, rows(launch(ProduitAccueilActivity.class)));
		assertEquals(3, rows(launch(MenuActivity.class)));
		assertNull(ShadowToast.getLatestToast());

		// The menu is kept two days; an older copy is fetched again, and there is no server.
		new File(CACHE, "action=menu").setLastModified(System.currentTimeMillis() - 5 * 24 * 3600 * 1000L);
		assertEquals(0, rows(launch(MenuActivity.class)));
		assertNotNull(ShadowToast.getLatestToast());
	}

	// Robolectric's native graphics decode for real, so a text answer gives no picture.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUndecodablePictureLeavesNoCacheFile() {
		assertNull(new Connexion(ScoopActivity.path).getBitmap("action=menu", "json_mobile/scoopServices.php?"));
		assertFalse(new File(CACHE, "action=menu").exists());
	}

	@Test
	public void aNameLeadingOutOfTheCacheIsRefused() {
		String service = ScoopActivity.path + "json_mobile/scoopServices.php?";
		assertNotNull(new Connexion(service + "action=menu").etablirConnexion(2));
		// The /../../ in the query would put the cache file two levels above the cache folder.
		// Instead the call gives null, and the check below makes sure nothing was written there.
		assertNull(new Connexion(service + "action=menu&x=/../../escape").etablirConnexion(2));
		assertFalse(new File(CACHE.getParentFile(), "escape").exists());
	}
}
