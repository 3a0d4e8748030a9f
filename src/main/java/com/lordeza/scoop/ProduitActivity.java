/*
 * Shows the detail page of one product whose code arrives as the "object_produit" intent extra.
 * onCreate stores that code and starts LoadProduit, which fetches the product JSON off the main
 * thread and then fills in the name, images, price, rating, logos and characteristic rows on the
 * UI thread. onClick handles the shared header: it toggles the menu and search panels, launches
 * other screens, and shares a product link built from the same code. A Google Analytics tracker
 * session is opened in onCreate, used for page views and click events, and closed in onDestroy.
 */
package com.lordeza.scoop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProduitActivity extends Activity implements View.OnClickListener {
	EditText edit_recherche;
	/**
	 * Product code taken from the intent extra and used both in the fetch URL and in the shared
	 * link; it stays null when the extra is absent, and then no load is started.
	 */
	String code_produit = null;
	LinearLayout lay;
	/**
	 * Holds the name of the JSON key read for the price in onPostExecute, not a price value.
	 */
	String prix = "prix";
	/**
	 * Toggle flags for the search and menu panels; each click on the matching header button flips
	 * the flag and the panel visibility together, so the two must stay in step.
	 */
	boolean recherche_open = false;
	boolean menu_open = false;
	GoogleAnalyticsTracker tracker;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produit);
		  tracker = GoogleAnalyticsTracker.getInstance();
		  tracker.startNewSession("UA-00000000-0", ProduitActivity.this);
		try {
			edit_recherche = (EditText) findViewById(R.id.edit_recherche);
			// Pressing Enter with non-empty text opens ListProduitActivity with the query under
			// "recherche", the same path as btn_go; returning false lets the key event go on to
			// other handlers.
			edit_recherche.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_ENTER)
							&& event.getAction() == KeyEvent.ACTION_DOWN
							&& !edit_recherche.getText().toString().equals("")) {
						Bundle b = new Bundle();
						b.putString("recherche", edit_recherche.getText()
								.toString());
						Intent intent = new Intent(ProduitActivity.this,
								ListProduitActivity.class);
						intent.putExtras(b);
						startActivity(intent);
						finish();
						edit_recherche.setInputType(InputType.TYPE_NULL);
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
					return false;
				}
			});
			lay = (LinearLayout) findViewById(R.id.lay_caracteristique);

			// Without extras or without the key, nothing is fetched and the page keeps its layout
			// contents.
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey("object_produit")) {
					try {
						 tracker.trackPageView("/ProduitActivity="+bundle.getString("object_produit"));
						tracker.dispatch();
						code_produit = bundle.getString("object_produit");
						// The code must be stored before execute, because doInBackground reads
						// code_produit to build its request.
						new LoadProduit().execute();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								e.getMessage(), Toast.LENGTH_LONG)
								.show();
					}
					
				}
			}
		} catch (Exception | Error e) {
			// Any failure during setup, including an Error, closes the screen instead of leaving a
			// half-built page.
			ProduitActivity.this.finish();
		}
		findViewById(R.id.menu).setOnClickListener(this);
		findViewById(R.id.recherche).setOnClickListener(this);
		findViewById(R.id.map).setOnClickListener(this);
		findViewById(R.id.btn_produits).setOnClickListener(this);
		findViewById(R.id.btn_promotions).setOnClickListener(this);
		findViewById(R.id.btn_nouveautes).setOnClickListener(this);
		findViewById(R.id.btn_go).setOnClickListener(this);
		findViewById(R.id.lay_retour).setOnClickListener(this);
		findViewById(R.id.home).setOnClickListener(this);
		findViewById(R.id.btn_partage).setOnClickListener(this);
		findViewById(R.id.copyrite).setOnClickListener(this);
		findViewById(R.id.powered).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copyrite: {
			 tracker.trackEvent("Clicks", "Button Site Web","Demo Shop", 77);
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.shop.example/"));
			startActivity(intent);
			break;
		}
		case R.id.powered: {
			 tracker.trackEvent("Clicks", "Button Site Web","Demo Studio", 77);
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.studio.example/"));
			startActivity(intent);
			break;
		}
		case R.id.home: {
			Intent intent = new Intent(ProduitActivity.this,
					ProduitAccueilActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.map: {
			Intent intent = new Intent(ProduitActivity.this, GMapActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.recherche: {
			// The first click opens the search panel and its indicator with the pressed
			// background, and the next click closes them.
			if (!recherche_open) {
				recherche_open = true;
				findViewById(R.id.recherche).setBackgroundResource(
						R.drawable.btn_recherche_pressed);
				findViewById(R.id.menu_recherche).setVisibility(View.VISIBLE);
				findViewById(R.id.indic1).setVisibility(View.VISIBLE);

			} else {
				recherche_open = false;
				findViewById(R.id.recherche).setBackgroundResource(
						R.drawable.btn_recherche);
				findViewById(R.id.menu_recherche).setVisibility(View.GONE);
				findViewById(R.id.indic1).setVisibility(View.GONE);
			}
			break;
		}
		case R.id.menu: {
			// Opening the menu hides the search panel without clearing recherche_open, so closing
			// the menu shows it again if search was still open.
			if (!menu_open) {
				if (recherche_open)
					findViewById(R.id.menu_recherche).setVisibility(View.GONE);
				menu_open = true;
				findViewById(R.id.menu).setBackgroundResource(
						R.drawable.btn_menu_pressed);
				findViewById(R.id.sous_menu).setVisibility(View.VISIBLE);
				findViewById(R.id.indic).setVisibility(View.VISIBLE);
			} else {
				if (recherche_open)
					findViewById(R.id.menu_recherche).setVisibility(
							View.VISIBLE);
				menu_open = false;
				findViewById(R.id.menu).setBackgroundResource(
						R.drawable.btn_menu);
				findViewById(R.id.sous_menu).setVisibility(View.GONE);
				findViewById(R.id.indic).setVisibility(View.GONE);
			}
			break;
		}
		case R.id.btn_produits: {
			Intent intent = new Intent(ProduitActivity.this, MenuActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.btn_nouveautes: {
			Bundle b = new Bundle();
			// Sends etat "n" to ask the list for new products; the promotions button sends "p",
			// the same codes the product JSON uses for its ticket.
			b.putString("etat", "n");
			Intent intent = new Intent(ProduitActivity.this,
					ListProduitActivity.class);
			intent.putExtras(b);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.btn_promotions: {
			Bundle b = new Bundle();
			b.putString("etat", "p");
			Intent intent = new Intent(ProduitActivity.this,
					ListProduitActivity.class);
			intent.putExtras(b);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.btn_go: {
			// An empty query does nothing, and the screen stays open.
			if (!edit_recherche.getText().toString().equals("")) {
				Bundle b = new Bundle();
				b.putString("recherche", edit_recherche.getText().toString());
				Intent intent = new Intent(ProduitActivity.this,
						ListProduitActivity.class);
				intent.putExtras(b);
				startActivity(intent);
				finish();
				edit_recherche.setInputType(InputType.TYPE_NULL);
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			break;
		}
		case R.id.lay_retour:
			 // Only finishes, which returns to whichever screen lies beneath in the back stack.
			 tracker.trackEvent("Clicks", "Button Retour","clicked ", 77);
			finish();
			break;
		case R.id.btn_partage: {
			 // The subject joins the name and reference shown on screen, which LoadProduit fills
			 // in, and the body is a product link ending in code_produit.
			 tracker.trackEvent("Clicks", "Button Partage","produit = "+code_produit, 77);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					((TextView) findViewById(R.id.nom_produit)).getText()
							.toString()
							+ " "
							+ ((TextView) findViewById(R.id.reference_produit))
									.getText().toString());
			intent.putExtra(Intent.EXTRA_TEXT,
					"http://www.shop.example/produit_detail.php?produit="
							+ code_produit);
			startActivity(Intent.createChooser(intent, "Partager avec..."));
			break;
		}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the tracker session opened in onCreate.
		tracker.stopSession();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs the product request off the main thread and hands the first JSON object, or null, to
	 * onPostExecute for display.
	 */
	public class LoadProduit extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... arg0) {
			JSONObject object = null;
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				// With no active network, or a state other than CONNECTED, no request is made and
				// null is returned.
				if (networkInfo != null) {
					NetworkInfo.State network = networkInfo.getState();
					if (network.compareTo(NetworkInfo.State.CONNECTED) == 0) {
						Connexion connexion = new Connexion(ScoopActivity.path
								+ "json_mobile/scoopServices.php?"
								+ "action=produit"
								+ "&code_produit=" + code_produit);
						JSONArray array = connexion.etablirConnexion(15);
						// Only the first element of the returned array is used as the product.
						object = array.getJSONObject(0);
					}
				}
			} catch (Exception | Error e) {
			}
			// Null here covers no network, a failed request and any parse error; onPostExecute
			// treats all of them alike.
			return object;
		}

		@Override
		protected void onPostExecute(Object jsonObject) {
			if (jsonObject != null) {
				try {
					JSONObject object = (JSONObject) jsonObject;
					((TextView) findViewById(R.id.libelle_menu)).setText(object
							.getString("famille"));
					JSONArray carac_produit = object
							.getJSONArray("caracteristique_produit");
					Connexion connexion = new Connexion(ScoopActivity.path);
					Bitmap bitmap = connexion.getBitmap(object
							.getString("reference_produit") + "_m.jpg",
							"produit/images/");
					// The brand image and the ticket are set only when the product image loaded,
					// so a missing product image leaves all three untouched.
					if (bitmap != null) {
						((ImageView) findViewById(R.id.image_marque))
								.setImageBitmap(connexion.getBitmap(
										object.getString("code_marque"),
										"upload/marque/marque"));
						((ImageView) findViewById(R.id.image_produit))
								.setImageBitmap(bitmap);
						if (!object.getString("etat").equals("")) {
							// An "n" state selects the new-product ticket and "p" the promotion
							// ticket, and any non-empty state makes the ticket visible.
							if(object.getString("etat").equals("n"))
								((ImageView) findViewById(R.id.ticket)).setImageResource(R.drawable.ticket_new_produit);
							else if(object.getString("etat").equals("p"))
								((ImageView) findViewById(R.id.ticket)).setImageResource(R.drawable.ticket_promo_produit);
							
							findViewById(R.id.ticket).setVisibility(View.VISIBLE);
						}
					}
					// When the brand label equals the product label the name is shown once,
					// otherwise as "brand product".
					if (object.getString("libelle_marque").equals(
							object.getString("libelle_produit")))
						((TextView) findViewById(R.id.nom_produit))
								.setText(object.getString("libelle_marque"));
					else
						((TextView) findViewById(R.id.nom_produit))
								.setText(object.getString("libelle_marque")
										+ " "
										+ object.getString("libelle_produit"));
					((TextView) findViewById(R.id.reference_produit))
							.setText(object.getString("reference_produit"));
					((TextView) findViewById(R.id.descriptif_produit))
							.setText(Html.fromHtml(object
									.getString("description_commerciale")));
					((TextView) findViewById(R.id.prix_produit))
							.setText(object.getString(prix) + " DNT TTC");
					// The average is integer division, so 7 stars over 2 votes gives 3 and the
					// etoile_2 image; 9 over 2 gives 4 and etoile_3. Averages 1 and 2 map to
					// etoile_1, and below 1 or with zero votes to etoile_0.
					if (object.getInt("nb_vote") > 0) {
						int vote = object.getInt("nb_etoile")
								/ object.getInt("nb_vote");
						if (vote < 1)
							((ImageView) findViewById(R.id.vote_produit))
									.setImageResource(R.drawable.etoile_0);
						else if (vote >= 1 && vote <= 2)
							((ImageView) findViewById(R.id.vote_produit))
									.setImageResource(R.drawable.etoile_1);
						else if (vote > 2 && vote < 4)
							((ImageView) findViewById(R.id.vote_produit))
									.setImageResource(R.drawable.etoile_2);
						else
							((ImageView) findViewById(R.id.vote_produit))
									.setImageResource(R.drawable.etoile_3);
					} else {
						((ImageView) findViewById(R.id.vote_produit))
								.setImageResource(R.drawable.etoile_0);
					}
					JSONArray array = object.getJSONArray("logo");

					LinearLayout lay_logos = (LinearLayout) findViewById(R.id.lay_logo);
					// Each logo code is prefixed with "logo" to form the image name, and each
					// image is added in array order with 5 px top and bottom margins and 10 px on
					// the right.
					for (int hh = 0; hh < array.length(); hh++) {
						ImageView img_logo = new ImageView(ProduitActivity.this);
						img_logo.setImageBitmap(connexion.getBitmap("logo"
								+ array.getString(hh), "upload/logo/"));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 5, 10, 5);
						lp.gravity = Gravity.CENTER_VERTICAL;
						img_logo.setLayoutParams(lp);
						lay_logos.addView(img_logo);
					}

					for (int i = 0; i < carac_produit.length(); i++) {
						JSONObject carc = carac_produit.getJSONObject(i);
						String libelle_theme = carc.getString("libelle_theme");
						String ca = carc.getString("caracteristique");
						// Themes whose characteristic text is null, empty or "[]" are skipped;
						// lay_caract becomes visible once any theme adds a row.
						if (ca != null && !ca.equals("[]") && !ca.equals("")) {

							View v = View.inflate(getApplicationContext(),
									R.layout.sous_caracteristique, null);
							((TextView) v.findViewById(R.id.nom_caract))
									.setText(libelle_theme);

							LinearLayout lay_themes = (LinearLayout) v
									.findViewById(R.id.lay_sous_theme_caracteristique);

							// The text is split on every comma and each piece becomes one row, so
							// {"a":"b","c":"d"} gives two rows whose quotes and braces are
							// replaced by spaces, such as " a : b ".
							String[] themes = ca.split(",");
							for (int j = 0; j < themes.length; j++) {
								View theme = View.inflate(
										getApplicationContext(),
										R.layout.sous_theme_caracteriqtique,
										null);
								// strip the JSON quoting and braces from each entry
								String th = themes[j];
								th = th.replace("\"", " ");
								th = th.replace("{", " ");
								th = th.replace("}", " ");
								((TextView) theme
										.findViewById(R.id.theme_caract_produit))
										.setText(th);
								lay_themes.addView(theme);
							}
							lay.addView(v);
							findViewById(R.id.lay_caract).setVisibility(
									View.VISIBLE);
						}
					}
					// The loading view is hidden only when the whole response parsed. Any
					// exception above leaves it showing, along with whatever was already filled
					// in, and shows the connection toast.
					findViewById(R.id.lay_cnx).setVisibility(View.GONE);
				} catch (Exception | Error e) {
					Toast.makeText(
							getApplicationContext(),
							"Impossible de récupérer les données!! veuillez vérifier votre connexion SVP",
							Toast.LENGTH_LONG).show();
				}
			} else
				Toast.makeText(
						getApplicationContext(),
						"Impossible de récupérer les données!! veuillez vérifier votre connexion SVP",
						Toast.LENGTH_LONG).show();
			// The progress bar is hidden in every outcome, whether the data loaded, failed to
			// parse or never arrived.
			findViewById(R.id.scroll_bar).setVisibility(View.GONE);
		}
	}
}
