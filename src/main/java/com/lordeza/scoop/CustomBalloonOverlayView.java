package com.lordeza.scoop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

/**
 * Map balloon showing an item's title, snippet and an image loaded off the UI thread.
 */
public class CustomBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<CustomOverlayItem> {

    private ImageView image;
    private TextView snippet;
    private TextView title;

    public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
	super(context, balloonBottomOffset);
    }

    @Override
    protected void setupView(Context context, final ViewGroup parent) {
	// inflate the balloon contents from xml
	LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// With a non-null root, inflate attaches the layout to parent and returns parent, so the
	// lookups below search the whole balloon.
	View v = inflater.inflate(R.layout.custom_balloon_overlay, parent);

	// setup the contents
	title = (TextView) v.findViewById(R.id.balloon_item_title);
	snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
	image = (ImageView) v.findViewById(R.id.balloon_item_image) ;

	// setup the close button on the balloon contents.
	// NOTE: This is a Android OnClickListener, different than the regular
	// MapView ItemizedOverlay OnTap listeners. In the case of the balloon
	// close button, you want an OnClickListener.
	ImageView close = (ImageView) v.findViewById(R.id.balloon_close);
	close.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Hides the whole balloon container, not just its contents.
		parent.setVisibility(GONE);
	    }
	});

	View balloon_inner_layout = v.findViewById(R.id.balloon_inner_layout) ;

	// clicking the balloon body also hides it
	balloon_inner_layout.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		parent.setVisibility(GONE);

	    }
	});

    }

    @Override
    protected void setBalloonData(final CustomOverlayItem item, ViewGroup parent) {
	// map item fields to the balloon views
	title.setText(item.getTitle());
	snippet.setText(item.getSnippet());
	// Resets to the default icon first, and shows it again with the layout's text padding after a
	// "user" item changed them, so a reused balloon never keeps the previous item's picture or
	// padding while a fetch runs or when none starts. The tag names the item now shown.
	image.setImageResource(R.drawable.icon) ;
	image.setVisibility(View.VISIBLE) ;
	image.setTag(item) ;
	title.setPadding(0, 0, 0, 0) ;
	snippet.setPadding(0, 0, 0, 0) ;

	// "user" marks an item with no picture. The image is hidden and padding is added to the texts
	// instead. getImageURL must not return null here.
	if(item.getImageURL().equals("user")) {

	    title.setPadding(10, 10, 10, 0) ;
	    snippet.setPadding(10, 0, 10, 5) ;
	    image.setVisibility(View.GONE) ;

	} else {

	    // "sousse" keeps the default icon without fetching. Any other value is an image name under
	    // fr/image/jpg/.
	    if(!item.getImageURL().equals("sousse")) {

		FetchImageTask t = new FetchImageTask() {
		    @Override
		    protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread. A null result leaves the default icon in place, and a
			// picture for an item that the balloon no longer shows is dropped.
			if(result!=null && image.getTag()==item) {
			    image.setImageBitmap(result) ;
			}
		    }
		};
		t.execute(item.getImageURL());

	    }
	}
    }

    private class FetchImageTask extends AsyncTask<String, Integer, Bitmap> {

	@Override
	protected Bitmap doInBackground(String... params) {
	    // params[0] is the image name. It doubles as the cache file name in Connexion.getBitmap.
	    return new Connexion(ScoopActivity.path).getBitmap(params[0], "fr/image/jpg/") ;
	}

    }


}
