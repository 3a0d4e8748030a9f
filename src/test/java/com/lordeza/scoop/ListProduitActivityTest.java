/*
 * Launches the product list with a category, a search text or a state as extras, and checks the
 * rows it inflates. There is a header row, then one row per product, plus a load-more footer while
 * the last page came back full. The server's catalogue fixes the counts. A cache file written
 * before a click supplies the answer for the next page, because Connexion reads a fresh file
 * before asking the server.
 */
package com.lordeza.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Jobs 4 to 6: the product lists, page by page, from a category, a search or a state. */
public class ListProduitActivityTest extends ScoopTestCase {

	static LinearLayout rows(ListProduitActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.lay_inflater);
	}

	/**
	 * The footer container holds the load-more row while more pages may follow; a count of zero
	 * means the list has ended.
	 */
	static int footers(ListProduitActivity activity) {
		return ((LinearLayout) activity.findViewById(R.id.lay_inflater_chargement)).getChildCount();
	}

	@Test
	public void aFullPageOffersTheNextOneAndAShortPageEndsTheList() {
		ListProduitActivity activity = launch(ListProduitActivity.class, "code_menu", "11", "libelle", "Portables");
		assertEquals("PORTABLES", text(rows(activity).getChildAt(0), R.id.menu));
		// One header row plus a full page of 10 products gives 11 children, and a full page keeps
		// the footer.
		assertEquals(11, rows(activity).getChildCount());
		assertEquals("Astra Book 1", text(rows(activity).getChildAt(1), R.id.nom_reference_produit));
		assertEquals(1, footers(activity));

		// chargement is the footer button, read from the activity's field; its click fetches page
		// 2 in the background, hence settle.
		activity.chargement.performClick();
		settle();
		// Page 2 brings 2 products, fewer than 10, so there are 13 rows and the footer is removed.
		assertEquals(13, rows(activity).getChildCount());
		assertEquals("Astra Book 12", text(rows(activity).getChildAt(12), R.id.nom_reference_produit));
		assertEquals(0, footers(activity));
	}

	@Test
	public void anEmptyNextPageEndsTheList() throws Exception {
		ListProduitActivity activity = launch(ListProduitActivity.class, "code_menu", "11", "libelle", "Portables");
		// The server's answer for page 2 is an empty array, kept in the cache as Connexion keeps it.
		Files.write(new File(CACHE, "action=produit&code_menu=11&par_page=10&page=2").toPath(), "[]".getBytes());

		activity.chargement.performClick();
		settle();
		// An empty page adds no row, yet still removes the footer, so the list does not offer a
		// page 3.
		assertEquals(11, rows(activity).getChildCount());
		assertEquals(0, footers(activity));
	}

	@Test
	public void anEmptyCategoryShowsTheNoProductView() {
		ListProduitActivity activity = launch(ListProduitActivity.class, "code_menu", "32", "libelle", "Casques");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.produit).getVisibility());
		// Category 32 has no products, so the no-product view shows and only the header row is
		// present.
		assertEquals(1, rows(activity).getChildCount());
		assertEquals(0, footers(activity));
	}

	@Test
	public void searchListsTheMatchesAndRefreshesInPlace() {
		ListProduitActivity activity = launch(ListProduitActivity.class, "recherche", "vision 55");
		assertEquals("RESULTAT DE LA RECHERCHE", text(rows(activity).getChildAt(0), R.id.menu));
		assertEquals(2, rows(activity).getChildCount());
		assertEquals("Vela Vision 55", text(rows(activity).getChildAt(1), R.id.nom_reference_produit));

		// Go with the same text rebuilds the list instead of appending to it: still the header and
		// one match.
		click(activity, R.id.btn_go);
		settle();
		assertEquals(2, rows(activity).getChildCount());

		((EditText) activity.findViewById(R.id.edit_recherche)).setText("NOVA");
		click(activity, R.id.btn_go);
		settle();
		// After a refresh the header reads RESULTAT RECHERCHE, not the text shown at launch.
		assertEquals("RESULTAT RECHERCHE", text(rows(activity).getChildAt(0), R.id.menu));
		assertEquals(2, rows(activity).getChildCount());
		assertEquals("Nova", text(rows(activity).getChildAt(1), R.id.nom_produit));
		assertEquals(0, footers(activity));
	}

	@Test
	public void promotionsAndNewProductsShowTheirTicketsAndOldPrices() {
		// The state "p" lists the promotions, each row showing a promo ticket, the struck-through
		// old price and the promo price.
		ListProduitActivity activity = launch(ListProduitActivity.class, "etat", "p");
		assertEquals("PROMOTIONS", text(rows(activity).getChildAt(0), R.id.menu));
		assertEquals(3, rows(activity).getChildCount());
		View printer = rows(activity).getChildAt(1);
		assertEquals(View.VISIBLE, printer.findViewById(R.id.ticket).getVisibility());
		assertEquals(R.drawable.ticket_promo, drawable(printer, R.id.ticket));
		assertEquals("299 DNT", text(printer, R.id.ancien_prix));
		// Tests the strike-through bit in the old price's paint flags.
		assertTrue((((TextView) printer.findViewById(R.id.ancien_prix)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("249 DNT", text(printer, R.id.prix_promo));

		// The new-products button reloads the list in place with the NOUVEAUTES header.
		click(activity, R.id.btn_nouveautes);
		settle();
		assertEquals("NOUVEAUTES", text(rows(activity).getChildAt(0), R.id.menu));
		assertEquals(2, rows(activity).getChildCount());
		View phone = rows(activity).getChildAt(1);
		assertEquals(R.drawable.ticket_nouv, drawable(phone, R.id.ticket));
		assertEquals(View.GONE, phone.findViewById(R.id.ancien_prix).getVisibility());
		// A new product without a promotion hides both the old price and the tirer view.
		assertEquals(View.GONE, phone.findViewById(R.id.tirer).getVisibility());

		phone.performClick();
		// A row's click starts the product page with the product id as the object_produit string
		// extra.
		assertEquals("2101", shadowOf(activity).getNextStartedActivity().getStringExtra("object_produit"));
		click(activity, R.id.home);
		// The home button starts the home list screen.
		assertEquals(ProduitAccueilActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
