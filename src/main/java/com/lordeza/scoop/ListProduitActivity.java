/*
 * Shows a paged list of products fetched as JSON from the shop server, for a menu category, a text
 * search or a new/promotion state. onCreate picks the mode from the launching extras and starts
 * LoadProduits. The header buttons, the search field and the Enter key reset the fields mode,
 * critere, titre and page and start LoadProduits again. LoadProduits rebuilds the whole list from
 * page 1, while ChargerProduit, started by the "load more" footer, appends the next page. Both
 * tasks fetch off the UI thread and build rows in onPostExecute, sharing the fields mode, critere,
 * page, ja and the single footer view chargement.
 */
package com.lordeza.scoop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product list screen with three modes: mode "1" lists a menu category (critere is its
 * code), "2" lists search results (critere is the query), "3" lists by state (critere is "n" or
 * "p"). titre is the header title and page is the 1-based page number, with 10 products per page.
 */
public class ListProduitActivity extends Activity implements OnClickListener {

	/**
	 * Holds the header row and the product rows. LoadProduits clears and refills it, and
	 * ChargerProduit only appends to it.
	 */
	LinearLayout lay_inflater;
	/**
	 * Overwritten by each task's onPostExecute with the page just received. The doInBackground
	 * methods use a local of the same name instead.
	 */
	JSONArray ja;
	EditText edit_recherche;
	/**
	 * recherche_open and menu_open record which panel is open, and the toggle branches in onClick
	 * test them to choose between opening and closing.
	 */
	boolean recherche_open=false;
	boolean menu_open=false;
	boolean charger=false;
	String mode="",critere="",titre="";
	/**
	 * Reset to 1 for every new listing and incremented by the footer click before ChargerProduit
	 * builds its URL from it.
	 */
	int page=1;
	/**
	 * One footer view, inflated once, that is added to and removed from lay_inflater_chargement. A
	 * view can have only one parent, so it is always detached before it is added again.
	 */
	View chargement;
	TextView texte_chargement;
	
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.list_produit);
    try{
	    
    	 // Extras are null when the screen is started without any; then no listing is loaded and
    	 // only the buttons work.
    	 Bundle objectBundle = getIntent().getExtras();
	    // Inflated before the mode is chosen so the footer exists for every later load, whichever
	    // branch runs.
	    chargement=View.inflate(getApplicationContext(),R.layout.footer_list,null);
	    texte_chargement=(TextView) chargement.findViewById(R.id.h);
        lay_inflater = (LinearLayout) findViewById(R.id.lay_inflater);
	    
        if (objectBundle!=null)
        {    	
	        // code_menu is checked first, then recherche, and every other extras bundle is treated
	        // as a state listing.
	        if (objectBundle.containsKey("code_menu"))
	    	{
	    		mode="1";
	    		critere=objectBundle.getString("code_menu");
	    		// Bundle.getString returns null for a missing key, so a missing libelle throws
	    		// here and the catch closes the screen.
	    		titre=objectBundle.getString("libelle").toUpperCase();
	    	}
	    	else if (objectBundle.containsKey("recherche"))
	    	{
	    		mode="2";
	    		critere=objectBundle.getString("recherche");
	    		titre="RESULTAT DE LA RECHERCHE";
	    	}
	    	else
	    	{
	    		mode="3";
	    		// A missing etat gives null and equals throws, which also ends in finish().
	    		critere=objectBundle.getString("etat");
	    		if(critere.equals("n"))
	    			titre="NOUVEAUTES";
	    		else
	    			titre="PROMOTIONS";
	    	}
	        
	         // First load, with page still at 1.
	         new LoadProduits().execute();
        }
	    	
	   
	    
	    
    }catch (Exception e) {
    	 // finish() does not leave onCreate, so the listeners below are still attached.
    	 finish();
	}
    
	
	edit_recherche=(EditText)findViewById(R.id.edit_recherche);
	edit_recherche.setOnKeyListener(new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // onKey is called for both the key-down and key-up of Enter and the action is not
            // checked. The first event clears the field, so the second sees empty text and starts
            // no second search.
            if ((keyCode == KeyEvent.KEYCODE_ENTER)&&(!edit_recherche.getText().toString().equals("")))
            {
            	((LinearLayout) findViewById(R.id.lay_inflater_chargement)).removeView(chargement);
		    	  page=1;
		    	  mode="2";
		    	  // Read before the field is cleared further down; reversing the order would
		    	  // search for an empty string.
		    	  critere=edit_recherche.getText().toString();
		    	  titre="RESULTAT RECHERCHE";
		    	  findViewById(R.id.scroll_bar).setVisibility(View.VISIBLE);
		    	  lay_inflater.removeAllViews();
		    	  recherche_open=false;
		          findViewById(R.id.recherche).setBackgroundResource(R.drawable.btn_recherche);
		          findViewById(R.id.menu_recherche).setVisibility(View.GONE);
		          findViewById(R.id.indic1).setVisibility(View.GONE);
		          edit_recherche.setText("");
		          
		          if (menu_open)
					{
						menu_open=false;
						findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu);
						findViewById(R.id.sous_menu).setVisibility(View.GONE);
						findViewById(R.id.indic).setVisibility(View.GONE);
					}
		          // The task reads mode, critere and page when it runs, not when execute is
		          // called.
		          new LoadProduits().execute();
		    	  
		    	
          			 // TYPE_NULL keeps the keyboard from reopening on focus until the field is
          			 // clicked, where the edit_recherche case restores text input.
          			 edit_recherche.setInputType(InputType.TYPE_NULL);
            		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            		 InputMethodManager imm = (InputMethodManager)getSystemService(
   				      Context.INPUT_METHOD_SERVICE);
   				      imm.hideSoftInputFromWindow(edit_recherche.getWindowToken(), 0);          		
            	
               
            }
            // Returning false leaves the key event to the field's default handling.
            return false;
        }
    });
	
	findViewById(R.id.menu).setOnClickListener(this);
	findViewById(R.id.recherche).setOnClickListener(this);
	findViewById(R.id.map).setOnClickListener(this);
	findViewById(R.id.btn_produits).setOnClickListener(this);
	findViewById(R.id.btn_promotions).setOnClickListener(this);
	findViewById(R.id.btn_nouveautes).setOnClickListener(this);
	findViewById(R.id.btn_go).setOnClickListener(this);
	findViewById(R.id.home).setOnClickListener(this);
	
	//GARDE DROIT
	findViewById(R.id.copyrite).setOnClickListener(this);
	findViewById(R.id.powered).setOnClickListener(this);
	
	findViewById(R.id.edit_recherche).setOnClickListener(this);
	
    	  	

	  // The footer click advances page before starting the task. For example, after page 1 is
	  // shown, one click requests page 2 and the rows are appended below.
	  chargement.setOnClickListener(new OnClickListener() {
			
	  
		public void onClick(View v) {
	    	 // The progress bar stays visible until ChargerProduit's onPostExecute hides it again
	    	 // for each row it handles.
	    	 chargement.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
	    	  texte_chargement.setText("Chargements des Produits");
	        	charger=false;
	        	page++;
	            new ChargerProduit().execute();
	      }
     });    
		
  }

@Override
public void onClick(View v) {
	Intent intent;
	switch(v.getId())
	{
	case R.id.copyrite:
		intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.scoopinformatique.com/"));
        startActivity(intent);
		break;
		
	case R.id.powered:
		intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lordeza.com.tn/"));
        startActivity(intent);
		break;
		
	// Home replaces this screen, while the map case below opens on top and keeps it.
	case R.id.home:
		intent=new Intent(this,ProduitAccueilActivity.class);
        startActivity(intent);
        finish();
		break;
		
	case R.id.map:
		intent=new Intent(this,GMapActivity.class);
        startActivity(intent);
		break;
		
	// Toggles the search panel and its indicator together with the button's pressed background.
	case R.id.recherche:
    	if (recherche_open==false)
		{
			recherche_open=true;
			findViewById(R.id.recherche).setBackgroundResource(R.drawable.btn_recherche_pressed);
			findViewById(R.id.menu_recherche).setVisibility(View.VISIBLE);
			findViewById(R.id.indic1).setVisibility(View.VISIBLE);
		}
		else
		{
			recherche_open=false;
			findViewById(R.id.recherche).setBackgroundResource(R.drawable.btn_recherche);
			findViewById(R.id.menu_recherche).setVisibility(View.GONE);
			findViewById(R.id.indic1).setVisibility(View.GONE);
		}
		break;
	case R.id.menu:
    	// Opening the menu hides the search panel but leaves recherche_open true, so closing the
    	// menu shows the panel again.
    	if (menu_open==false)
		{
			if(recherche_open==true)
				findViewById(R.id.menu_recherche).setVisibility(View.GONE);
			menu_open=true;
			findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu_pressed);
			findViewById(R.id.sous_menu).setVisibility(View.VISIBLE);
			findViewById(R.id.indic).setVisibility(View.VISIBLE);
		}
		else
		{
			if(recherche_open==true)
				findViewById(R.id.menu_recherche).setVisibility(View.VISIBLE);
			menu_open=false;
			findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu);
			findViewById(R.id.sous_menu).setVisibility(View.GONE);
			findViewById(R.id.indic).setVisibility(View.GONE);
		}
		break;
	// Leaves for the category menu and closes this list.
	case R.id.btn_produits:
		

		intent=new Intent(this,MenuActivity.class);
        startActivity(intent);
        finish();
		break;
	// Starts a fresh "n" state listing: footer detached, rows cleared, page reset and both panels
	// closed before the task starts.
	case R.id.btn_nouveautes: 
		 ((LinearLayout) findViewById(R.id.lay_inflater_chargement)).removeView(chargement);
		  lay_inflater.removeAllViews();
		  page=1;
		  if(recherche_open==true)
			{
				recherche_open=false;
				findViewById(R.id.recherche).setBackgroundResource(R.drawable.btn_recherche);
				findViewById(R.id.menu_recherche).setVisibility(View.GONE);
				findViewById(R.id.indic1).setVisibility(View.GONE);
				edit_recherche.setText("");
			}
			
			// The menu is closed unconditionally, while the search panel is reset only when it was
			// open.
			menu_open=false;
			findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu);
			findViewById(R.id.sous_menu).setVisibility(View.GONE);
			findViewById(R.id.indic).setVisibility(View.GONE);
			mode="3";
			critere="n";
			titre="NOUVEAUTES";
			findViewById(R.id.scroll_bar).setVisibility(View.VISIBLE);
			new LoadProduits().execute();
		break;
	// Same steps as btn_nouveautes with critere "p". The order of clearing and detaching differs,
	// but both happen before the task starts.
	case R.id.btn_promotions:
		  lay_inflater.removeAllViews();
		  ((LinearLayout) findViewById(R.id.lay_inflater_chargement)).removeView(chargement);
		  page=1;

		  if(recherche_open==true)
			{
				recherche_open=false;
				findViewById(R.id.recherche).setBackgroundResource(R.drawable.btn_recherche);
				findViewById(R.id.menu_recherche).setVisibility(View.GONE);
				findViewById(R.id.indic1).setVisibility(View.GONE);
				edit_recherche.setText("");
				
			}
			
			menu_open=false;
			findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu);
			findViewById(R.id.sous_menu).setVisibility(View.GONE);
			findViewById(R.id.indic).setVisibility(View.GONE);
			mode="3";
			critere="p";
			titre="PROMOTIONS";
			findViewById(R.id.scroll_bar).setVisibility(View.VISIBLE);
			new LoadProduits().execute();
		break;
	// Turns text input back on and asks for the keyboard, undoing the TYPE_NULL set after a
	// search.
	case R.id.edit_recherche:
		 edit_recherche.setInputType(InputType.TYPE_CLASS_TEXT);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		break;
	// Does the same work as the Enter key path, so an empty field starts nothing.
	case R.id.btn_go:
		if (!edit_recherche.getText().toString().equals(""))
    	  {
			  ((LinearLayout) findViewById(R.id.lay_inflater_chargement)).removeView(chargement);
			  lay_inflater.removeAllViews();
	    	  page=1;
	    	  mode="2";
	    	  // Captured before the field is cleared below.
	    	  critere=edit_recherche.getText().toString();
	    	  titre="RESULTAT RECHERCHE";
	    	  findViewById(R.id.scroll_bar).setVisibility(View.VISIBLE);
	    	  if (menu_open)
				{
					menu_open=false;
					findViewById(R.id.menu).setBackgroundResource(R.drawable.btn_menu);
					findViewById(R.id.sous_menu).setVisibility(View.GONE);
					findViewById(R.id.indic).setVisibility(View.GONE);
				}
	    	  
	    	  recherche_open=false;
	          findViewById(R.id.recherche).setBackgroundResource(R.drawable.btn_recherche);
	          findViewById(R.id.menu_recherche).setVisibility(View.GONE);
	          findViewById(R.id.indic1).setVisibility(View.GONE);
	          edit_recherche.setText("");
	          
	          new LoadProduits().execute();
	    	  
	    	
			 edit_recherche.setInputType(InputType.TYPE_NULL);
    		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    		 InputMethodManager imm = (InputMethodManager)getSystemService(
		      Context.INPUT_METHOD_SERVICE);
		      imm.hideSoftInputFromWindow(edit_recherche.getWindowToken(), 0);
    	  }
		break;

	}
	
	
	
}
	

	public void onDestroy() {
	super.onDestroy();
  }

	public void onPause() {
		super.onPause();
	}

	/**
	 * Fetches the next page for the current mode and appends its rows under the existing ones,
	 * without adding a new header.
	 */
	public class ChargerProduit extends AsyncTask<Void, Void, Object> {
		
		@Override
		protected Object doInBackground(Void... params) {

			
		// This local shadows the activity field, which is set only in onPostExecute.
		JSONArray ja=null;
     	try{
     		charger=false;
     		
     		
     		String ch = "";
     		
     		// Only modes 1 and 2 build a URL. The footer that starts this task is attached by
     		// LoadProduits only outside mode 3.
     		if (mode.equals("1"))
     			ch=ScoopActivity.path+"json_mobile/scoopServices.php?action=produit&code_menu="+critere+"&par_page=10&page="+page;	
     		else if (mode.equals("2"))
	    		ch=ScoopActivity.path+"json_mobile/scoopServices.php?action=produit&recherche="+URLEncoder.encode(String.valueOf(critere),"UTF-8")+"&par_page=10&page="+page;
     		
     		
     		ConnectivityManager connectivityManager =(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
 			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
 			 // With no active network, null is returned and onPostExecute ends paging.
 			 if (networkInfo != null)
 		        {
 		           State networkState = networkInfo.getState();
 		            // compareTo gives 0 only when the state is exactly CONNECTED; CONNECTING or
 		            // any other state returns null.
 		            if (networkState.compareTo(State.CONNECTED) == 0)
 		            {
 		            	
 		            	Connexion c =new Connexion(ch);
 		            	// A null array from the connection returns null below.
 		            	ja=c.etablirConnexion(1);
 		            	if(ja!=null)
 		            	{
 		            		c.setPath(ScoopActivity.path);
 		            		// preload the product images in the background
 		            		for(int i=0;i<ja.length();i++)
 		                    {
 		                    	try
 		                        {
 		                    		JSONObject jo=ja.getJSONObject(i);
 		                            // Each entry is in its own try, so one bad entry does not drop
 		                            // the whole page.
 		                            c.getBitmap(jo.getString("reference_produit")+"_p.gif","produit/images/");
 		                            
 		                        }
 		                    	catch(Exception e){}
 		                    	
 		                    }
 		            	   return ja;
 		            	}
 		            	return null;
 		            	  
 		             }
 		             return null;
 		        }
 			 return null;
     	} catch (Exception | Error e) {
     		return null;
		}
			
	}
		
		
		
		/**
		 * Runs on the UI thread after doInBackground, so it may touch views.
		 */
		protected void onPostExecute(Object o) {
		try{	
			if (o!=null)
		    {
		    	
		    	  // Assigns the activity field, not the background local.
		    	  ja=(JSONArray)o;
		    	  JSONObject jo=null;
		    	  Connexion c=null;
		    	  Bitmap b=null;
		    	  View view;
		    	  
		    	  // New rows are added after the rows already present, so earlier pages stay on
		    	  // screen.
		    	  for( int i=0;i<ja.length();i++)
			        {
		    		  try{
		    			  
		    			  // Resets the footer from its loading state on each row. With an empty
		    			  // array this never runs, but the footer is removed below anyway.
		    			  texte_chargement.setText("Charger Produits");
		    			  chargement.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
			        	
		    			  jo=ja.getJSONObject(i);
				          c=new Connexion(ScoopActivity.path);
				          
				          // The image is fetched again here. A row is added only when a bitmap
				          // comes back, so fewer rows than ja.length() can appear.
				          b=c.getBitmap(jo.getString("reference_produit")+"_p.gif","produit/images/");
				          if (b!=null)
				    	  {
				    		  view=View.inflate(getApplicationContext(),R.layout.sous_list_produit,null);
				    		  ((TextView) view.findViewById(R.id.object_produit)).setText(jo.getString("code_produit"));
				    		  
				    		  // When the brand equals the product label, it is shown once in
				    		  // nom_produit. Otherwise both are joined with a space into
				    		  // nom_reference_produit.
				    		  if(jo.getString("libelle_marque").equals(jo.getString("libelle_produit")))
				    			  ((TextView) view.findViewById(R.id.nom_produit)).setText(jo.getString("libelle_marque"));
				    		  else
				    			  ((TextView) view.findViewById(R.id.nom_reference_produit)).setText(jo.getString("libelle_marque")+" "+jo.getString("libelle_produit"));
				    		  
                			    ((TextView) view.findViewById(R.id.prix_promo)).setText(jo.getString("prix")+" DNT");
			    				((TextView) view.findViewById(R.id.ancien_prix)).setText(jo.getString("ancien_prix")+" DNT");
			    		          	
			    				((TextView) view.findViewById(R.id.ancien_prix)).getPaint().setStrikeThruText(true); 
			    				  
			    				  // An empty ancien_prix hides the struck-out old price together
			    				  // with tirer.
			    				  if(jo.getString("ancien_prix").equals(""))
									 {
										 view.findViewById(R.id.tirer).setVisibility(View.GONE);
										 view.findViewById(R.id.ancien_prix).setVisibility(View.GONE);
									 }
									 
									 
									 // The nb_vote check keeps the division below from dividing by
									 // zero.
									 if (jo.getInt("nb_vote")>0)
									 {
										 // Integer division picks the star image. 1 star over 2
										 // votes gives 0 (etoile_0), 7 over 3 gives 2 (etoile_1),
										 // 11 over 3 gives 3 (etoile_2) and 9 over 2 gives 4
										 // (etoile_3).
										 int vote = jo.getInt("nb_etoile")/jo.getInt("nb_vote");
										 if (vote<1)
										 {
											 ((ImageView) view.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_0);
										 }
										 else if (vote>=1 && vote<=2)
										 {
											 ((ImageView) view.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_1);
										 }
										 else if (vote>2 && vote<4)
										 {
											 ((ImageView) view.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_2);
										 }
										 else
										 {
											 ((ImageView) view.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_3);
										 }
									 }
									 else
										 ((ImageView) view.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_0);
									 
				    		  
									 
				    		  ((ImageView) view.findViewById(R.id.image_produit)).setImageBitmap(b);
				    		  
				    		  // The click reads the code stored in the row's object_produit text
				    		  // and passes it to ProduitActivity under the "object_produit" key.
				    		  view.setOnClickListener(

					  			      new View.OnClickListener() {

					  			        // Any failure while opening the product is swallowed, so
					  			        // the click then does nothing.
					  			        public void onClick(View v) {
					  			        	try
					  			        	{
					  			        		TextView produit_object = ((TextView)v.findViewById(R.id.object_produit));
						  			            Bundle b=new Bundle();
						  			            b.putString("object_produit", produit_object.getText().toString());
						  			            Intent intent=new Intent(ListProduitActivity.this,ProduitActivity.class);
						  			            intent.putExtras(b);
						  			            startActivity(intent);
					  			        }catch(Error  | Exception e)
					  			        	{
					  			        		
					  			        	}
					  			        }
					  			      });
				    		  
				    		  lay_inflater.addView(view);
                     	
				    	  }
		    		  }catch (Exception | Error e) {
		    			  // A row that fails is skipped; the footer stays for the rest of the page.
		   			}
			    	       }
				          // Decided once the whole page is shown, an empty one included.
				          charger=true;
				          // The test uses the entries received, not the rows added. For example, a
				          // page of 4 entries is the last page, so the footer goes.
				          if(ja.length()<10)
				          {
				        	  charger=false;
				        	  ((LinearLayout) findViewById(R.id.lay_inflater_chargement)).removeView(chargement);
				          }
				          
		    }
		    else
		    {
		    	  // A null result, from no network or any failure, stops paging and removes the
		    	  // footer.
		    	  charger=false;
		    	 ((LinearLayout) findViewById(R.id.lay_inflater_chargement)).removeView(chargement);			    	 
		    }
			
		
    	} catch (Exception | Error e)
		{
    		// A failure while building the rows also removes the footer, so it cannot be clicked
    		// again.
    		charger=false;
    		((LinearLayout) findViewById(R.id.lay_inflater_chargement)).removeView(chargement);
		}
		
	}

		
		  
		}

	
	
/**
 * Fetches the first page for the current mode and replaces the whole list, header included.
 */
public class LoadProduits extends AsyncTask<Void, Void, Object> {
		
		@Override
		protected Object doInBackground(Void... params) {

		JSONArray ja=null;
	 	try{
	 		
	 		
	 		String ch = "";
     		
     		if (mode.equals("1"))
     			ch=ScoopActivity.path+"json_mobile/scoopServices.php?action=produit&code_menu="+critere+"&par_page=10&page="+page;	
     		else if (mode.equals("2"))
	    		ch=ScoopActivity.path+"json_mobile/scoopServices.php?action=produit&recherche="+URLEncoder.encode(String.valueOf(critere),"UTF-8")+"&par_page=10&page="+page;
     		else
	    		ch=ScoopActivity.path+"json_mobile/scoopServices.php?action=produit&etat="+critere;
     		
	 		
	 		// The same network gate as ChargerProduit: anything but CONNECTED returns null.
	 		ConnectivityManager connectivityManager =(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				 if (networkInfo != null)
			        {
			           State networkState = networkInfo.getState();
			            if (networkState.compareTo(State.CONNECTED) == 0)
			            {
			            	
			            	Connexion c =new Connexion(ch);
			            	ja=c.etablirConnexion(1);
			            	if(ja!=null)
			            	{
			            		c.setPath(ScoopActivity.path);
			            		// preload the product images in the background
			            		for(int i=0;i<ja.length();i++)
			                    {
			                    	try
			                        {
			                    		JSONObject jo=ja.getJSONObject(i);
			                            c.getBitmap(jo.getString("reference_produit")+"_p.gif","produit/images/");
			                            
			                        }
			                    	catch(Exception e){}
			                    	
			                    }
			            	   return ja;
			            	}
			            	return null;
			            	  
			             }
			             return null;
			        }
				 return null;
	     	} catch (Exception | Error e) {
	     		// Returns whatever ja holds. A failure after the array arrived still shows it,
	     		// while a failure before that gives null and the error toast.
	     		return ja;
			}		
		}
		
		
		
		protected void onPostExecute(Object o) {
		View view;	
			
		if (o!=null)
	    {
	    	
	    	  // Assigns the activity field from the result.
	    	  ja=(JSONArray)o;
	    	  // The produit view is shown only when the server sent an empty array.
	    	  if (ja.length()==0)
	    		  findViewById(R.id.produit).setVisibility(View.VISIBLE);
	    	  else
	    		  findViewById(R.id.produit).setVisibility(View.GONE);
	    	  // Cleared here as well, so when loads overlap, the one that finishes last is what
	    	  // stays on screen.
	    	  lay_inflater.removeAllViews();
	    	  ((LinearLayout) findViewById(R.id.lay_inflater_chargement)).removeView(chargement);
		    	  // The header row carrying titre is always the first child of lay_inflater.
		    	  view=View.inflate(getApplicationContext(),R.layout.header_list,null);
		    	  // This menu id is looked up inside the inflated header, so it does not touch the
		    	  // activity's menu button.
		    	  TextView hed= (TextView) view.findViewById(R.id.menu);
		    	  hed.setText(titre);
		    	  lay_inflater.addView(view);
	    	  
		    	  
	    	  JSONObject jo=null;
	    	  Connexion c=null;
	    	  Bitmap b=null;
	    	  
	    	  for( int i=0;i<ja.length();i++)
		        {
	    		  try{
	    			  
	    			  jo=ja.getJSONObject(i);
			          c=new Connexion(ScoopActivity.path);
			          
			          b=c.getBitmap(jo.getString("reference_produit")+"_p.gif","produit/images/");
			          if (b!=null)
			    	  {
			    		  
			    		  view=View.inflate(getApplicationContext(),R.layout.sous_list_produit,null);
			    		  ((TextView) view.findViewById(R.id.object_produit)).setText(jo.getString("code_produit"));
			    		  if(jo.getString("libelle_marque").equals(jo.getString("libelle_produit")))
			    			  ((TextView) view.findViewById(R.id.nom_produit)).setText(jo.getString("libelle_marque"));
			    		  else
			    			  ((TextView) view.findViewById(R.id.nom_reference_produit)).setText(jo.getString("libelle_marque")+" "+jo.getString("libelle_produit"));
			    		  
			    		  ((ImageView) view.findViewById(R.id.image_produit)).setImageBitmap(b);
			    		  
                			  ((TextView) view.findViewById(R.id.prix_promo)).setText(jo.getString("prix")+" DNT");
			    			  ((TextView) view.findViewById(R.id.ancien_prix)).setText(jo.getString("ancien_prix")+" DNT");
			    	          		
			    			  ((TextView) view.findViewById(R.id.ancien_prix)).getPaint().setStrikeThruText(true); 
			    			  
			    			  if(jo.getString("ancien_prix").equals(""))
							 {
								 view.findViewById(R.id.tirer).setVisibility(View.GONE);
								 view.findViewById(R.id.ancien_prix).setVisibility(View.GONE);
							 }
							 
							 // Same rating scale as in ChargerProduit, including the zero-vote
							 // guard.
							 if (jo.getInt("nb_vote")>0)
							 {
								 int vote = jo.getInt("nb_etoile")/jo.getInt("nb_vote");
								 if (vote<1)
								 {
									 ((ImageView) view.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_0);
				    	    		
								 }
								 else if (vote>=1 && vote<=2)
								 {
									 ((ImageView) view.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_1);
				    	    		
								 }
								 else if (vote>2 && vote<4)
								 {
									 ((ImageView) view.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_2);
				    	    		
								 }
								 else 
								 {
									 ((ImageView) view.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_3);
				    	    		
								 }
							 }
							 else
								 ((ImageView) view.findViewById(R.id.vote_produit)).setImageResource(R.drawable.etoile_0);
			    			  
			    			  // Only this task shows the ticket. "p" and "n" choose their images,
			    			  // and any other non-empty etat shows the ticket with the layout's
			    			  // own image.
			    			  if (!jo.getString("etat").equals(""))
		                      {
		                    	  if(jo.getString("etat").equals("p"))
		                    		  ((ImageView) view.findViewById(R.id.ticket)).setImageResource(R.drawable.ticket_promo);
		                    	  else if (jo.getString("etat").equals("n"))
		                    		  ((ImageView) view.findViewById(R.id.ticket)).setImageResource(R.drawable.ticket_nouv);
		                        	
		                    	  view.findViewById(R.id.ticket).setVisibility(View.VISIBLE);
		                      }
			    		  view.setOnClickListener(

				  			      new View.OnClickListener() {

				  			        public void onClick(View v) {
				  			        	// Marks the row's indicator as pressed before opening the
				  			        	// product. Nothing here sets it back.
				  			        	v.findViewById(R.id.indic_prod).setBackgroundResource(R.drawable.indic_prod_pressed);	
				  			        	
				  			        
				  			        	TextView produit_object = ((TextView)v.findViewById(R.id.object_produit)); 
					  			            Bundle b=new Bundle();
					  			            b.putString("object_produit", produit_object.getText().toString());
					  			            Intent intent=new Intent(ListProduitActivity.this,ProduitActivity.class);
					  			            intent.putExtras(b);
					  			            startActivity(intent);
				  			        }
				  			      });
			    		  
			    		  lay_inflater.addView(view);
		    	  }
		    		   
	    		  }catch (Exception | Error e) {}
		        }
	    	  
	    	  // a full page means more products may follow: show the "load more" footer
	    	  if(ja.length()==10 && !mode.equals("3"))
	    	  {
	    		  // The footer is attached only for a page of exactly 10 entries outside mode 3. A
	    		  // search with 10 results shows it, and one with 9 does not.
	    		  charger=true;
	    		  ((LinearLayout) findViewById(R.id.lay_inflater_chargement)).addView(chargement);
	    	  }
	    
	     
	    }
	    else
	    {
	    	// Null means no connection or a failed fetch. The list already shown stays as it was.
	    	Toast.makeText(getApplicationContext(),"Impossible de récupérer les données!! veuillez vérifier votre connexion SVP",Toast.LENGTH_LONG).show();
	    }
		
	   
		// Hidden in both branches. Each caller makes scroll_bar visible before starting the task.
		findViewById(R.id.scroll_bar).setVisibility(View.GONE);
		
	}

		
		  
		}


}
