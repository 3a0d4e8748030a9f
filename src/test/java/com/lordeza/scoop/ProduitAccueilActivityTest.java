/*
 * Checks the home screen built from the featured products. It covers each row's fields, the star
 * drawable taken from the votes, and the toast when the server gives nothing. It also covers the
 * search by button and by Enter, and the header panels and footer links. Every test starts with an
 * empty cache and the path pointing at the shop server.
 */
package com.lordeza.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2, the home list, with the search panel (job 5) and the header and footer (job 10). */
public class ProduitAccueilActivityTest extends ScoopTestCase {

	@Test
	public void listsTheFeaturedProductsThatHaveAThumbnailAndOpensOne() {
		ProduitAccueilActivity activity = launch(ProduitAccueilActivity.class);
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.lay_inflater);

		// Five featured products; NOVA4's pictures are not on the server, so its row is left out.
		assertEquals(4, rows.getChildCount());
		View tv = rows.getChildAt(0);
		assertEquals("Téléviseur", text(tv, R.id.type_produit));
		assertEquals("Vela Vision 55", text(tv, R.id.nom_produit));
		assertEquals("TV55", text(tv, R.id.reference_produit));
		assertEquals("1599 DNT", text(tv, R.id.prix_produit));
		// A row is only added once its thumbnail is loaded, so its image is already set here.
		assertNotNull(((ImageView) tv.findViewById(R.id.image_produit)).getDrawable());
		// The brand alone when it equals the label.
		assertEquals("Nova", text(rows.getChildAt(1), R.id.nom_produit));
		// Stars: 10 over 3 votes, 8 over 4, 9 over 2, no vote.
		assertEquals(R.drawable.etoile_2, drawable(tv, R.id.vote_produit));
		assertEquals(R.drawable.etoile_1, drawable(rows.getChildAt(1), R.id.vote_produit));
		assertEquals(R.drawable.etoile_3, drawable(rows.getChildAt(2), R.id.vote_produit));
		assertEquals(R.drawable.etoile_0, drawable(rows.getChildAt(3), R.id.vote_produit));
		assertEquals(View.GONE, activity.findViewById(R.id.scroll_bar).getVisibility());

		rows.getChildAt(2).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProduitActivity.class.getName(), opened.getComponent().getClassName());
		// The product id travels as a string extra.
		assertEquals("1201", opened.getStringExtra("object_produit"));
	}

	@Test
	public void aServerThatGivesNothingShowsTheToast() {
		// A path under a folder the server does not serve makes the fetch give nothing; the next
		// test's setup resets the path.
		ScoopActivity.path = server.url() + "absent/";
		ProduitAccueilActivity activity = launch(ProduitAccueilActivity.class);

		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.lay_inflater)).getChildCount());
		assertEquals("Impossible de récupérer les données!! veuillez vérifier votre connexion SVP",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchOpensTheResultsAndIgnoresAnEmptyText() {
		ProduitAccueilActivity activity = launch(ProduitAccueilActivity.class);
		// With an empty field, go starts nothing.
		click(activity, R.id.btn_go);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// One Enter opens the results once; a tap on the field then takes text again.
		EditText field = pressEnter(activity, "nova");
		assertEquals("nova", shadowOf(activity).getNextStartedActivity().getStringExtra("recherche"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		field.performClick();
		assertTrue(field.onCheckIsTextEditor());

		((EditText) activity.findViewById(R.id.edit_recherche)).setText("vision 55");
		// go with text opens the product list with that text as the recherche extra.
		click(activity, R.id.btn_go);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListProduitActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("vision 55", search.getStringExtra("recherche"));
	}

	@Test
	public void headerPanelsOpenAndCloseAndFooterLinksOpenTheBrowser() {
		ProduitAccueilActivity activity = launch(ProduitAccueilActivity.class);
		View search = activity.findViewById(R.id.menu_recherche);
		View menu = activity.findViewById(R.id.sous_menu);

		click(activity, R.id.recherche);
		assertEquals(View.VISIBLE, search.getVisibility());
		// The two header panels exclude each other: opening the menu hides search, and closing it
		// shows search again because search was open before.
		click(activity, R.id.menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.GONE, search.getVisibility());
		click(activity, R.id.menu);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.VISIBLE, search.getVisibility());
		click(activity, R.id.recherche);
		assertEquals(View.GONE, search.getVisibility());

		// Both footer links start a VIEW intent.
		click(activity, R.id.copyrite);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		click(activity, R.id.powered);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// The map link starts the boutique map.
		click(activity, R.id.map);
		assertEquals(GMapActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
