/*
 * Launches the product page for product 3101 and checks every field it fills from the server's
 * answer: texts, the price with its TTC suffix, stars, pictures, the promo ticket, brand logos and
 * characteristic themes. It then checks the share chooser and the back button. A second test
 * checks that a single Enter starts exactly one search.
 */
package com.lordeza.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

/** Jobs 7 and 8: the product page and its sharing. */
public class ProduitActivityTest extends ScoopTestCase {

	@Test
	public void showsTheProductAndSharesItsLink() {
		ProduitActivity activity = launch(ProduitActivity.class, "object_produit", "3101", "prix", "prix");
		View page = activity.getWindow().getDecorView();
		assertEquals("Téléviseur", text(page, R.id.libelle_menu));
		assertEquals("Vela Vision 55", text(page, R.id.nom_produit));
		assertEquals("TV55", text(page, R.id.reference_produit));
		assertEquals("Téléviseur 4K de 55 pouces.", text(page, R.id.descriptif_produit).trim());
		// The page adds TTC after the currency, unlike the list rows.
		assertEquals("1599 DNT TTC", text(page, R.id.prix_produit));
		assertEquals(R.drawable.etoile_2, drawable(page, R.id.vote_produit));
		assertNotNull(((ImageView) activity.findViewById(R.id.image_produit)).getDrawable());
		assertNotNull(((ImageView) activity.findViewById(R.id.image_marque)).getDrawable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ticket).getVisibility());
		assertEquals(R.drawable.ticket_promo_produit, drawable(page, R.id.ticket));
		LinearLayout logos = (LinearLayout) activity.findViewById(R.id.lay_logo);
		// The second logo is checked for a loaded picture.
		assertEquals(2, logos.getChildCount());
		assertNotNull(((ImageView) logos.getChildAt(1)).getDrawable());
		// Two filled themes; the "[]" one is left out.
		LinearLayout themes = (LinearLayout) activity.findViewById(R.id.lay_caracteristique);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_caract).getVisibility());
		assertEquals(2, themes.getChildCount());
		View image = themes.getChildAt(0);
		assertEquals("Image", ((TextView) image.findViewById(R.id.nom_caract)).getText().toString());
		LinearLayout lines = (LinearLayout) image.findViewById(R.id.lay_sous_theme_caracteristique);
		assertEquals(2, lines.getChildCount());
		// Each line of a theme reads as name, colon, value.
		assertEquals("Couleur : Noir", ((TextView) lines.getChildAt(0)).getText().toString().trim());
		assertEquals(View.GONE, activity.findViewById(R.id.lay_cnx).getVisibility());

		click(activity, R.id.btn_partage);
		// Sharing wraps a plain-text SEND intent in a chooser. The subject joins the name and the
		// reference with a space, and the text ends with the product's detail page for its id.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Vela Vision 55 TV55", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("produit_detail.php?produit=3101"));

		click(activity, R.id.lay_retour);
		// lay_retour finishes the page instead of starting another screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enterOpensTheSearchOnce() {
		// Launched without a product id; the search field still works.
		ProduitActivity activity = launch(ProduitActivity.class);
		pressEnter(activity, "nova");
		assertEquals("nova", shadowOf(activity).getNextStartedActivity().getStringExtra("recherche"));
		// The key down and up together start exactly one search.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
