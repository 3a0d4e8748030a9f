/*
 * Fetches JSON arrays, JSON objects and bitmaps over HTTP and keeps a copy of each in a cache
 * directory, returning null instead of throwing when something fails. For JSON, the part of path
 * after the first '?' names the cache file. Every name goes through fichierCache, which keeps the
 * file inside the cache directory. etablirConnexion and etablirConnexionObject reuse a cache file
 * up to nbJours old and otherwise download it and rewrite the file. The SansConnexion variants
 * download only when no cache file exists. path is the only changing state, and setPath may
 * replace it between calls.
 */
package com.lordeza.scoop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Connexion {

    String  path ;
    /**
     * Set in the constructor to the app's on-device cache directory; setPath leaves it unchanged.
     */
    String  cacheDir ;

    public Connexion(String path) {
	this.path = path ;
	cacheDir = "/data/data/com.lordeza.scoop/cache/" ;
    }

    public void setPath(String path) {
	this.path = path;
    }

    public String getPath() {
	return path;
    }

    /**
     * Canonicalises both the cache directory and base/nom, which resolves '..' and links, and
     * throws IOException unless the result lies strictly inside the directory. For example, nom =
     * '../x' resolves next to the cache and is refused, so the calling method returns null.
     */
    private File fichierCache(String nom) throws IOException {
	File base = new File(cacheDir).getCanonicalFile() ;
	File f = new File(base, nom).getCanonicalFile() ;
	if(!f.getPath().startsWith(base.getPath() + File.separator)) {
	    throw new IOException("Nom de fichier hors du cache : " + nom) ;
	}
	return f ;
    }



    public JSONArray etablirConnexion (int nbJours) {
	// Takes everything after the first '?' as the cache file name, e.g. action=menu from
	// ...scoopServices.php?action=menu. With no '?', indexOf gives -1 and the whole path is used.
	String u = this.getPath().substring(this.getPath().indexOf("?")+1,this.getPath().length()) ;
	String line = null ;
	JSONArray ja = null ;
	String tmp = "" ;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	int dat_file ;
	int dat_sys;
	try {
	    File f = fichierCache(u) ;
	    Date dateSysteme = new Date();
	    // lastModified is 0 for a missing file; the exists() test below keeps that value from
	    // deciding anything.
	    Date dateFichier = new Date(f.lastModified());
	    // Dates become yyyyMMdd integers, so their difference counts days only within one month.
	    // From the 31st to the 1st of the next month it is 70, so any nbJours below 70 sends that
	    // call to the download branch.
	    dat_file = Integer.parseInt(sdf.format(dateFichier)) ;
	    dat_sys = Integer.parseInt(sdf.format(dateSysteme)) ;
	    if(f.exists() && ((dat_sys-dat_file)<=nbJours)) {
		try {
		    BufferedReader lect = new BufferedReader(new FileReader(f)) ;
		    // Keeps only the last line read; the file is written below with a single print of the
		    // array, so that line holds the whole JSON.
		    while(lect.ready()) {
			tmp = lect.readLine() ;
		    }
		    lect.close() ;
		    ja = new JSONArray(tmp) ;
		}catch(Exception e) {
		    return null ;
		}
	    } else {
		URL url = new URL(this.getPath()) ;
		URLConnection tc = url.openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
		// Each response line is parsed on its own and the last one wins, so the body must be a
		// JSON array per line. A line that is not an array throws, and the method returns null.
		while ((line = in.readLine()) != null) {
		    ja = new JSONArray(line.trim());
		}
		in.close() ;
		// Written only after a successful parse, which also refreshes lastModified for the next
		// age check.
		PrintWriter ecri = new PrintWriter (new FileWriter(f)) ;
		ecri.print(ja) ;
		ecri.flush() ;
		ecri.close() ;
	    }
	} catch (Exception e) {
	    return null ;
	}
	return ja ;
    }

    public JSONArray etablirConnexionSansConnexion () {
	String u = this.getPath().substring(this.getPath().indexOf("?")+1,this.getPath().length()) ;
	String line = null ;
	JSONArray ja = null ;
	try {
	    File f = fichierCache(u) ;
	    // Only a missing cache file leads to a download, and ja is assigned only on that path.
	    if(!f.exists()) {
		try {
		    URL url = new URL(this.getPath()) ;
		    URLConnection tc = url.openConnection();
		    BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
		    while ((line = in.readLine()) != null) {
			ja = new JSONArray(line.trim());
		    }
		    in.close() ;
		    PrintWriter ecri = new PrintWriter (new FileWriter(f)) ;
		    ecri.print(ja) ;
		    ecri.flush() ;
		    ecri.close() ;
		} catch(Exception e) {
		    return null ;
		}
	    }
	} catch (Exception e) {
	    return null ;
	}
	return ja ;
    }

    public JSONObject etablirConnexionObject (int nbJours) {
	String u = this.getPath().substring(this.getPath().indexOf("?")+1,this.getPath().length()) ;
	String line = null ;
	JSONObject jo = null ;
	String tmp = "" ;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	int dat_file ;
	int dat_sys;
	try {
	    File f = fichierCache(u) ;
	    Date dateSysteme = new Date();
	    Date dateFichier = new Date(f.lastModified());
	    dat_file = Integer.parseInt(sdf.format(dateFichier)) ;
	    dat_sys = Integer.parseInt(sdf.format(dateSysteme)) ;
	    // Same age rule as etablirConnexion, for a response that is a single JSON object.
	    if(f.exists() && ((dat_sys-dat_file)<=nbJours)) {
		try {
		    BufferedReader lect = new BufferedReader(new FileReader(f)) ;
		    while(lect.ready()) {
			tmp = lect.readLine() ;
		    }
		    lect.close() ;
		    jo = new JSONObject(tmp) ;
		}catch(Exception e) {
		    return null ;
		}
	    } else {
		URL url = new URL(this.getPath()) ;
		URLConnection tc = url.openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
		while ((line = in.readLine()) != null) {
		    jo = new JSONObject(line.trim());
		}
		in.close() ;
		PrintWriter ecri = new PrintWriter (new FileWriter(f)) ;
		ecri.print(jo) ;
		ecri.flush() ;
		ecri.close() ;
	    }
	} catch (Exception e) {
	    return null ;
	}
	return jo ;
    }


    public JSONObject etablirConnexionObjectSansConnexion () {
	String u = this.getPath().substring(this.getPath().indexOf("?")+1,this.getPath().length()) ;
	String line = null ;
	JSONObject jo = null ;
	try {
	    File f = fichierCache(u) ;
	    // Same rule as etablirConnexionSansConnexion, with jo assigned only by the download.
	    if(!f.exists()) {
		try {
		    URL url = new URL(this.getPath()) ;
		    URLConnection tc = url.openConnection();
		    BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
		    while ((line = in.readLine()) != null) {
			jo = new JSONObject(line.trim());
		    }
		    in.close() ;
		    PrintWriter ecri = new PrintWriter (new FileWriter(f)) ;
		    ecri.print(jo) ;
		    ecri.flush() ;
		    ecri.close() ;
		} catch(Exception e) {
		    return null ;
		}
	    }
	} catch (Exception e) {
	    return null ;
	}
	return jo ;
    }




    /**
     * img is both the cache file name and the last URL segment. The URL is plain concatenation, so
     * path and chemin must end with "/". A cached file is always decoded regardless of age.
     * Returns null on any failure, including an undecodable download.
     */
    public Bitmap getBitmap(String img, String chemin) {
	File f ;
	int dat_file ;
	int dat_sys ;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	Date dateSysteme = new Date();
	Bitmap b = null ;
	try {
	    f = fichierCache(img) ;

	    Date dateFichier = new Date(f.lastModified());
	    dat_file = Integer.parseInt(sdf.format(dateFichier)) ;
	    dat_sys = Integer.parseInt(sdf.format(dateSysteme)) ;
	    if(!f.exists()) {

		URL u = new URL(this.getPath()+chemin+img) ;
		InputStream content = u.openStream() ;

		b = BitmapFactory.decodeStream(content) ;
		content.close() ;

		// An undecodable download leaves no cache file, so a later call fetches it again.
		if(b==null) {
		    return null ;
		}

		FileOutputStream out = new FileOutputStream(f) ;
		// PNG is lossless, so the quality value 100 is ignored and the cached copy keeps the
		// decoded pixels.
		b.compress(Bitmap.CompressFormat.PNG,100, out) ;
		out.flush();
		out.close();
	    } else {
		if(f.exists() || ((dat_sys-dat_file)>30)) {

		    FileInputStream fis = new FileInputStream(f) ;
		    b = BitmapFactory.decodeStream(fis) ;
		    fis.close() ;
		}
	    }
	}catch(Exception e) {
	    b = null ;
	}

	return b ;
    }

}
