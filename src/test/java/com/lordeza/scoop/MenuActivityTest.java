/*
 * Checks the category screen. It shows three parent rows, each holding its children in a
 * sub-layout that a tap on the parent shows and hides. A child opens the product list with its
 * code and label as extras. Enter in the search field opens the results.
 */
package com.lordeza.scoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

/** Job 3: the category menu. */
public class MenuActivityTest extends ScoopTestCase {

	@Test
	public void parentsOpenTheirChildrenAndAChildOpensItsProducts() {
		MenuActivity activity = launch(MenuActivity.class);
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.lay_inflater);
		assertEquals(3, rows.getChildCount());
		View informatique = rows.getChildAt(0);
		assertEquals("Informatique", ((TextView) informatique.findViewById(R.id.libelle_menu)).getText().toString());
		LinearLayout children = (LinearLayout) informatique.findViewById(R.id.lay_sous_menu);
		assertEquals(2, children.getChildCount());

		// Each tap on the parent flips its children between VISIBLE and GONE.
		informatique.performClick();
		assertEquals(View.VISIBLE, children.getVisibility());
		informatique.performClick();
		assertEquals(View.GONE, children.getVisibility());

		// performClick runs the listener whatever the visibility, so the child opens even though
		// its parent's list is hidden again.
		children.getChildAt(0).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListProduitActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("11", list.getStringExtra("code_menu"));
		assertEquals("Portables", list.getStringExtra("libelle"));
	}

	@Test
	public void enterSearchesAndTheFieldTakesTextAgainOnItsTap() {
		MenuActivity activity = launch(MenuActivity.class);
		EditText field = pressEnter(activity, "nova");
		// The search starts the list with the typed text as the recherche extra.
		assertEquals("nova", shadowOf(activity).getNextStartedActivity().getStringExtra("recherche"));

		// After Enter the field may stop taking input; the tap makes it a text editor again.
		field.performClick();
		assertTrue(field.onCheckIsTextEditor());
	}
}
