// Small working replacement for the balloon library's BalloonOverlayView, written from its
// callers: a FrameLayout holding a container that the subclass fills once in setupView; setData
// shows the container and lets the subclass put the item's data in it.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.maps.OverlayItem;

public abstract class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

    private final LinearLayout container;

    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);
        setPadding(10, 0, 10, balloonBottomOffset);
        container = new LinearLayout(context);
        container.setVisibility(GONE);
        setupView(context, container);
        addView(container);
    }

    /**
     * Abstract in this stub, while the library gives setupView and setBalloonData default bodies
     * that build and fill a title and snippet layout.
     */
    protected abstract void setupView(Context context, ViewGroup parent);

    protected abstract void setBalloonData(Item item, ViewGroup parent);

    public void setData(Item item) {
        container.setVisibility(VISIBLE);
        setBalloonData(item, container);
    }
}
