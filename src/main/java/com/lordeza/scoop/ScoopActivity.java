/*
 * Checks for a connected network when the screen opens, and again on each tap of the retry layout.
 * The check runs off the UI thread in TestConnexion, which fills the shared ProgressBar and hands
 * a status string to onPostExecute. A "connected" result opens the product home screen; any other
 * result shows the retry layout.
 */
package com.lordeza.scoop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;

public class ScoopActivity extends Activity {

	ProgressBar telechargement;
	public static String path ="http://www.boutique.example/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		getCacheDir();
		
		telechargement=(ProgressBar) findViewById(R.id.progress); 

		new TestConnexion().execute("");
		
		
		findViewById(R.id.lay_connexion).setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {		
				// Hidden while the check runs, so that one tap starts one check; a failure shows it again.
				v.setVisibility(View.GONE);
				telechargement.setProgress(0);
				new TestConnexion().execute("");
				
			}
		});
	}
	
	@Override
	public void onPause(){		
		super.onPause();			
	}
	
	@Override
	public void onDestroy(){		
		super.onDestroy();			
	}
	
	public class TestConnexion extends AsyncTask<String, Integer, String> {
	
		int myProgress;
		@Override
		protected String doInBackground(String... params) {
			
			
			//Test de connexion
			
			ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = connMgr.getActiveNetworkInfo();
			String result;

			if (nInfo != null) { // connecté au réseau
				
				NetworkInfo.State network = nInfo.getState();
				// An enum compareTo of zero means the state is exactly CONNECTED; connecting or
				// disconnected states take the failure branch.
				if (network.compareTo(NetworkInfo.State.CONNECTED) == 0) { // connecté à internet
					
					// Steps from 1 to 50 with a 50 ms pause each, so the bar fills in about 2.5
					// seconds before the result returns.
					while(myProgress<50)
					{
						myProgress++;
						publishProgress(myProgress);
						
				    	SystemClock.sleep(50);
					}
					result = "connected";
				} else {
					// Jumps straight to 50, so the bar ends at the same value as on success.
					publishProgress(50);
					result = "non connected";
				}
			} else { 
				publishProgress(50);
				result = "non connected";
			}
			return result;

		}

		protected void onPreExecute() {			
			myProgress = 0;
		}

		protected void onProgressUpdate(Integer... progress) { 
			// On affecte la valeur en cours au widget ProgressBar
			telechargement.setProgress(progress[0]);
			
			
		}
		
		protected void onPostExecute(String result) { 
			
			
			// Both background branches set result, so it is never null here.
			if(result.equals("connected")) {
				
				  Intent intent = new Intent(ScoopActivity.this, ProduitAccueilActivity.class);
                  startActivity(intent);
                  // Finishing removes this screen, so Back from the next screen does not return to
                  // the check.
                  ScoopActivity.this.finish();
                  
			} else {
				
				findViewById(R.id.lay_connexion).setVisibility(View.VISIBLE);
			}

		}

	}
	

}
