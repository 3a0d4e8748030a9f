/*
 * Shows the menu screen. A background task loads a two-level menu from the server and builds an
 * expandable list of parent entries with their sub-entries, and a toolbar toggles the menu and
 * search panels or opens other screens. Choosing a sub-entry, the promotions or novelties button,
 * or entering a search opens ListProduitActivity with extras: code_menu and libelle, etat, or
 * recherche. menu_open and recherche_open hold the state of the two panels. edit_recherche is
 * shared by the Enter-key listener and onClick. An analytics session opened in onCreate is closed
 * in onDestroy.
 */
package com.lordeza.scoop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuActivity extends Activity implements OnClickListener{

    /**
     * True while the sub-menu panel is shown; both the menu button and btn_produits toggle it.
     */
    boolean menu_open = false ;
    /**
     * True while the search panel is open. It stays true while the menu hides that panel, so
     * closing the menu can show the panel again.
     */
    boolean recherche_open = false ;
    EditText edit_recherche ;
    GoogleAnalyticsTracker tracker ;

    @Override
    public void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.menu);

	tracker = GoogleAnalyticsTracker.getInstance();
	// Start the tracker in manual dispatch mode...
	tracker.startNewSession("UA-XXXXXXXX-X", this);
	tracker.trackPageView("/MenuActivity");
	tracker.dispatch();

	try {
	    // execute() returns at once; the menu views are added later in onPostExecute on the UI
	    // thread.
	    new LoadMenu().execute();
	    // Must be assigned before the key listener below is attached to it.
	    edit_recherche = (EditText) findViewById(R.id.edit_recherche);
	} catch (Exception e) {
	    finish();
	}

	edit_recherche.setOnKeyListener(new OnKeyListener() {        
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
		// If the event is a key-down event on the "enter" button
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
		    // Perform action on key press
		    if(!edit_recherche.getText().toString().equals("")) {

			// Opens the search results, then turns off the field's input type and hides the
			// keyboard; tapping the field restores both in onClick. Unlike btn_go, this path keeps
			// the screen open.
			Bundle b11 = new Bundle() ;
			b11.putString("recherche", edit_recherche.getText().toString()) ;
			Intent i11 = new Intent(MenuActivity.this, ListProduitActivity.class) ;
			i11.putExtras(b11) ;
			startActivity(i11) ;

			edit_recherche.setInputType(InputType.TYPE_NULL);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		    }
		}
		// Returning false lets the field process the key as well.
		return false;
	    }
	});

	findViewById(R.id.menu).setOnClickListener(this) ;
	findViewById(R.id.recherche).setOnClickListener(this) ;
	findViewById(R.id.map).setOnClickListener(this) ;
	findViewById(R.id.home).setOnClickListener(this) ;
	findViewById(R.id.copyrite).setOnClickListener(this) ;
	findViewById(R.id.powered).setOnClickListener(this) ;
	findViewById(R.id.btn_go).setOnClickListener(this) ;
	findViewById(R.id.btn_promotions).setOnClickListener(this) ;
	findViewById(R.id.btn_nouveautes).setOnClickListener(this) ;
	findViewById(R.id.btn_produits).setOnClickListener(this) ;
	findViewById(R.id.edit_recherche).setOnClickListener(this) ;

    }

    /**
     * Fetches the menu off the UI thread and builds its views on the UI thread. doInBackground
     * returns a JSONArray, or null when no network is connected or the fetch fails, and
     * onPostExecute shows a toast for null.
     */
    public class LoadMenu extends AsyncTask<Void, Void, Object> {

	@Override
	protected Object doInBackground(Void... args) {

	    JSONArray result = null ;

	    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

	    if(networkInfo!=null) {

		State networkState = networkInfo.getState() ;

		if (networkState.compareTo(NetworkInfo.State.CONNECTED) == 0) {

		    // Accepts a cached menu up to 2 days old; the cache file is named action=menu from the
		    // query string.
		    result = new Connexion(ScoopActivity.path+"json_mobile/scoopServices.php?action=menu").etablirConnexion(2) ; 

		}

	    } 

	    return result ;

	}

	@Override
	protected void onPostExecute(Object result) {

	    if(result!=null) {
		// Each element needs a 'pere' object with libelle and code_menu, and a 'fils' array of
		// objects with the same two keys.
		JSONArray ja = (JSONArray) result ;

		for(int i=0; i<ja.length(); i++) {
		    // A missing key throws inside this try before the entry is added to lay_inflater, so
		    // only that entry is skipped and the rest are still shown.
		    try{					

			LinearLayout lay_inflater = (LinearLayout) findViewById(R.id.lay_inflater) ;
			View view_pere = View.inflate(getApplicationContext(), R.layout.sous_list_menu, null) ;

			final TextView libelle_menu = (TextView) view_pere.findViewById(R.id.libelle_menu) ;
			// The code is stored in a TextView in the row so that the click handlers can read it
			// back from the view.
			TextView code_menu = (TextView) view_pere.findViewById(R.id.code_menu) ;
			final LinearLayout lay_fils = (LinearLayout) view_pere.findViewById(R.id.lay_sous_menu) ;

			JSONObject jo = ja.getJSONObject(i) ;
			JSONObject pere = jo.getJSONObject("pere") ;

			libelle_menu.setText(pere.getString("libelle")) ;
			code_menu.setText(pere.getString("code_menu")) ;

			JSONArray fils = jo.getJSONArray("fils") ;

			for(int j=0; j<fils.length(); j++) {

			    JSONObject fil = fils.getJSONObject(j) ;

			    View view_fils = View.inflate(getApplicationContext(), R.layout.sous_menu, null);
			    TextView libelle_sous_menu = (TextView) view_fils.findViewById(R.id.libelle_sous_menu) ;

			    libelle_sous_menu.setText(fil.getString("libelle")) ;

			    TextView code_sous_menu = (TextView) view_fils.findViewById(R.id.code_sous_menu) ;

			    code_sous_menu.setText(fil.getString("code_menu")) ;

			    // Marks the row as visited with a pressed circle and a green underlined label. It
			    // then passes the row's code and its label, read back as plain text, to the
			    // product list.
			    view_fils.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				    v.findViewById(R.id.cercle).setBackgroundResource(R.drawable.cercle_pressed) ;
				    TextView lib = (TextView) v.findViewById(R.id.libelle_sous_menu) ;
				    lib.setTextColor(getResources().getColor(R.color.vert)) ;
				    lib.setText(Html.fromHtml("<u>"+lib.getText().toString()+"</u>")) ;
				    TextView code_sous_menu = (TextView) v.findViewById(R.id.code_sous_menu) ;
				    TextView libelle_sous_menu = (TextView) v.findViewById(R.id.libelle_sous_menu) ;

				    Bundle b = new Bundle() ;
				    b.putString("code_menu", code_sous_menu.getText().toString()) ;
				    b.putString("libelle", libelle_sous_menu.getText().toString()) ;
				    Intent i = new Intent(MenuActivity.this, ListProduitActivity.class) ;
				    i.putExtras(b) ;
				    startActivity(i) ;
				}
			    });

			    lay_fils.addView(view_fils);
			}

			// Toggles the sub-entry list by its current visibility. Opening sets the pressed
			// background, swaps the arrow icons and whitens the label; closing restores the blue
			// label and the default background.
			view_pere.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
				if(lay_fils.getVisibility()==View.GONE) {

				    v.findViewById(R.id.lay_menu).setBackgroundResource(R.drawable.back_sous_list_menu_pressed) ;
				    v.findViewById(R.id.fleche).setVisibility(View.GONE) ;
				    v.findViewById(R.id.fleche_pressed).setVisibility(View.VISIBLE) ;
				    TextView t = (TextView) v.findViewById(R.id.libelle_menu) ;
				    t.setTextColor(Color.WHITE) ;
				    lay_fils.setVisibility(View.VISIBLE) ;
				} else {
				    v.findViewById(R.id.lay_menu).setBackgroundResource(R.drawable.back_sous_list_menu) ;
				    v.findViewById(R.id.fleche).setVisibility(View.VISIBLE) ;
				    v.findViewById(R.id.fleche_pressed).setVisibility(View.GONE) ;
				    TextView t = (TextView) v.findViewById(R.id.libelle_menu) ;
				    t.setTextColor(getResources().getColor(R.color.bleu)) ;
				    lay_fils.setVisibility(View.GONE) ;
				}

			    }
			});

			lay_inflater.addView(view_pere) ;
		    }catch(Exception e) {

		    }
		}
	    } else {
		Toast.makeText(getApplicationContext(), "Impossible de récupérer les données!! veuillez vérifier votre connexion SVP", Toast.LENGTH_LONG).show();
	    }
	    // Hides the progress view whether or not the menu loaded.
	    findViewById(R.id.scroll_bar).setVisibility(View.GONE) ;
	}

    }

    @Override
    public void onClick(View v) {
	switch(v.getId()) {

	// Home replaces this screen, while the map and the external links open on top of it.
	case R.id.home:
	    startActivity(new Intent(MenuActivity.this, ProduitAccueilActivity.class)) ;
	    finish() ;
	    break ;

	case R.id.menu:
	    // Opening the menu hides the search panel but keeps recherche_open, so closing the menu
	    // shows that panel again.
	    if(!menu_open) {
		if(recherche_open) {
		    findViewById(R.id.menu_recherche).setVisibility(View.GONE) ;
		}
		menu_open = true ;
		findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu_pressed) ;
		findViewById(R.id.sous_menu).setVisibility(View.VISIBLE) ;
		findViewById(R.id.indic).setVisibility(View.VISIBLE) ;
	    } else {
		if(recherche_open) {
		    findViewById(R.id.menu_recherche).setVisibility(View.VISIBLE) ;
		}
		menu_open = false ;
		findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu) ;
		findViewById(R.id.sous_menu).setVisibility(View.GONE) ;
		findViewById(R.id.indic).setVisibility(View.GONE) ;
	    }
	    break ;	

	case R.id.recherche:
	    if(!recherche_open) {
		recherche_open = true ;
		findViewById(R.id.recherche).setBackgroundResource(R.drawable.btn_recherche_pressed) ;
		findViewById(R.id.menu_recherche).setVisibility(View.VISIBLE) ;
		findViewById(R.id.indic1).setVisibility(View.VISIBLE) ;
	    } else {
		recherche_open = false ;
		findViewById(R.id.recherche).setBackgroundResource(R.drawable.btn_recherche) ;
		findViewById(R.id.menu_recherche).setVisibility(View.GONE) ;
		findViewById(R.id.indic1).setVisibility(View.GONE) ;
	    }
	    break ;

	case R.id.map:
	    startActivity(new Intent(MenuActivity.this, GMapActivity.class)) ;
	    break ;

	case R.id.copyrite:
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/"))) ;
	    break ;

	case R.id.powered:
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.agency.example/"))) ;
	    break ;

	// The promotions and novelties buttons send etat 'p' or 'n' and close this screen.
	case R.id.btn_promotions:
	    Bundle b = new Bundle() ;
	    b.putString("etat", "p") ;
	    Intent i = new Intent(MenuActivity.this, ListProduitActivity.class) ;
	    i.putExtras(b) ;
	    startActivity(i) ;
	    finish() ;
	    break ;

	case R.id.btn_nouveautes:
	    Bundle b1 = new Bundle() ;
	    b1.putString("etat", "n") ;
	    Intent i1 = new Intent(MenuActivity.this, ListProduitActivity.class) ;
	    i1.putExtras(b1) ;
	    startActivity(i1) ;
	    finish() ;
	    break ;

	case  R.id.btn_go:
	    // An empty field does nothing; otherwise the search opens and this screen finishes.
	    if(!edit_recherche.getText().toString().equals("")) {

		Bundle b11 = new Bundle() ;
		b11.putString("recherche", edit_recherche.getText().toString()) ;
		Intent i11 = new Intent(MenuActivity.this, ListProduitActivity.class) ;
		i11.putExtras(b11) ;
		startActivity(i11) ;
		finish() ;
		edit_recherche.setInputType(InputType.TYPE_NULL);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    }
	    break ;

	// Undoes the TYPE_NULL that a search by Enter leaves while this screen stays open.
	case R.id.edit_recherche:
	    edit_recherche.setInputType(InputType.TYPE_CLASS_TEXT);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    break ;

	// Behaves exactly like the menu button and shares menu_open with it.
	case R.id.btn_produits:
	    if(!menu_open) {
		if(recherche_open) {
		    findViewById(R.id.menu_recherche).setVisibility(View.GONE) ;
		}
		menu_open = true ;
		findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu_pressed) ;
		findViewById(R.id.sous_menu).setVisibility(View.VISIBLE) ;
		findViewById(R.id.indic).setVisibility(View.VISIBLE) ;
	    } else {
		if(recherche_open) {
		    findViewById(R.id.menu_recherche).setVisibility(View.VISIBLE) ;
		}
		menu_open = false ;
		findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu) ;
		findViewById(R.id.sous_menu).setVisibility(View.GONE) ;
		findViewById(R.id.indic).setVisibility(View.GONE) ;
	    }
	    break ;
	}
    }

    @Override
    public void onDestroy() {

	// Stop the tracker when it is no longer needed.
	tracker.stopSession();
	super.onDestroy();
    }

    @Override
    public void onPause() {
	super.onPause() ;
    }

}
