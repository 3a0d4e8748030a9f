/*
 * Home screen that fetches a list of featured products in the background and builds one tappable
 * row per product, alongside a header with toggleable menu and search panels and buttons that open
 * other screens. onCreate starts LoadAccueilProduits and wires every clickable view to the single
 * onClick switch. Its doInBackground fetches the JSON array and requests each thumbnail, and
 * onPostExecute then fills lay_inflater on the UI thread. menu_open and recherche_open are the
 * only state the panel toggles share, so the visibility of the two panels depends on the order in
 * which the buttons were pressed.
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
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProduitAccueilActivity extends Activity implements OnClickListener {


    /**
     * Tracks whether sous_menu is shown; onClick flips it on each press of the menu button.
     */
    boolean menu_open = false;
    /**
     * Tracks whether menu_recherche is shown; the menu toggle also reads it to decide whether to
     * hide or restore the search panel.
     */
    boolean recherche_open = false;
    /**
     * Search field shared by the Enter key listener and the btn_go and edit_recherche click cases.
     */
    EditText edit_recherche;


    /**
     * The background load is started before the views are looked up, so rows can arrive while the
     * rest of the wiring below is still running. If the start or the lookup throws, the activity
     * finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_produit);
        try {
            new LoadAccueilProduits().execute();
            this.edit_recherche = (EditText) findViewById(R.id.edit_recherche);
        } catch (Exception e) {
            this.finish();
        }
        this.edit_recherche.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the key event continue to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // An empty field does nothing, so a blank Enter press never opens the results
                    // list.
                    if (!edit_recherche.getText().toString().equals("")) {
                        Bundle b11 = new Bundle();
                        b11.putString("recherche", edit_recherche.getText().toString());
                        Intent i11 = new Intent(ProduitAccueilActivity.this, ListProduitActivity.class);
                        i11.putExtras(b11);
                        startActivity(i11);
                        // After a search is launched, the field stops taking input and the soft
                        // keyboard stays hidden until the field is tapped again. Unlike btn_go, this
                        // path keeps the activity open.
                        edit_recherche.setInputType(InputType.TYPE_NULL);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                }
                return false;
            }
        });
        // All these views share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.menu).setOnClickListener(this);
        findViewById(R.id.recherche).setOnClickListener(this);
        findViewById(R.id.map).setOnClickListener(this);
        findViewById(R.id.btn_produits).setOnClickListener(this);
        findViewById(R.id.btn_promotions).setOnClickListener(this);
        findViewById(R.id.btn_nouveautes).setOnClickListener(this);
        findViewById(R.id.btn_go).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.copyrite).setOnClickListener(this);
        findViewById(R.id.powered).setOnClickListener(this);
        findViewById(R.id.edit_recherche).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copyrite:
                // Opens the link in whatever app handles ACTION_VIEW for an http URI, usually the
                // browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/")));
                break;
            case R.id.powered:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.agency.example/")));
                break;
            case R.id.map:
                // A failure to start the map screen is swallowed, so the press simply does
                // nothing.
                try {

                    Intent i = new Intent(ProduitAccueilActivity.this, GMapActivity.class);
                    startActivity(i);
                } catch (Exception e1) {

                }
                break;
            case R.id.recherche:
                // Each press toggles the button image, the search panel and its indicator
                // together, so all three always match recherche_open.
                if (recherche_open == false) {
                    recherche_open = true;
                    findViewById(R.id.recherche).setBackgroundResource(R.drawable.btn_recherche_pressed);
                    findViewById(R.id.menu_recherche).setVisibility(View.VISIBLE);
                    findViewById(R.id.indic1).setVisibility(View.VISIBLE);
                } else {
                    recherche_open = false;
                    findViewById(R.id.recherche).setBackgroundResource(R.drawable.btn_recherche);
                    findViewById(R.id.menu_recherche).setVisibility(View.GONE);
                    findViewById(R.id.indic1).setVisibility(View.GONE);
                }
                break;
            case R.id.menu:
                if (menu_open == false) {
                    // While the menu is open, the search panel is hidden but recherche_open is
                    // kept, so closing the menu can bring it back.
                    if (recherche_open == true)
                        findViewById(R.id.menu_recherche).setVisibility(View.GONE);
                    menu_open = true;
                    findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu_pressed);
                    findViewById(R.id.sous_menu).setVisibility(View.VISIBLE);
                    findViewById(R.id.indic).setVisibility(View.VISIBLE);

                } else {
                    // Restores the search panel hidden when the menu opened, if search was still
                    // marked open.
                    if (recherche_open == true)
                        findViewById(R.id.menu_recherche).setVisibility(View.VISIBLE);
                    menu_open = false;
                    findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu);
                    findViewById(R.id.sous_menu).setVisibility(View.GONE);
                    findViewById(R.id.indic).setVisibility(View.GONE);

                }
                break;
            case R.id.btn_produits:
                // This screen finishes after each of the three section buttons, so Back from the
                // new screen does not return here.
                startActivity(new Intent(ProduitAccueilActivity.this, MenuActivity.class));
                finish();
                break;
            case R.id.btn_nouveautes:
                // "n" and "p" select the list mode of ListProduitActivity through the "etat"
                // extra; the search paths send "recherche" instead.
                Bundle b11 = new Bundle();
                b11.putString("etat", "n");
                Intent i11 = new Intent(ProduitAccueilActivity.this, ListProduitActivity.class);
                i11.putExtras(b11);
                startActivity(i11);
                finish();
                break;
            case R.id.btn_promotions:
                Bundle b1 = new Bundle();
                b1.putString("etat", "p");
                Intent i1 = new Intent(ProduitAccueilActivity.this, ListProduitActivity.class);
                i1.putExtras(b1);
                startActivity(i1);
                finish();
                break;
            case R.id.btn_go:
                // Same as the Enter path, except that this activity finishes after starting the
                // results screen.
                if (!edit_recherche.getText().toString().equals("")) {
                    Bundle b1111 = new Bundle();
                    b1111.putString("recherche", edit_recherche.getText().toString());
                    Intent i1111 = new Intent(ProduitAccueilActivity.this, ListProduitActivity.class);
                    i1111.putExtras(b1111);
                    startActivity(i1111);
                    finish();
                    edit_recherche.setInputType(InputType.TYPE_NULL);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                break;
            case R.id.edit_recherche:
                // Undoes the TYPE_NULL that a search by Enter leaves while this screen stays open.
                edit_recherche.setInputType(InputType.TYPE_CLASS_TEXT);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads the home product list off the UI thread and returns the JSONArray, or null when there
     * is no active connected network or the request yields nothing.
     */
    public class LoadAccueilProduits extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            JSONArray result = null;
            String url = ScoopActivity.path + "json_mobile/scoopServices.php?action=accueil";
            // getActiveNetworkInfo returns null when no network is active, which leaves result
            // null and makes onPostExecute show the error toast.
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                NetworkInfo.State network = info.getState();
                // Only the CONNECTED state proceeds; a connecting or disconnected network is
                // treated like no network.
                if (network.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                    Connexion connexion = new Connexion(url);
                    result = connexion.etablirConnexion(1);
                    if (result != null) {
                        // The Connexion was built with the full service URL, so its path is reset
                        // to the base path before image requests.
                        connexion.setPath(ScoopActivity.path);
                        // Preload the product thumbnails in the background
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                // A product whose object or reference cannot be read is skipped
                                // here without stopping the loop.
                                JSONObject j = result.getJSONObject(i);
                                connexion.getBitmap(j.getString("reference_produit") + "_p.gif", "produit/images/");

                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
            // Returned as Object and cast back to JSONArray in onPostExecute.
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, so it can add rows to lay_inflater directly.
            if (result != null) {
                JSONArray ja = (JSONArray) result;
                LinearLayout lay_inflater = (LinearLayout) findViewById(R.id.lay_inflater);
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        JSONObject j = ja.getJSONObject(i);
                        // The thumbnail is requested again here with the same name and folder as
                        // in doInBackground.
                        Connexion connexion = new Connexion(ScoopActivity.path);
                        Bitmap bitmap = connexion.getBitmap(j.getString("reference_produit") + "_p.gif", "produit/images/");
                        // Products with no thumbnail get no row at all.
                        if (bitmap != null) {
                            View v = View.inflate(getApplicationContext(), R.layout.sous_list_produit_accueil, null);
                            ((TextView) v.findViewById(R.id.type_produit)).setText(j.getString("famille"));
                            // When the brand and product labels are equal, the label is shown
                            // once; "Acme" and "Max" become "Acme Max".
                            if (j.getString("libelle_marque").equals(j.getString("libelle_produit")))
                                ((TextView) v.findViewById(R.id.nom_produit)).setText(j.getString("libelle_marque"));
                            else
                                ((TextView) v.findViewById(R.id.nom_produit)).setText(j.getString("libelle_marque") + " " + j.getString("libelle_produit"));
                            ((TextView) v.findViewById(R.id.reference_produit)).setText(j.getString("reference_produit"));
                            ((TextView) v.findViewById(R.id.prix_produit)).setText(j.getString("prix") + " DNT");
                            ((TextView) v.findViewById(R.id.object_produit)).setText(j.getString("code_produit"));
                            ((ImageView) v.findViewById(R.id.image_produit)).setImageBitmap(bitmap);
                            // The nb_vote check comes first so the division below never divides by
                            // zero.
                            if (j.getInt("nb_vote") <= 0)
                                ((ImageView) v.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_0);
                            else {
                                // Integer division drops the fraction: 7 stars over 3 votes gives
                                // 2 (etoile_1), 10 over 3 gives 3 (etoile_2), and 12 over 3 gives
                                // 4 (etoile_3).
                                int vote = j.getInt("nb_etoile") / j.getInt("nb_vote");
                                if (vote < 1)
                                    ((ImageView) v.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_0);
                                else if (vote >= 1 && vote <= 2)
                                    ((ImageView) v.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_1);
                                else if (vote > 2 && vote < 4)
                                    ((ImageView) v.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_2);
                                else
                                    ((ImageView) v.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_3);
                            }
                            v.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // view is the tapped row, so this finds that row's own hidden
                                    // code rather than another row's.
                                    TextView produit_object = (TextView) view.findViewById(R.id.object_produit);
                                    Bundle b = new Bundle();
                                    b.putString("object_produit", produit_object.getText().toString());
                                    // The "prix" extra always carries the literal string "prix",
                                    // not the displayed price.
                                    b.putString("prix", "prix");
                                    Intent i = new Intent(ProduitAccueilActivity.this, ProduitActivity.class);
                                    i.putExtras(b);
                                    startActivity(i);
                                }
                            });
                            lay_inflater.addView(v);
                        }
                    } catch (Exception | Error e) {
                        Toast.makeText(getApplicationContext(), "Impossible de récupérer les données!! veuillez vérifier votre connexion SVP", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "Impossible de récupérer les données!! veuillez vérifier votre connexion SVP", Toast.LENGTH_LONG).show();
            }
            // Hidden on every outcome, whether the rows loaded, some failed or nothing came back.
            findViewById(R.id.scroll_bar).setVisibility(View.GONE);
        }

    }

}
